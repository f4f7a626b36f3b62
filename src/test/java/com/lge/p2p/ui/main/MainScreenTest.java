package com.lge.p2p.ui.main;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lge.p2p.R;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.ui.ScreensTestCase;
import com.lge.p2p.ui.permission.RequestPermissionActivity;
import com.lge.p2p.ui.settings.P2pSetupFlowFragment;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/** U1, U3, U5, U6, U11 and U12 on the phone, through the launcher and the main screen. */
public class MainScreenTest extends ScreensTestCase {
    static Object screen(Activity a) {
        // The fragment in common_layout tells which screen the main activity shows.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.common_layout);
    }

    String status(Activity a) {
        // For example "img_main_on: Connected with Tab QPair Device". The text is added only while
        // its view is shown.
        return a.getResources().getResourceEntryName(image(a, R.id.p2p_phone_connection_status_image))
                + (shown(a, R.id.p2p_phone_connection_status_desc) ? ": " + text(a, R.id.p2p_phone_connection_status_desc) : "");
    }

    List<String> broadcasts(String prefix) {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Intents without an action are skipped; the rest keep the order they were sent in.
            if (i.getAction() != null && i.getAction().startsWith(prefix)) actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void theLauncherOpensTheScreenTheUserIsAt() {
        start(false, false);
        Activity a = launch();
        assertTrue(screen(a) instanceof P2pSetupFlowFragment);
        assertEquals("QPair introduction", text(a, R.id.p2p_welcome_title));

        // A new start in the same test replaces app and peer and starts from a fresh pairing.
        start(false, true);
        assertTrue(screen(launch()) instanceof P2pMainFragment);

        // A permission taken away after setup sends the launcher to the permission request.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        launch();
        assertTrue(top() instanceof RequestPermissionActivity);

        start(false, true);
        // uid = user id × 100000 + app id: 10 × 100000 + 10123 = 1010123, which is user 10.
        ShadowProcess.setUid(10 * 100000 + 10123); // a second user of the device
        launch();
        assertTrue(top() instanceof GuestActivity);
        assertEquals("Only the device owner can use QPair.", shadowOf(dialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AndroidHost.activities.isEmpty());
    }

    @Test
    public void theSwitchPairsAndTheStatusFollowsTheConnection() {
        start(false, true);
        peer.listening = true;
        Activity a = launch();
        assertEquals("img_main_off", status(a));

        tap(R.id.switch1);
        assertTrue(Properties.isQPairOn(app));
        // until() returns whether the condition came true in time, so a timeout fails the assert.
        assertTrue(until(() -> status(a).equals("img_main_on: Connected with Tab QPair Device"), 30000));
        until(() -> false, 2000); // the app's own checks that Bluetooth came on are over

        peer.listening = false;
        peer.drop();
        assertTrue(until(() -> status(a).equals("img_main_disconnect: Disconnected from Tab QPair Device"), 5000));

        // Disabling the adapter sends no broadcast here, so the state change is broadcast by hand.
        BluetoothAdapter.getDefaultAdapter().disable(); // the user turns Bluetooth off
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        assertTrue(until(() -> status(a).equals("img_main_disconnect: Turn on Bluetooth to use QPair"), 5000));

        tap(R.id.switch1);
        // Turning off from the disconnected state goes straight to the off image, with no text.
        assertFalse(Properties.isQPairOn(app));
        assertEquals("img_main_off", status(a));
    }

    @Test
    public void theRingButtonRingsTheTabletUntilItsDismissOrAMinute() throws Exception {
        Activity a = connected(false);
        View ring = a.findViewById(R.id.p2p_phone_connection_ringmypeer);
        assertTrue(ring.isShown() && ring.isEnabled());

        tap(R.id.p2p_phone_connection_ringmypeer);
        assertEquals(a.getString(R.string.p2p_find_tablet_by_ring), shadowOf(dialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE); // "do not show again" is ticked
        assertTrue(ring.isSelected());
        assertEquals(List.of("com.lge.p2p.r.RING_MY_PEER.play"), broadcasts("com.lge.p2p.r."));

        until(() -> false, 1500);
        tap(R.id.p2p_phone_connection_ringmypeer); // no dialog now
        assertFalse(ring.isSelected());
        // The second ring broadcast, after play.
        assertEquals("com.lge.p2p.r.RING_MY_PEER.stop", broadcasts("com.lge.p2p.r.").get(1));

        until(() -> false, 1500);
        tap(R.id.p2p_phone_connection_ringmypeer);
        peer.send(PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.SEND_BROADCAST)
                .setAction("com.lge.p2p.r.RING_MY_PEER.dismiss")); // the tablet's user stops it
        assertTrue(until(() -> !ring.isSelected(), 5000));
        // The default true shows that is_play was written false, not left unset.
        assertFalse(Properties.fromLocalClient(app).getBoolean("ring/is_play", true));

        until(() -> false, 1500);
        tap(R.id.p2p_phone_connection_ringmypeer);
        // 65 seconds leaves a margin over the minute the ring lasts by itself.
        assertTrue(until(() -> !ring.isSelected(), 65000)); // it stops by itself after a minute
    }

    @Test
    public void resetForgetsThePeerAndGoesBackToTheWizard() {
        Activity a = connected(false);
        menu(a, R.id.qpair_reset);
        assertEquals("QPair will forget the tablet and start the setup again.", shadowOf(dialog()).getMessage().toString());

        answer(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling keeps the setup.
        assertTrue(Properties.isInitialSetupComplete(app));

        menu(a, R.id.qpair_reset);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Properties.isInitialSetupComplete(app));
        assertFalse(Properties.isQPairOn(app));
        // After the reset the wizard is the only activity left.
        assertEquals(1, AndroidHost.activities.size());
        assertTrue(screen(top()) instanceof P2pSetupFlowFragment);
    }

    @Test
    public void theOngoingNotificationOpensTheMainScreenAndItsActionTurnsItOff() throws Exception {
        Activity a = connected(false);
        a.finish(); // the user leaves the app
        AndroidHost.run();
        // The ongoing notification is the first posted; get(0) throws if none was.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);

        n.contentIntent.send();
        AndroidHost.run();
        Activity main = top();
        assertTrue(screen(main) instanceof P2pMainFragment);
        assertEquals("img_main_on: Connected with Tab QPair Device", status(main));

        n.actions[0].actionIntent.send(); // in a task of its own, which closes the screens
        AndroidHost.run();
        assertFalse(Properties.isQPairOn(app));
        assertTrue(AndroidHost.activities.isEmpty());
        // Launched again, the main screen shows the pairing off.
        assertEquals("img_main_off", status(launch()));
    }

    @Test
    public void turningOnWithoutAPairingAsksToSetUpAgainOrExit() {
        start(false, true);
        // The pairing is forgotten while the setup stays complete.
        Properties.setQpairIsOncePaired(app, false);
        Activity a = launch();
        tap(R.id.switch1);
        assertEquals("QPair is not paired with a device. Pair again now?", shadowOf(dialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE); // exit
        assertTrue(AndroidHost.activities.isEmpty());

        a = launch();
        tap(R.id.switch1);
        answer(DialogInterface.BUTTON_POSITIVE); // set up again
        assertTrue(screen(top()) instanceof P2pSetupFlowFragment);
        assertFalse(Properties.isInitialSetupComplete(app));
    }

    @Test
    public void theInternetWarningShowsWhenTheTabletCannotUseThePhonesHotspotButNotForVerizon() {
        start(false, true);
        // Set on the phone: the tablet cannot use the phone's hotspot, so the warning shows.
        Properties.fromLocalClient(app).edit().putBoolean("hotspot/is_supported_by_phone", false).commit();
        assertTrue(shown(launch(), R.id.p2p_phone_internet_via_phone));

        // The peer's operator alone hides the warning, though the hotspot is still unsupported.
        Properties.fromPeer(app).edit().putString("build_operator", "VZW").commit(); // the tablet's operator
        assertFalse(shown(launch(), R.id.p2p_phone_internet_via_phone));
    }
}
