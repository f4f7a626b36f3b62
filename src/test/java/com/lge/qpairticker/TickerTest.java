package com.lge.qpairticker;

import static com.lge.p2p.host.AndroidHost.broadcast;
import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.host.StandInPeer;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.lge.qpair.UserOnOffReceiver;
import com.lge.qpairticker.client.TickerLayoutView;
import com.lge.qpairticker.client.TickerMainStarter;
import com.lge.qpairticker.client.TickerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** X1-X3 from the app's start against the stand-in peer: the client on the tablet, the server on the phone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StandInPeer.Radio.class, StandInPeer.Remote.class})
public class TickerTest {
    static final String MAPS = "com.example.maps", MUSIC = "com.example.music";
    static final String SERVER = "com.lge.qpairticker.server.TickerServerService", INFORM = "com.lge.p2p.ticker.SERVER_INFORM";
    Application app;
    StandInPeer peer;

    @After
    public void off() throws InterruptedException {
        AndroidHost.end();
    }

    /** The app in its role, set up with the stand-in and the ticker switched on, the pairing turned on and connected. */
    void connected(boolean tablet) {
        // Static singletons survive from one test to the next in the same JVM. Clearing them makes
        // each test start as a fresh process would.
        ReflectionHelpers.setStaticField(TickerMainStarter.class, "sTickerMainStarter", null); // a new process
        ReflectionHelpers.setStaticField(TickerLayoutView.class, "sTickerLayoutView", null);
        ShadowChoreographer.setPaused(true); // a frame each 50 ms step of until's clock: the ticker's slide keeps time
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        app = AndroidHost.start(tablet);
        // The peer is named for the other role: a tablet pairs with a phone.
        peer = StandInPeer.inRange(app, tablet ? "Phone" : "Tablet");
        peer.pairedWith(app);
        DeviceProperties.initLocalDeviceInfo(app); // the setup's record of the role
        // The ticker shows nothing while this flag is false, as the last test checks.
        app.getSharedPreferences(Properties.LOCAL_CLIENT_PREFERENCES, 0).edit().putBoolean("ticker/enabled", true).commit();
        // turnOn must report the pairing as connected before any test goes on.
        assertTrue(peer.turnOn(app, tablet));
    }

    /** Another app installed here, with its launcher activity and icon, and a receiver for the share-data request if asked. */
    void install(String pkg, boolean sharesData) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(p);
        // The icon gives the ticker's icon view a drawable, which the X3 test checks.
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xFF4CAF50));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter makes Main the app's launch activity, which the ticker opens on a
        // tap.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, f);
        // Without this receiver nothing can take the share-data request, and the inform goes out
        // with no app info.
        if (sharesData) {
            ActivityInfo r = new ActivityInfo();
            r.packageName = pkg;
            r.name = pkg + ".Share";
            shadowOf(app.getPackageManager()).addOrUpdateReceiver(r);
            // The action must match the request the server broadcasts character for character.
            shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(pkg, r.name),
                    new IntentFilter("com.lge.qpairticker.REQUSET_SHARE_INFO"));
        }
    }

    /** The tasks the user has open, the latest first. */
    void recent(String... pkgs) {
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        for (String pkg : pkgs) {
            ActivityManager.RecentTaskInfo t = new ActivityManager.RecentTaskInfo();
            // A package containing "launcher" reads as the home screen. With recent(launcher,
            // MAPS), the server still reports MAPS as the foreground app.
            t.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg + ".Main"))
                    .addCategory(pkg.contains("launcher") ? Intent.CATEGORY_HOME : Intent.CATEGORY_LAUNCHER);
            tasks.add(t);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setRecentTasks(tasks);
    }

    /** The ticker's window, or null. */
    View ticker() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        // The window added last is taken as the ticker's. With no windows, null means no ticker is
        // up.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    static String extra(PeerIntent i, String name) {
        // Gives the first value of the first entry with that name, or null when none has it.
        for (PeerIntent.StringEntry e : i.getStringExtrasList()) if (e.getName().equals(name)) return e.getValue(0);
        return null;
    }

    PeerIntent received(String action, int n) {
        // Waits up to 10 s on until's clock for at least n such intents, then returns the nth. For
        // example, n=2 skips the first.
        assertTrue(until(() -> peer.intents.stream().filter(i -> action.equals(i.getAction())).count() >= n, 10000));
        return peer.intents.stream().filter(i -> action.equals(i.getAction())).skip(n - 1).findFirst().get();
    }

    /** The peer's server tells of its foreground app; the ticker here has shown what it will once this returns. */
    void informed(String pkg) throws Exception {
        // Cleared so the wait below counts only this inform's "delivered" callback.
        peer.intents.clear();
        // The component value is package/package.Main, the launcher activity that install
        // registers.
        peer.send(PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.SEND_BROADCAST).setAction(INFORM)
                .addStringExtras(PeerIntent.StringEntry.newBuilder().setName("extra_string_app_componet_name")
                        .addValue(pkg + "/" + pkg + ".Main"))
                .setSuccessCallback(PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.SEND_BROADCAST)
                        .setAction("delivered")));
        // The success callback reaches the peer once the broadcast has been sent here, which gives
        // a point to wait on.
        received("delivered", 1); // the app has sent the broadcast
        AndroidHost.run();
    }

    @Test
    public void tickerFollowsThePairAndAsksThePeerOnUnlock() { // X1
        connected(true);
        assertNotNull(AndroidHost.service(TickerService.class));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        PeerIntent ask = received(SERVER, 1);
        assertEquals(PeerIntent.ComponentType.START_SERVICE, ask.getComponentType());
        // The request carries 0 as its first int extra, the same value the X2 test's start request
        // sends.
        assertEquals(0, ask.getIntExtras(0).getValue(0));
        // The receiver is addressed directly; the ticker service must then stop within 5 s.
        app.sendBroadcast(new Intent("com.lge.qpair.turn_off").setClass(app, UserOnOffReceiver.class));
        assertTrue(until(() -> AndroidHost.service(TickerService.class) == null, 5000));
    }

    @Test
    public void serverAnswersWithTheForegroundAppAndItsShareData() throws Exception { // X2
        connected(false);
        install(MAPS, false);
        recent("com.example.launcher", MAPS);
        PeerIntent.Builder start = PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.START_SERVICE)
                .setAction(SERVER).setPackageName("com.lge.p2p").addIntExtras(PeerIntent.IntEntry.newBuilder()
                        .setName("extra_int_handling_intent_key").addValue(0));
        peer.send(start);
        PeerIntent inform = received(INFORM, 1); // nothing in the app can receive the request
        assertEquals(MAPS + "/" + MAPS + ".Main", extra(inform, "extra_string_app_componet_name"));
        // With no receiver for the request, the inform carries no app info.
        assertNull(extra(inform, "extra_string_app_info"));
        // Installed again, this time with the share-data receiver.
        install(MAPS, true);
        peer.send(start);
        assertTrue(until(() -> broadcast("com.lge.qpairticker.REQUSET_SHARE_INFO"), 5000));
        Intent request = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.lge.qpairticker.REQUSET_SHARE_INFO".equals(i.getAction())).findFirst().get();
        // The request is addressed only to the foreground app's package.
        assertEquals(MAPS, request.getPackage());
        // The answer echoes the request's id along with the data.
        app.sendBroadcast(new Intent("com.lge.qpairticker.SEND_SHARE_INFO").putExtra("extra_string_share_info", "route 7")
                .putExtra("extra_string_info_id", request.getStringExtra("extra_string_info_id"))); // the app answers
        // The second inform carries the data the app answered with.
        assertEquals("route 7", extra(received(INFORM, 2), "extra_string_app_info"));
    }

    @Test
    public void serverInformShowsTheTickerWhichHidesOpensTheAppOrIsDismissed() throws Exception { // X3
        connected(true);
        install(MAPS, false);
        install(MUSIC, false);
        informed(MAPS);
        View ticker = ticker();
        assertNotNull(ticker);
        assertNotNull(((ImageView) ticker.findViewById(R.id.qpair_ticker_app_icon)).getDrawable());
        assertFalse(until(() -> ticker() == null, 4000)); // the set 5 s, the last one sliding out
        assertTrue(until(() -> ticker() == null, 1000));
        informed(MUSIC);
        ticker().findViewById(R.id.p2p_ticker_view_icon).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity(); // the other app's, which the host leaves to it
        assertEquals(MUSIC, opened.getComponent().getPackageName());
        // Opening the app also hides the ticker.
        assertTrue(until(() -> ticker() == null, 1000));
        informed(MAPS);
        // The handle dismisses the ticker without opening the app.
        ticker().findViewById(R.id.qpair_ticker_handle_button).performClick();
        assertTrue(until(() -> ticker() == null, 1000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nothingShowsWithTheTickerOffForAnAppNotHereOrAlreadyOnTop() throws Exception {
        connected(true);
        install(MAPS, false);
        // An app not installed here shows nothing.
        informed("com.example.absent");
        assertNull(ticker());
        // MAPS is now the top task, so informing of it shows nothing.
        recent(MAPS);
        informed(MAPS);
        assertNull(ticker());
        install(MUSIC, false);
        // With the ticker off, even an installed app that is not on top shows nothing.
        app.getSharedPreferences(Properties.LOCAL_CLIENT_PREFERENCES, 0).edit().putBoolean("ticker/enabled", false).commit();
        informed(MUSIC);
        assertNull(ticker());
    }
}
