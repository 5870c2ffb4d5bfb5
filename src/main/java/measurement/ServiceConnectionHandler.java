/*
 * Receives binding callbacks on the main thread and posts each one to the worker. On connect, the
 * worker accepts the binder only when its local interface under MeasurementService's descriptor
 * implements that interface; any other binder is logged and the client stays unconnected with its
 * tasks waiting. A disconnect is posted as task kind 24 with the component name.
 */
package measurement;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import app.tasks.MultiTaskRunnable;

/* The client's connection to the device's measurement service; both events are handled on the worker. */
public final class ServiceConnectionHandler implements ServiceConnection {
    public final ServiceClient client;

    public ServiceConnectionHandler(ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        client.runtime.getScheduler().post(() -> {
            IInterface service = binder == null ? null : binder.queryLocalInterface(MeasurementService.DESCRIPTOR);
            if (service instanceof MeasurementService) {
                client.onConnected((MeasurementService) service);
            } else {
                client.getLogger().error.log("Got binder with a wrong descriptor");
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.runtime.getScheduler().post(new MultiTaskRunnable(24, name, this));
    }
}
