/*
 * Builds one app's measurement in its constructor. It reads the manifest config, then creates and
 * sets up the utilities, preferences, upload manager, frontend and session module in that order,
 * and finally queues the start task with the RuntimeConfig. The basic, data, app info, service
 * client and late modules are public fields assigned elsewhere; getAppInfo and getServiceClient
 * refuse them until they are set up. The static require methods are the guards other code applies
 * to components.
 */
package measurement;

import android.content.Context;

import app.tasks.MultiTaskRunnable;

import base.Component;

import helpers.AppPackages;

import java.util.concurrent.atomic.AtomicInteger;

/* One app's measurement: builds its components and starts them (kind 15) on its worker. */
public final class MeasurementRuntime implements ServiceComponent {
    public final Context context;
    public final MeasurementConfig config;
    public final String customAppId;
    /**
     * Wall-clock milliseconds at the moment this runtime was constructed.
     */
    public final long firstOpenTime = System.currentTimeMillis();
    public final Scheduler scheduler = new Scheduler();
    public final MeasurementLogger logger = new MeasurementLogger("FA");
    public int componentCount;
    public final AtomicInteger initializedComponents = new AtomicInteger();
    public final MeasurementUtils utils;
    public final MeasurementPrefs prefs;
    public final Frontend frontend;
    public final SessionModule sessionModule;
    private final UploadManager uploadManager;
    public BasicModule basicModule;
    public AppInfo appInfo;
    public DataModule dataModule;
    public ServiceClient serviceClient;
    public LateModule lateModule;
    /**
     * volatile, so a write made on one thread is seen by checkAppId on another.
     */
    public volatile boolean initialized;

    public MeasurementRuntime(Context context, RuntimeConfig runtimeConfig) {
        this.context = context;
        this.config = new MeasurementConfig(context);
        this.customAppId = runtimeConfig.customAppId;
        // Each component is set up before the next one is created, and the start task is posted
        // last, so all five fields are assigned before it is queued.
        utils = new MeasurementUtils(this);
        utils.setUp();
        prefs = new MeasurementPrefs(this);
        prefs.setUp();
        uploadManager = new UploadManager(this);
        uploadManager.setUp();
        frontend = new Frontend(this);
        frontend.setUp();
        sessionModule = new SessionModule(this);
        sessionModule.setUp();
        scheduler.post(new MultiTaskRunnable(15, runtimeConfig, this));
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    public AppInfo getAppInfo() {
        requireActive(appInfo);
        return appInfo;
    }

    public ServiceClient getServiceClient() {
        requireActive(serviceClient);
        return serviceClient;
    }

    public UploadManager getUploadScheduler() {
        return uploadManager;
    }

    /**
     * Returns the same UploadManager as getUploadScheduler.
     */
    public UploadManager getStore() {
        return uploadManager;
    }

    /** The stored choice, else the manifest's, else enabled. */
    public boolean isEnabled() {
        if (prefs.getPreferences().contains("measurement_enabled")) {
            return prefs.getPreferences().getBoolean("measurement_enabled", true);
        }
        Boolean manifest = config.getBooleanFlag("firebase_analytics_collection_enabled");
        // A missing manifest flag counts as enabled; only an explicit false disables collection.
        return manifest == null || manifest;
    }

    public boolean isUploadPossible() {
        // Both permissions are required. After that, any one of these is enough: an instant app,
        // the manifest flag that skips the setup check, or both the receiver and the service
        // enabled. For example, with both permissions granted, not an instant app, no skip flag
        // and the receiver disabled, upload is not possible.
        return utils.hasPermission("android.permission.INTERNET") && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                && (AppPackages.forContext(context).isInstantApp() || config.skipsSetupCheck()
                        || MeasurementUtils.isReceiverEnabled(context) && MeasurementUtils.isServiceEnabled(context));
    }

    /**
     * Checks only the initialized flag.
     */
    public void checkAppId() {
        if (!initialized) {
            throw new IllegalStateException("AppMeasurement is not initialized");
        }
    }

    /**
     * Checks for null only, so a component that was created but never set up passes.
     */
    public static void requireInitialized(Object part) {
        if (part == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    /**
     * Adds the component's initialized flag to the null check.
     */
    public static void requireReady(Component component) {
        requireInitialized(component);
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    /**
     * Adds the component's isSetUp() to the null check; getAppInfo and getServiceClient rely on
     * this guard.
     */
    public static void requireActive(Component component) {
        requireInitialized(component);
        if (!component.isSetUp()) {
            throw new IllegalStateException("Component not set up: " + component.getClass());
        }
    }
}
