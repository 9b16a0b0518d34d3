/*
 * Tracks whether the device has an active network and tells registered listeners when that
 * changes. The constructor registers the receiver for connectivity broadcasts and reads the
 * initial state. Each later broadcast re-reads the state and notifies every listener only when it
 * flipped. New listeners get the current state at once, so they need not wait for a broadcast.
 */
package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityReceiver extends BroadcastReceiver {

    private final List<ConnectivityListener> listeners = new ArrayList<>();
    private final ConnectivityManager connectivityManager;
    /**
     * The cached result of the last read; it is false until the constructor's first update.
     */
    private boolean connected;
    private boolean registered;


    public ConnectivityReceiver(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
        this.registered = true;

        this.updateConnectionState();
    }

    /**
     * Returns true only when the state differs from the previous read, such as false to true after
     * reconnecting; the constructor ignores this result.
     */
    private boolean updateConnectionState() {
        boolean wasConnected = this.connected;
        NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
        this.connected = info != null && info.isConnectedOrConnecting();
        return wasConnected != this.connected;
    }

    private void notifyListener(ConnectivityListener listener) {
        // Null listeners can be added to the list, and they are skipped here.
        if (listener != null) {
            if (this.connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }

    private void notifyAllListeners() {
        for (ConnectivityListener listener : this.listeners) {
            this.notifyListener(listener);
        }
    }

    public void addListener(ConnectivityListener listener) {
        this.listeners.add(listener);
        this.notifyListener(listener);
    }

    public boolean isRegistered() {
        return this.registered;
    }

    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored and do not refresh the cached state.
        if (intent != null && intent.getExtras() != null) {
            if (this.updateConnectionState()) {
                this.notifyAllListeners();
            }
        }
    }

    public interface ConnectivityListener {

        void onConnected();
        void onDisconnected();
    }

}
