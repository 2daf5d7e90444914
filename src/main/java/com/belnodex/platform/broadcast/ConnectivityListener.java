package com.belnodex.platform.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnodex.platform.net.http.NetUtils;

/**
 * Receives the system's connectivity changes and turns each into callbacks, read from NetUtils:
 * the kind of network now in use (mobile or Wi-Fi) or its loss, and whether the connection came
 * up, changed or went down since the last change. Subclasses override the callbacks they need.
 */
public abstract class ConnectivityListener extends BroadcastReceiver {

    /**
     * This starts false on each new receiver. The first broadcast with a network calls
     * onConnected, later ones call onConnectionChanged until a loss.
     */
    private boolean connected;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetUtils.isNetworkAvailable(context)) {
            // Mobile is checked before Wi-Fi. When neither is reported, no kind callback fires,
            // but the connection still counts as up.
            if (NetUtils.isMobileConnected(context)) {
                onMobileConnected();
            } else if (NetUtils.isWifiConnected(context)) {
                onWifiConnected();
            }
            if (connected) {
                onConnectionChanged();
            } else {
                onConnected();
            }
            connected = true;
        } else {
            // Both loss callbacks fire on every broadcast without a network, even when the
            // connection was already down.
            onConnectionLost();
            onDisconnected();
            connected = false;
        }
    }

    public void onConnected() {
    }

    public void onConnectionChanged() {
    }

    public void onDisconnected() {
    }

    public void onMobileConnected() {
    }

    public void onWifiConnected() {
    }

    public void onConnectionLost() {
    }
}
