package com.lge.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.lge.p2p.host.AndroidHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** C3: boot and shutdown, and the Android user switch. */
public class AutoOnOffTest extends AppTestCase {
    /**
     * Implicit, unlike userTurns, so every receiver of the action gets it.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        AndroidHost.run();
    }

    @Test
    public void bootAndShutdownFollowTheSavedState() {
        userTurns("turn_on", false);
        // Shutdown stops the service but keeps the saved on, which boot then follows.
        broadcast(Intent.ACTION_SHUTDOWN);
        assertNull(AndroidHost.service(PeerServiceR1.class));
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNotNull(AndroidHost.service(PeerServiceR1.class));
    }

    @Test
    public void bootLeavesAPairingTheUserTurnedOffAlone() {
        userTurns("turn_on", false);
        userTurns("turn_off", false);
        // Called directly; the saved off alone must keep the service from starting.
        new AutoOnOffReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AndroidHost.run();
        assertNull(AndroidHost.service(PeerServiceR1.class));
    }

    @Test
    public void aRevokedPermissionStopsTheServiceAtBootWithItsToast() {
        userTurns("turn_on", false);
        broadcast(Intent.ACTION_SHUTDOWN);
        // Denied between shutdown and boot, so only the boot's start meets the missing permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        broadcast(Intent.ACTION_BOOT_COMPLETED);

        assertNull(AndroidHost.service(PeerServiceR1.class));
        assertEquals(app.getString(R.string.p2p_stop_qpair_by_revoke_permission, "QPair"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUserTurnsItOffUntilTheOwnerComesBack() {
        userTurns("turn_on", false);
        broadcast("android.intent.action.USER_BACKGROUND");
        assertNull(AndroidHost.service(PeerServiceR1.class));
        // The service for the user switch runs only while another user is in front.
        assertNotNull(AndroidHost.service(UserSwitchReceiver.UserSwitchService.class));

        broadcast("android.intent.action.USER_FOREGROUND");
        assertNotNull(AndroidHost.service(PeerServiceR1.class));
        assertNull(AndroidHost.service(UserSwitchReceiver.UserSwitchService.class));
    }
}
