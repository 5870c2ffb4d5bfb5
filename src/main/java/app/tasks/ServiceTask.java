/*
 * Runs one remote call on the connected service, picked by kind; kinds other than 11 do nothing. A
 * RemoteException is logged as an error rather than thrown, so whoever runs the task sees no
 * failure.
 */
package app.tasks;

import android.os.Bundle;
import android.os.RemoteException;

import measurement.AppData;
import measurement.ServiceClient;

/* Work for the connected service: kind 11 sends the consent diagnostics bundle. */
public final class ServiceTask implements Runnable {
    private final ServiceClient client;
    private final AppData appData;
    private final Bundle bundle;
    private final int kind;

    public ServiceTask(ServiceClient client, AppData appData, Bundle bundle, int kind) {
        this.client = client;
        this.appData = appData;
        this.bundle = bundle;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 11) {
            try {
                client.service.setConsentDiagnostics(bundle, appData);
                // This is skipped when the call throws, so the idle timer is reset only after a
                // successful send.
                client.resetIdleTimer();
            } catch (RemoteException e) {
                client.getLogger().error.logValue("Failed to send consent diagnostics to the service", e);
            }
        }
    }
}
