/*
 * Implements MeasurementService inside the app. Every call except setCurrentScreen registers the
 * given AppData with the UploadManager and then updates or reads the stored record. Screen and
 * diagnostics calls are only logged, and user properties are posted to the worker as task kind 16.
 */
package measurement;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import app.tasks.MultiTaskRunnable;

import java.util.UUID;

/* The in-app MeasurementService: keeps what the app sends in its UploadManager. */
public final class ServiceWorker extends Binder implements MeasurementService {
    public final UploadManager manager;

    public ServiceWorker(UploadManager manager) {
        this.manager = manager;
        // Registers this object under the descriptor, so queryLocalInterface with that descriptor
        // returns this worker.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void setCurrentScreen(long id, String name, String className, String packageName) {
        manager.getLogger().verbose.logValues("Current screen of " + packageName, id, name);
    }

    @Override
    public void setUserProperty(PropertyRecord record, AppData appData) {
        manager.registerApp(appData);
        manager.getScheduler().post(new MultiTaskRunnable(16, record, this));
    }

    @Override
    public void setDmaConsent(String consent, AppData appData) {
        manager.registerApp(appData).dmaConsent = consent;
    }

    @Override
    public void updateAppData(AppData appData) {
        // On the older-service path the consent travels inside AppData and is copied onto the
        // registered record.
        manager.registerApp(appData).dmaConsent = appData.dmaConsent;
    }

    @Override
    public void setConsentDiagnostics(Bundle diagnostics, AppData appData) {
        manager.registerApp(appData);
        manager.getLogger().verbose.logValue("Consent diagnostics", diagnostics);
    }

    @Override
    public String getAppInstanceId(AppData appData) {
        AppData stored = manager.registerApp(appData);
        if (stored.instanceId == null) {
            // Generated once per registered record, as a random UUID with its four hyphens removed
            // (32 hex characters), and reused on later calls.
            stored.instanceId = UUID.randomUUID().toString().replace("-", "");
        }
        return stored.instanceId;
    }
}
