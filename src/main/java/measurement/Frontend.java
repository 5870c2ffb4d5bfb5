/*
 * The component that app calls reach for consent, DMA consent, user properties, TCF data,
 * collection and trigger registration. Setters go through runOrPost: they run at once when now is
 * true and are otherwise queued on the runtime's scheduler. Worker-only methods check the thread
 * first. Consent and TCF state live in the runtime's SharedPreferences. User properties go to the
 * ServiceClient once connected. Trigger URIs are queued and registered with the platform
 * MeasurementManager one at a time.
 */
package measurement;

import android.adservices.measurement.MeasurementManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.OutcomeReceiver;
import android.os.RemoteException;

import access.Components;

import app.tasks.MultiTaskRunnable;

import base.Component;

import futureimpl.TrustedFuture;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.TreeMap;

/* The app-facing side of measurement: consent, user properties, TCF data, collection and trigger URIs. */
public final class Frontend extends Component {
    public EventInterceptor eventInterceptor;
    public PrefListener tcfListener;
    public DelayedJob tcfTask;
    public DelayedJob triggerJob;
    public final AdServicesState adServicesState;
    /**
     * processTriggers takes no trigger from the queue while this is set.
     */
    public boolean registeringTrigger;
    public int triggerAttempts = 1;
    private final ArrayDeque<TriggerUri> pendingTriggers = new ArrayDeque<>();

    public Frontend(MeasurementRuntime runtime) {
        super(runtime, false);
        adServicesState = new AdServicesState(runtime);
    }

    /**
     * When now is true the task runs synchronously on the caller's thread; otherwise it is queued
     * on the scheduler and runs later.
     */
    private void runOrPost(Runnable task, boolean now) {
        if (now) {
            task.run();
        } else {
            runtime.getScheduler().post(task);
        }
    }

    /** Stores the consent when its source may override the stored one. */
    public void setConsent(ConsentSettings consent, boolean now) {
        runOrPost(() -> {
            SharedPreferences preferences = getPrefs().getPreferences();
            // A missing consent_source reads as 100, so any source at or below 100 may write the
            // first consent.
            if (ConsentSettings.canOverride(consent.source, preferences.getInt("consent_source", 100))) {
                // Only the values are written, so the stored string has no source prefix; the
                // source is kept under its own key.
                preferences.edit().putString("consent_settings", ConsentValue.write(consent.values))
                        .putInt("consent_source", consent.source).apply();
                getLogger().verbose.logValue("Setting consent(FE)", consent);
            } else {
                getLogger().info.logValue("Lower precedence consent source ignored, proposed source", consent.source);
            }
        }, now);
    }

    public void applyConsent(ConsentSettings consent) {
        getLogger().verbose.logValue("Applying consent", consent);
    }

    public void setDmaConsent(DmaConsent consent, boolean now) {
        runOrPost(new MultiTaskRunnable(20, consent, this), now);
    }

    /** Sends the property to the service; the personalized-ads choice is also kept in the prefs. */
    public void setUserProperty(String origin, String name, Object value, boolean now, long timestamp) {
        runOrPost(() -> {
            if ("allow_personalized_ads".equals(name)) {
                // Other values are kept as their toString text; for example, true is stored as
                // "true".
                getPrefs().personalizedAdsPref.set(value == null ? null : value.toString());
            }
            ServiceClient client = Components.serviceClientOf((MeasurementRuntime) runtime);
            AppData appData = client.buildAppData(false);
            PropertyRecord record = new PropertyRecord(appData.appId, name, value, timestamp, origin);
            // The remote call waits until the client is connected; a RemoteException is logged and
            // the property is not sent again here.
            client.runWhenConnected(() -> {
                try {
                    client.service.setUserProperty(record, appData);
                } catch (RemoteException e) {
                    getLogger().error.logValue("Failed to send user property to the service", e);
                }
            });
        }, now);
    }

    /** Keeps the TCF values ("IABTCF_" keys of the default preferences) when they changed. */
    public void updateTcfData() {
        checkOnWorkerThread();
        // A TreeMap sorts the keys, so the toString used for the comparison stays the same across
        // reads of the same values.
        Map<String, Object> tcf = new TreeMap<>();
        for (Map.Entry<String, ?> entry : getPrefs().getDefaultPreferences().getAll().entrySet()) {
            if (entry.getKey().startsWith("IABTCF_")) {
                tcf.put(entry.getKey(), entry.getValue());
            }
        }
        SharedPreferences preferences = getPrefs().getPreferences();
        // An unset stored value reads as "{}", the text of an empty map, so having no IABTCF_ keys
        // at first writes nothing.
        if (!tcf.toString().equals(preferences.getString("stored_tcf_param", "{}"))) {
            preferences.edit().putString("stored_tcf_param", tcf.toString()).apply();
            getLogger().debug.logValue("Tcf preferences changed", tcf);
        }
    }

    public void applyStoredState(String state) {
        if (state != null) {
            getLogger().verbose.logValue("Applying stored state", state);
        }
    }

    public void startCollection() {
        getLogger().debug.log("Starting collection");
        ((MeasurementRuntime) runtime).getServiceClient().connect();
    }

    /** Stores the choice when store is true, then connects or disconnects to match. */
    public void setCollectionEnabled(Boolean enabled, boolean store) {
        checkOnWorkerThread();
        MeasurementRuntime owner = (MeasurementRuntime) runtime;
        if (store) {
            SharedPreferences.Editor edit = getPrefs().getPreferences().edit();
            (enabled == null ? edit.remove("measurement_enabled") : edit.putBoolean("measurement_enabled", enabled)).apply();
        }
        // With no explicit choice, the runtime's isEnabled decides.
        if (enabled != null ? enabled : owner.isEnabled()) {
            startCollection();
        } else {
            owner.getServiceClient().disconnect();
        }
    }

    public Component getSessionSource() {
        return ((MeasurementRuntime) runtime).sessionModule;
    }

    public ArrayDeque<TriggerUri> getPendingTriggers() {
        return pendingTriggers;
    }

    /** Registers the next pending trigger with the platform; kind 29 reads the outcome on the worker. */
    public void processTriggers() {
        checkOnWorkerThread();
        // While a registration is in flight nothing is polled, so the queue keeps its order and
        // only one trigger is registered at a time.
        TriggerUri trigger = registeringTrigger ? null : pendingTriggers.poll();
        if (trigger == null) {
            return;
        }
        registeringTrigger = true;
        TrustedFuture future = new TrustedFuture();
        MultiTaskRunnable finish = new MultiTaskRunnable(29, future, new TriggerCallback(this, trigger));
        MeasurementManager manager = runtime.getContext().getSystemService(MeasurementManager.class);
        // Runnable::run delivers the outcome on whatever thread the platform calls back on. Each
        // branch only completes the future and posts finish, so the outcome is read on the worker.
        manager.registerTrigger(Uri.parse(trigger.uri), Runnable::run, new OutcomeReceiver<Object, Exception>() {
            @Override
            public void onResult(Object result) {
                future.set(result);
                runtime.getScheduler().post(finish);
            }

            @Override
            public void onError(Exception error) {
                future.setException(error);
                runtime.getScheduler().post(finish);
            }
        });
    }
}
