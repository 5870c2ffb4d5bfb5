/*
 * Refreshes a NetworkMonitor's shared connected flag whenever a connectivity broadcast arrives.
 */
package netcallbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import network.NetworkMonitor;

/* Keeps a NetworkMonitor's connected state from connectivity broadcasts. */
public final class ConnectivityReceiver extends BroadcastReceiver {
    private final NetworkMonitor monitor;

    public ConnectivityReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are not read; the active network is looked up again, and with no
        // active network the flag becomes false.
        NetworkInfo info = monitor.connectivityManager.getActiveNetworkInfo();
        monitor.connected = info != null && info.isConnected();
    }
}
