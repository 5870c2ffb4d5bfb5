/*
 * The client field must be set before run. Kind 0 builds the app data at run time rather than at
 * construction. A RemoteException is logged, not thrown.
 */
package measurement;

import android.os.RemoteException;

/* Work for the connected service: kind 0 sends the stored DMA consent. */
public final class ClientRunnable implements Runnable {
    private final int kind;
    public ServiceClient client;

    public ClientRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            try {
                AppData appData = client.buildAppData(false);
                client.service.setDmaConsent(appData.dmaConsent, appData);
                client.resetIdleTimer();
            } catch (RemoteException e) {
                client.getLogger().error.logValue("Failed to send DMA consent to the service", e);
            }
        }
    }
}
