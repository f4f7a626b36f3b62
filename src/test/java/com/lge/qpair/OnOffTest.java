package com.lge.qpair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.lge.p2p.AppTestCase;
import com.lge.p2p.PeerServiceR1;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.properties.Properties;
import com.lge.protocols.protobuffer.PeerIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** C1, C2, C10, U12: the user turns the pairing on and off. */
public class OnOffTest extends AppTestCase {
    @Test
    public void turningOnSavesItStartsTheServiceAndShowsTheNotification() {
        userTurns("turn_on", false);

        assertTrue(Properties.isQPairOn(app));
        assertNotNull(AndroidHost.service(PeerServiceR1.class));
        assertTrue(stickyIsOn());
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The notification must be ongoing, so it stays up while the pairing is on.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("QPair", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void turningOnBeforeTheSetupOpensTheSetupInstead() {
        // The setup is marked incomplete before the turn-on arrives, which sends the receiver to
        // the setup instead.
        Properties.fromLocal(app).edit().putBoolean(Properties.SETUP_COMPLETE, false).commit();
        // The broadcast goes straight to the receiver. Idling the main looper then delivers it.
        app.sendBroadcast(new Intent("com.lge.qpair.turn_on").setClass(app, UserOnOffReceiver.class));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("com.lge.p2p.action_start_main", shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(Properties.isQPairOn(app));
        // Neither the on state nor the service may result when setup is opened instead.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void turningOffStopsTheServiceAndToastsIt() {
        userTurns("turn_on", false);
        userTurns("turn_off", false);

        assertFalse(Properties.isQPairOn(app));
        assertNull(AndroidHost.service(PeerServiceR1.class));
        assertFalse(stickyIsOn());
        assertEquals(app.getString(com.lge.p2p.R.string.p2p_disconnected_msg01_phone, "QPair"),
                ShadowToast.getTextOfLatestToast());
        // A plain turn-off relays no intent to the peer; only a reset does.
        for (FlowEvent.Send send : peer.sent) {
            assertNull(send.message.getOriginalPeerIntent());
        }
    }

    @Test
    public void theNotificationsOffActionTurnsThePairingOff() throws Exception {
        userTurns("turn_on", false);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The first action is the off action. Sending its PendingIntent and then running the host
        // acts as the user's tap.
        n.actions[0].actionIntent.send();
        AndroidHost.run();

        assertFalse(Properties.isQPairOn(app));
        assertNull(AndroidHost.service(PeerServiceR1.class));
    }

    @Test
    public void aResetClearsThePropertiesAndTellsThePeer() throws Exception {
        userTurns("turn_on", false);
        // true asks for a reset, not a plain turn-off.
        userTurns("turn_off", true);

        assertNull(AndroidHost.service(PeerServiceR1.class));
        assertFalse(Properties.isInitialSetupComplete(app));
        PeerIntent relayed = null;
        for (FlowEvent.Send send : peer.sent) {
            // The first relayed intent is kept; later sends do not overwrite it.
            relayed = relayed != null ? relayed : send.message.getOriginalPeerIntent();
        }
        assertEquals("com.lge.qpair.turn_off", relayed.getAction());
        // The relayed turn-off carries true as the value of its first boolean extra.
        assertTrue(relayed.getBuilder().getBooleanExtras(0).getValue(0));
    }
}
