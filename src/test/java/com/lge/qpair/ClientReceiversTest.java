package com.lge.qpair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lge.p2p.AppTestCase;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.properties.Properties;

import org.junit.Test;

/** C9: the call-notification toggle goes to the peer; the softphone state is kept. */
public class ClientReceiversTest extends AppTestCase {
    @Test
    public void thePhoneRelaysTheCallNotificationToggleToTheTablet() throws Exception {
        // The pairing is turned on first. Any sends this causes come before the relayed toggle.
        userTurns("turn_on", false);
        app.sendBroadcast(new Intent("com.lge.qpair.request_turn_off_call_notification"));
        AndroidHost.run();

        // Only the latest send is checked, so the sends made while turning on do not matter.
        assertEquals("com.lge.qpair.request_turn_off_call_notification",
                peer.sent.get(peer.sent.size() - 1).message.getOriginalPeerIntent().getAction());
    }

    @Test
    public void theSoftphoneLogOnStateIsSaved() {
        app.sendBroadcast(new Intent("com.lge.softphone.NOTIFY_LOGIN"));
        AndroidHost.run();
        // The default is false, so only a saved true passes.
        assertTrue(Properties.fromLocal(app).getBoolean(Properties.SOFTPHONE_IS_LOG_ON, false));
        app.sendBroadcast(new Intent("com.lge.softphone.NOTIFY_LOGOUT"));
        AndroidHost.run();
        // The default is true, so only a saved false passes.
        assertFalse(Properties.fromLocal(app).getBoolean(Properties.SOFTPHONE_IS_LOG_ON, true));
    }
}
