package com.lge.p2p.ui.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.provider.Settings;
import android.widget.Switch;

import com.lge.p2p.AutoOnOffReceiver;
import com.lge.p2p.PeerServiceR1;
import com.lge.p2p.R;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.ui.ScreensTestCase;
import com.lge.qpair.UserOnOffReceiver;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** U9: the launcher finds a permission revoked; the user grants it, or denies it for good. */
public class RequestPermissionActivityTest extends ScreensTestCase {
    /**
     * Making the intent explicit delivers it only to that receiver; the host then runs what the
     * broadcast queued, so its effects are in place before the next step.
     */
    void broadcast(Intent intent, Class<?> receiver) {
        app.sendBroadcast(intent.setClass(app, receiver));
        AndroidHost.run();
    }

    /** The pairing was on; the user revoked a permission in the settings; at boot the service stopped for
     *  it; the app is opened. */
    Activity revokedAndLaunched() {
        // The order matters. The pairing is turned on and the device shut down while READ_SMS is
        // still held.
        start(false, true);
        broadcast(new Intent("com.lge.qpair.turn_on"), UserOnOffReceiver.class);
        broadcast(new Intent(Intent.ACTION_SHUTDOWN), AutoOnOffReceiver.class);
        // The permission is revoked between shutdown and boot, so the boot is the first to find it
        // missing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED), AutoOnOffReceiver.class);
        PermissionGroupInfo sms = new PermissionGroupInfo(); // as Android defines it
        sms.name = "android.permission-group.SMS";
        sms.nonLocalizedLabel = "SMS";
        PermissionInfo readSms = new PermissionInfo();
        readSms.name = Manifest.permission.READ_SMS;
        readSms.group = sms.name;
        // The group is registered so that the denied screen can name it by its label, "SMS", as
        // the settings message below expects.
        shadowOf(app.getPackageManager()).addPermissionGroupInfo(sms);
        shadowOf(app.getPackageManager()).addPermissionInfo(readSms);
        launch();
        return top();
    }

    /** Android's permission dialog over the screen: the user's answer, then the screen resumes. */
    static void systemAnswers(boolean grant) {
        // The last controller is the top activity, the one that asked for the permissions.
        ActivityController<? extends Activity> c = AndroidHost.activities.get(AndroidHost.activities.size() - 1);
        String[] asked = shadowOf(c.get()).getLastRequestedPermission().requestedPermissions;
        // The screen is paused while the dialog covers it and resumed after the answer.
        c.pause();
        // Only a grant changes the shadow; a denial leaves READ_SMS denied as the setup left it.
        if (grant) shadowOf(c.get().getApplication()).grantPermissions(asked);
        int[] results = new int[asked.length];
        // There is one result per asked permission, all the same answer, in the order they were
        // asked.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        c.get().onRequestPermissionsResult(0, asked, results);
        c.resume();
        AndroidHost.run();
    }

    @Test
    public void grantingReturnsToTheMainScreenWithThePairingOn() {
        Activity a = revokedAndLaunched();
        assertTrue(a instanceof RequestPermissionActivity);
        // The first controller is the main screen, under the permission screen.
        Switch onOff = AndroidHost.activities.get(0).get().findViewById(R.id.switch1);
        assertFalse(onOff.isChecked()); // stopped for the revoked permission
        assertEquals("QPair needs these permissions to work.", text(a, R.id.p2p_permission_info_text_01));
        assertEquals("Allow", text(a, R.id.bt_right));

        tap(R.id.bt_right);
        systemAnswers(true);
        // Only the main screen is left, so the permission screen has finished.
        assertEquals(1, AndroidHost.activities.size());
        assertNotNull(AndroidHost.service(PeerServiceR1.class));
        assertTrue(onOff.isChecked());
    }

    @Test
    public void denyingForGoodSendsToTheAppSettingsAndBackClosesTheApp() {
        Activity a = revokedAndLaunched();
        tap(R.id.bt_right);
        systemAnswers(false);
        assertEquals("Turn these on in the app settings:\n- SMS\nThen come back to QPair.", text(a, R.id.p2p_permission_info_text_01));
        assertEquals("Settings", text(a, R.id.bt_right));

        // The settings intent is peeked before the host runs anything further.
        a.findViewById(R.id.bt_right).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).peekNextStartedActivity().getAction());
        AndroidHost.run();
        // The permission is still denied, so back closes every screen of the app.
        a.onBackPressed();
        AndroidHost.run();
        assertTrue(AndroidHost.activities.isEmpty());
    }
}
