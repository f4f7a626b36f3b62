package com.lge.p2pclients.tethering;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lge.p2p.PeerServiceR1;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.host.HostWifiShadow;
import com.lge.p2p.host.StandInPeer;
import com.lge.p2p.properties.Properties;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.lge.qpair.UserOnOffReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** T1-T4: the tablet uses the phone's hotspot, the app in one role and the stand-in peer in the other. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StandInPeer.Radio.class, StandInPeer.Remote.class, HostWifiShadow.class})
public class TetheringTest {
    static final String A = "com.lge.p2pclients.tethering.";
    Application app;
    StandInPeer peer;

    @After
    public void off() throws InterruptedException {
        AndroidHost.end();
    }

    /** The app in its role, set up with the stand-in and the pairing turned on, as LinkTest does. */
    void connected(boolean tablet) {
        app = AndroidHost.start(tablet);
        peer = StandInPeer.inRange(app, tablet ? "Phone QPair Device" : "Tab QPair Device");
        peer.pairedWith(app);
        assertTrue(peer.turnOn(app, tablet));
    }

    /** How many times the stand-in was asked to start the tethering service with this action. */
    long asked(String action) {
        return peer.intents.stream().filter(i -> (A + action).equals(i.getAction())
                && i.getComponentType() == PeerIntent.ComponentType.START_SERVICE).count();
    }

    boolean got(String action) {
        return asked(action) > 0;
    }

    /** The stand-in starts the app's tethering service with string extras, as the app on the other device does. */
    void ask(String action, String... extras) throws Exception {
        PeerIntent.Builder i = PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.START_SERVICE)
                .setComponent("com.lge.p2p/" + P2pTetheringService.class.getName()).setAction(A + action);
        for (int k = 0; k < extras.length; k += 2) {
            i.addStringExtras(PeerIntent.StringEntry.newBuilder().setName(extras[k]).addValue(extras[k + 1]));
        }
        peer.send(i);
    }

    /** The tablet's main screen: the hotspot row's switch turned on, as P2pMainFragment.callTetheringService starts it. */
    AlertDialog useHotspot() {
        app.startService(new Intent(A + "start_show_remote_hotspot_action").setClassName(app, P2pTetheringService.class.getName())
                .putExtra("model_name", Properties.getPeerName(app, "Unknown")).putExtra("IsTablet", true));
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** T2 with OK, up to the request to the phone. */
    void ok() {
        useHotspot().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> got("start_hotspot_to_phone"), 10000));
    }

    /** The stand-in phone's answer: its hotspot is on. */
    void answer() throws Exception {
        ask("complete_get_HospotOn_phone", "ssid", "PhoneAP", "password", "secret12", "security_type", "WPA2");
    }

    boolean auto() {
        return Properties.fromLocalClient(app).getBoolean("hotspot_auto/enabled", false);
    }

    boolean hotspotByApp() {
        return app.getSharedPreferences("p2p_hotspot_config", 0).getBoolean("is_hotspot_enable_by_qpair", false);
    }

    boolean toasted(int text) {
        return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /** The phone's hotspot as the user configured it. */
    void apConfiguration(String ssid) {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = ssid;
        c.preSharedKey = "secret12";
        c.allowedKeyManagement.set(4); // WPA2_PSK
        app.getSystemService(WifiManager.class).setWifiApConfiguration(c);
    }

    static ScanResult scanned(String ssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = level;
        return r;
    }

    @Test
    public void followsTheLinkState() {
        connected(false);
        ComponentName receiver = new ComponentName(app, P2pTetheringReceiver.class);
        assertTrue(until(() -> AndroidHost.service(P2pTetheringService.class) != null, 5000));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        assertTrue(Properties.fromLocalClient(app).getBoolean(Properties.HOTSPOT_IS_SUPPORTED_BY_PHONE, false));
        assertTrue(until(() -> Boolean.TRUE.equals(peer.properties.get("client_pref/hotspot/is_supported_by_phone")), 5000));
        app.sendBroadcast(new Intent("com.lge.qpair.turn_off").setClass(app, UserOnOffReceiver.class));
        assertTrue(until(() -> AndroidHost.service(P2pTetheringService.class) == null, 5000));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void tabletAsksThePhoneForItsHotspotOnOk() {
        connected(true);
        ok();
        assertTrue(auto());
        assertTrue(until(() -> got("get_auto_pref_from_tablet"), 5000));
    }

    @Test
    public void cancelTurnsAutoTetheringOff() {
        connected(true);
        useHotspot().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(until(() -> got("disconnect_hotspot_to_phone"), 10000));
        assertFalse(auto());
        assertFalse(got("start_hotspot_to_phone"));
    }

    @Test
    public void phoneTurnsItsHotspotOnAndAnswersWithItsConfiguration() throws Exception {
        connected(false);
        apConfiguration("PhoneAP");
        ask("start_hotspot_to_phone");
        // Wi-Fi off, then the hidden setWifiApEnabled, absent at SDK 35: the step ends there
        assertTrue(until(this::hotspotByApp, 10000));
        assertFalse(app.getSystemService(WifiManager.class).isWifiEnabled());
        HostWifiShadow.apState(WifiManager.WIFI_AP_STATE_ENABLED);
        assertTrue(until(() -> got("complete_get_HospotOn_phone"), 10000));
        PeerIntent answer = peer.intents.get(peer.intents.size() - 1);
        List<String> extras = new ArrayList<>();
        for (PeerIntent.StringEntry e : answer.getStringExtrasList()) extras.addAll(Arrays.asList(e.getName(), e.getValue(0)));
        assertEquals(Arrays.asList("ssid", "PhoneAP", "security_type", "WPA2", "password", "secret12"), extras);
    }

    @Test
    public void tabletJoinsThePhonesHotspotAndReconnectsAfterALoss() throws Exception {
        connected(true);
        ok();
        answer();
        assertTrue(until(() -> toasted(R.string.p2p_client_tethering_toast_connected), 20000));
        assertEquals("\"PhoneAP\"", app.getSystemService(WifiManager.class).getConfiguredNetworks().get(0).SSID);
        assertEquals("PhoneAP", Properties.fromLocalClient(app).getString("hotspot_auto/peer_ssid", null));
        assertTrue(Properties.fromLocalClient(app).getBoolean(Properties.HOTSPOT_AUTO_IS_CONNECTED_WITH_PEER, false));
        assertEquals("on", app.registerReceiver(null, new IntentFilter(A + "change_always_connected_with_peer"))
                .getStringExtra("always_connected_with_peer"));
        String using = app.getString(com.lge.p2p.R.string.p2p_noti_tethering_status_action_tablet, "Phone QPair Device");
        assertTrue(until(() -> using.equals(shadowOf(AndroidHost.service(PeerServiceR1.class)).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT)), 3000));
        HostWifiShadow.linkLost();
        assertFalse(until(() -> asked("start_hotspot_to_phone") > 1, 14000));
        assertTrue(until(() -> asked("start_hotspot_to_phone") > 1, 3000));

        // a link reported up that is gone again before it is checked: the app waits for it without freezing
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.nanoTime() - start < 5_000_000_000L); // Android's limit before "not responding"
        Properties.fromLocalClient(app).edit().putBoolean(Properties.HOTSPOT_AUTO_IS_CONNECTED_WITH_PEER, true).apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(Properties.fromLocalClient(app).getBoolean(Properties.HOTSPOT_AUTO_IS_CONNECTED_WITH_PEER, true));
    }

    @Test
    public void aSavedWifiInRangeMakesTheTabletLeaveAndTellThePhone() throws Exception {
        connected(true);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        wifi.addNetwork(home);
        shadowOf(wifi).setScanResults(Arrays.asList(scanned("PhoneAP", -40), scanned("Home", -60)));
        ok();
        answer();
        assertTrue(until(() -> got("disconnect_hotspot_to_phone"), 20000));
        assertTrue(auto()); // left, not turned off
    }

    @Test
    public void retriesRunOutAfterFourAndWaitForTheScreen() {
        connected(true);
        ok();
        for (int n = 2; n <= 5; n++) {
            final int asked = n;
            StandInPeer.settle(() -> false); // the stand-in's acks land before the clock jumps past their timeout
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40)); // no answer: the connect times out
            assertTrue(until(() -> asked("start_hotspot_to_phone") == asked, 10000));
        }
        StandInPeer.settle(() -> false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(until(() -> toasted(R.string.p2p_client_tethering_toast_disable_error_msg), 10000));
        assertEquals(5, asked("start_hotspot_to_phone"));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)); // pending until the user is back
        assertTrue(until(() -> asked("start_hotspot_to_phone") == 6, 10000));
    }

    @Test
    public void noSimOrNoMobileDataIsAnswered() throws Exception {
        connected(false);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ask("start_hotspot_to_phone");
        assertTrue(until(() -> got("result_no_sim"), 10000));
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ask("start_hotspot_to_phone");
        assertFalse(until(() -> got("result_phone_network_data_disable"), 5000)); // two more tries, 3 s apart
        assertTrue(until(() -> got("result_phone_network_data_disable"), 10000));
        assertFalse(hotspotByApp());
    }

    @Test
    public void anEmptySsidIsAnsweredAndTheHotspotTurnedOff() throws Exception {
        connected(false);
        apConfiguration("");
        ask("start_hotspot_to_phone");
        assertTrue(until(this::hotspotByApp, 10000));
        HostWifiShadow.apState(WifiManager.WIFI_AP_STATE_ENABLED);
        assertTrue(until(() -> got("send_phone_ssid_empty"), 10000));
        assertFalse(hotspotByApp());
    }
}
