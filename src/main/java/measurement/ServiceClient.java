/*
 * Connects lazily on the worker thread and holds work until a service is present. runWhenConnected
 * runs a task at once or adds it to the waiting list and calls connect. connect binds to the
 * device service when getServiceVersion is above 0; otherwise it attaches an in-app ServiceWorker
 * over the runtime's UploadManager at once. onConnected drains the queue and starts a one-minute
 * idle timer whose expiry disconnects.
 */
package measurement;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import base.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/* The app's link to a MeasurementService: the in-app ServiceWorker, or the device's service when it is installed. */
public final class ServiceClient extends Component {
    static final long IDLE_MS = 60000L;

    public MeasurementService service;
    public final ServiceConnectionHandler connection = new ServiceConnectionHandler(this);
    /**
     * Touched only on the worker; tasks added before a connection run in the order they were added
     * once onConnected fires.
     */
    private final List<Runnable> waiting = new ArrayList<>();
    private final DelayedTask idleTimer;
    private boolean bound;
    /**
     * connecting stops a second bind while one is pending, and bound records that an unbindService
     * is owed.
     */
    private boolean connecting;

    public ServiceClient(MeasurementRuntime runtime) {
        super(runtime, false);
        idleTimer = new DelayedTask(runtime) {
            @Override
            public void execute() {
                getLogger().verbose.log("Inactivity, disconnecting from the service");
                disconnect();
            }
        };
    }

    public void connect() {
        checkOnWorkerThread();
        // When already connected or a bind is pending, the task just added waits for that
        // connection.
        if (service != null || connecting) {
            return;
        }
        if (isRemote()) {
            Intent intent = new Intent("com.google.android.gms.measurement.START").setPackage(MeasurementUtils.SERVICE_PACKAGE);
            // bindService returns false when the bind fails; connecting then stays false and bound
            // is unchanged, so queued tasks keep waiting until the next connect.
            connecting = runtime.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
            bound |= connecting;
        } else {
            onConnected(new ServiceWorker(((MeasurementRuntime) runtime).getStore()));
        }
    }

    void onConnected(MeasurementService connected) {
        service = connected;
        connecting = false;
        // Iterates over a copy so that a task which changes the list does not disturb the loop.
        for (Runnable task : new ArrayList<>(waiting)) {
            waiting.remove(task);
            task.run();
        }
        // The idle timer restarts only here and on explicit resetIdleTimer calls; runWhenConnected
        // alone does not extend it.
        resetIdleTimer();
    }

    public void disconnect() {
        if (bound) {
            // Unbinds only a bind this client made; the in-app worker is dropped just by clearing
            // service.
            bound = connecting = false;
            runtime.getContext().unbindService(connection);
        }
        service = null;
    }

    /** True when the device's measurement service is installed. */
    public boolean isRemote() {
        return getUtils().getServiceVersion() > 0;
    }

    public MeasurementUtils getUtils() {
        return ((MeasurementRuntime) runtime).utils;
    }

    public boolean canSendConsent() {
        // Compares the value from getServiceVersion, which is the version code divided by 1000.
        return getUtils().getServiceVersion() >= 200000;
    }

    public AppData buildAppData(boolean withInstanceId) {
        // getAppInfo throws unless the app info component is set up.
        AppInfo info = ((MeasurementRuntime) runtime).getAppInfo();
        // The instance id is included only on request; the DMA consent string comes from the
        // measurement preferences and is null when unset.
        return new AppData(info.getGmpAppId(), info.getPackageName(), withInstanceId ? info.instanceId : null,
                getPrefs().getPreferences().getString("dma_consent_settings", null));
    }

    public void runWhenConnected(Runnable task) {
        checkOnWorkerThread();
        if (service != null) {
            task.run();
        } else {
            waiting.add(task);
            connect();
        }
    }

    public void resetIdleTimer() {
        idleTimer.schedule(IDLE_MS);
    }

    public void requestAppInstanceId(AtomicReference<String> result) {
        // The app data is built before queuing, so it reflects state at the time of the request.
        AppData appData = buildAppData(false);
        runWhenConnected(() -> {
            synchronized (result) {
                try {
                    result.set(service.getAppInstanceId(appData));
                } catch (RemoteException e) {
                    getLogger().error.logValue("Failed to get app instance id", e);
                }
                // notifyAll runs after success or failure, so a caller waiting on result wakes
                // either way; on failure result keeps its earlier value.
                result.notifyAll();
            }
        });
    }
}
