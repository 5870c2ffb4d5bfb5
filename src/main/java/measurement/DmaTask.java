package measurement;

import android.os.RemoteException;

/* Work for an older connected service: kind 4 sends the app data that carries the DMA consent. */
public final class DmaTask implements Runnable {
    private final ServiceClient client;
    private final AppData appData;
    private final int kind;

    public DmaTask(ServiceClient client, AppData appData, int kind) {
        this.client = client;
        this.appData = appData;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 4 acts; the idle timer resets only after updateAppData succeeds.
        if (kind == 4) {
            try {
                client.service.updateAppData(appData);
                client.resetIdleTimer();
            } catch (RemoteException e) {
                client.getLogger().error.logValue("Failed to send consent settings to the service", e);
            }
        }
    }
}
