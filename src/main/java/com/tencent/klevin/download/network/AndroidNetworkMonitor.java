/*
 * Tracks connectivity by recomputing a NetworkState on each system connectivity broadcast and
 * notifying listeners only when it differs from the last state seen. The state is classified as
 * NO_NETWORK, WIFI, MOBILE or QUEEN from the active network's type; listeners sit in a
 * copy-on-write list, so adding one during a broadcast does not disturb the loop already running.
 */
package com.tencent.klevin.download.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.klevin.utils.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 由系统的网络变化广播得出网络状态，状态改变时通知监听者
 */
public class AndroidNetworkMonitor implements NetworkMonitor {
    private final Context context;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile NetworkState lastState;

    public AndroidNetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
        // Seeded before registering, so a broadcast reporting the same state as at construction
        // notifies nobody.
        lastState = getNetworkState();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                NetworkState state = getNetworkState();
                // Enum states compare by identity, e.g. WIFI to WIFI on a reconnect broadcast is
                // ignored while WIFI to MOBILE notifies.
                if (state != lastState) {
                    lastState = state;
                    for (Listener listener : listeners) {
                        listener.onNetworkSwitch(state);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public NetworkState getNetworkState() {
        // Active network info is fetched only when NetworkUtils reports a connection; otherwise
        // the null info leads to NO_NETWORK.
        NetworkInfo info = NetworkUtils.isNetworkConnected(context) ? ((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() : null;
        if (info == null) {
            return NetworkState.NO_NETWORK;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkState.WIFI;
        }
        // Any connected type other than Wi-Fi and mobile, such as Ethernet, maps to QUEEN.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkState.MOBILE : NetworkState.QUEEN;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}
