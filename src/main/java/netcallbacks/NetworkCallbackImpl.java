/*
 * Sets a NetworkMonitor's volatile connected flag from ConnectivityManager callbacks, true when a
 * network becomes available and false when one is lost, so other threads read the latest value.
 */
package netcallbacks;

import android.net.ConnectivityManager;
import android.net.Network;

import network.NetworkMonitor;

/* Keeps a NetworkMonitor's connected state from network callbacks. */
public final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    private final NetworkMonitor monitor;

    public NetworkCallbackImpl(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onAvailable(Network network) {
        monitor.connected = true;
    }

    @Override
    public void onLost(Network network) {
        monitor.connected = false;
    }
}
