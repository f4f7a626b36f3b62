// Host stand-in for Android's Wi-Fi service where Robolectric 4.18.1 falls short: the soft AP state
// (getWifiApState, behind the hidden isWifiApEnabled) with its sticky broadcast, and the station's link:
// joining a saved network by id, and the broadcasts Android sends when the link comes up or goes.
// Robolectric's ShadowWifiManager keeps the rest (AP configuration, saved networks, scans).
package com.lge.p2p.host;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class HostWifiShadow extends ShadowWifiManager {
    /** The state the last sticky WIFI_AP_STATE_CHANGED tells, disabled if none went out. */
    @Implementation
    protected int getWifiApState() {
        Intent i = RuntimeEnvironment.getApplication().registerReceiver(null, new IntentFilter(WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
        return i == null ? WifiManager.WIFI_AP_STATE_DISABLED : i.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE, 0);
    }

    /** The soft AP reaches a state: Android's sticky WIFI_AP_STATE_CHANGED goes out. */
    public static void apState(int state) {
        Intent i = new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_AP_STATE,
                        RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).getWifiApState());
        RuntimeEnvironment.getApplication().sendStickyBroadcast(i);
    }

    /** Joins the saved network with that id (Robolectric's own leaves the SSID empty); the link comes up. */
    @Implementation
    protected void connect(int networkId, WifiManager.ActionListener listener) {
        for (WifiConfiguration c : getConfiguredNetworks()) {
            if (c.networkId == networkId) {
                connect(c, listener);
                // Only the CONNECTED broadcast goes out; Android also reports the steps before it.
                report(info(DetailedState.CONNECTED));
                return;
            }
        }
        super.connect(networkId, listener);
    }

    /** The station's link is lost (the AP went away). */
    public static void linkLost() {
        NetworkInfo off = info(DetailedState.DISCONNECTED);
        ShadowConnectivityManager cm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        cm.setActiveNetworkInfo(null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        // Only Wi-Fi's network state goes out; Android would also broadcast CONNECTIVITY_ACTION.
        report(off);
    }

    private static NetworkInfo info(DetailedState state) {
        return ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static void report(NetworkInfo info) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }
}
