package com.lge.p2pclients.sns;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.accessibility.AccessibilityEvent;

import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.properties.Properties;
import com.lge.p2pclients.PairedTestCase;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** S1: the phone forwards the notifications of the social apps the user picked on the tablet. S2: the tablet shows them. */
public class SnsTest extends PairedTestCase {
    /** The tablet's user turns the social notifications and one app's on or off; the tablet syncs them here. */
    void tabletSettings(boolean on, String key) throws Exception {
        // The enabled flag is synced with the given value, and the per-app key is always sent as
        // true. The key uses underscores where the package name has dots.
        peer.sendProperty("client_pref", "sns_notification/enabled", on);
        peer.sendProperty("client_pref", "sns_notification/" + key, true);
        // Waits until both values are visible as peer-client properties, so the next post already
        // sees them.
        assertTrue(until(() -> Boolean.valueOf(on).equals(Properties.fromPeerClient(app).getAll().get("sns_notification/enabled"))
                && Properties.fromPeerClient(app).contains("sns_notification/" + key), 5000));
    }

    /** An app posts a notification; Android's accessibility manager tells the enabled SnsService. */
    void posts(String pkg) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setParcelableData(new Notification.Builder(app).setSmallIcon(R.drawable.sns_indicator)
                .setTicker("Kim: Lunch?").setContentTitle("Kim").setContentText("Lunch?").build());
        AndroidHost.service(SnsService.class).onAccessibilityEvent(e);
    }

    @Test
    public void thePhoneForwardsAListedAppsNotificationWithItsTexts() throws Exception {
        connect(false);
        tabletSettings(true, "com_kakao_talk");
        posts("com.kakao.talk");
        PeerIntent sent = received("com.lge.p2pclients.sns.NOTIFICATION");
        assertEquals(PeerIntent.ComponentType.SEND_BROADCAST, sent.getComponentType());
        // 421 is the notification id, carried as the first int extra.
        assertEquals(421, sent.getIntExtras(0).getValue(0));
        Map<String, String> texts = new HashMap<>();
        for (PeerIntent.CharSequenceEntry t : sent.getCharSequenceExtrasList()) texts.put(t.getName(), t.getValue(0));
        // The three texts travel under these names, taken from the ticker, the title and the
        // content text.
        assertEquals(Map.of("tickerText", "Kim: Lunch?", "title", "Kim", "message", "Lunch?"), texts);
    }

    @Test
    public void theSettingOffOrAnAppNotListedSendsNothing() throws Exception {
        connect(false);
        tabletSettings(false, "com_kakao_talk");
        posts("com.kakao.talk");
        tabletSettings(true, "com_kakao_talk");
        // The setting is on again, but this package has no key of its own.
        posts("com.example.chat");
        // This waits the full 3 s: neither the disabled setting nor the unlisted package may send
        // anything.
        assertFalse(until(() -> !peer.intents.isEmpty(), 3000));
    }

    /** The phone's SnsService sends one, as above. */
    void phoneSends(String message) throws Exception {
        peer.send(PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.SEND_BROADCAST)
                .setAction("com.lge.p2pclients.sns.NOTIFICATION")
                .addIntExtras(PeerIntent.IntEntry.newBuilder().setName("notificationId").addValue(421))
                .addCharSequenceExtras(PeerIntent.CharSequenceEntry.newBuilder().setName("title").addValue("Kim"))
                .addCharSequenceExtras(PeerIntent.CharSequenceEntry.newBuilder().setName("message").addValue(message)));
    }

    Notification shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(421);
    }

    boolean shows(int count, String newest) {
        Notification n = shown();
        if (n == null) return false;
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // The newest line comes first, formatted "title : message". The count and the number of
        // lines must agree.
        return n.number == count && lines.length == count && newest.equals(lines[0].toString());
    }

    @Test
    public void theTabletShowsTheLastLinesWithACountUntilCleared() throws Exception {
        connect(true);
        for (int n = 1; n <= 8; n++) phoneSends("Lunch " + n);
        // After eight messages, both the count and the lines stop at 7, with the eighth message on
        // top.
        assertTrue(until(() -> shows(7, "Kim : Lunch 8"), 5000));
        // The delete intent resets the count, so the next message starts again at 1.
        shown().deleteIntent.send(); // the user clears it
        phoneSends("Dinner");
        assertTrue(until(() -> shows(1, "Kim : Dinner"), 5000));
    }
}
