package network;

import android.content.Context;
import android.net.ConnectivityManager;

/* Tracks whether the device is connected, through a network callback or a connectivity receiver. */
public final class NetworkMonitor {
    public final Context context;
    public final ConnectivityManager connectivityManager;
    /**
     * Volatile so a write from a callback or receiver is seen by readers on other threads.
     */
    public volatile boolean connected;

    public NetworkMonitor(Context context) {
        this.context = context;
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
    }
}
