package com.ixvafen.passwordbox.api.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.tools.PBLog;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Receives the connectivity changes of the device (android.net.conn.CONNECTIVITY_CHANGE) and posts
 * the new ConnectivityState on the bus. ServiceManager registers one at start-up; one declared in
 * the manifest injects its bus on the first broadcast.
 */
public class ConnectivityMonitorService extends BroadcastReceiver {

    @Inject
    Bus bus;

    public ConnectivityMonitorService() {
    }

    /**
     * Needs the ACCESS_NETWORK_STATE permission.
     */
    public static ConnectivityState getConnectivityState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return ConnectivityState.DISCONNECTED;
        }
        return network.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityState.CONNECTED_WIFI : ConnectivityState.CONNECTED_OTHER;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (bus == null) {
            ((PasswordBoxApplicationSupport) context.getApplicationContext()).getObjectGraph().inject(this);
        }
        ConnectivityState state = getConnectivityState(context);
        PBLog.d();
        // Broadcasts are delivered on the main thread, where the bus expects its posts.
        bus.post(state);
    }
}
