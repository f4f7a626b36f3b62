package com.lge.p2pclients.call;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.host.HeadsetClientShadow;
import com.lge.p2pclients.call.action.TabletSideAction;
import com.lge.p2pclients.call.session.P2PCallModeler;
import com.lge.p2pclients.call.utils.P2PCallUtils;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** K4-K7: the app as the tablet, the stand-in as the phone. */
public class TabletCallTest extends CallTestCase {
    static final String NUMBER = "01012345678";
    /**
     * This is a ringtone URI in the media store; its playback is registered below.
     */
    static final Uri RINGTONE = Uri.parse("content://media/internal/audio/media/7");

    /** The tablet, its ringtone set, drawing over other apps allowed, call notifications turned on. */
    void tablet(boolean overlay) {
        connected(true);
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, RINGTONE.toString());
        // Ring volume 5 keeps the ring stream from being silent.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The ringtone is registered as 30 s long and prepared without delay, so the shadow player
        // can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RINGTONE), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The popup needs drawing over other apps, so false keeps it from opening.
        ShadowSettings.setCanDrawOverlays(overlay);
        // Call notifications are turned on by broadcast, run before the test goes on.
        app.sendBroadcast(new Intent("com.lge.qpair.request_turn_on_call_notification"));
        AndroidHost.run();
    }

    void ring(String number, String name) throws Exception {
        PeerIntent.Builder i = put(call("ringing"), "_phone_number", number);
        // _name is sent only when given; without it the tablet has only the number.
        peer.send(name == null ? i : put(i, "_name", name));
    }

    P2PCallFloatingViewService popup() {
        return AndroidHost.service(P2PCallFloatingViewService.class);
    }

    boolean popupUp() {
        return until(() -> popup() != null, 5000);
    }

    boolean popupGone() {
        return until(() -> popup() == null, 5000);
    }

    String text(int id) {
        // The popup's view is read straight from its mView field.
        return ((TextView) popup().mView.findViewById(id)).getText().toString();
    }

    void tap(int id) {
        popup().mView.findViewById(id).performClick();
        AndroidHost.run();
    }

    boolean ringing() {
        return until(() -> {
            P2PCallRinger r = P2PCallRinger.getInstance();
            return r.mRingtone != null && r.mRingtone.isPlaying();
        }, 5000);
    }

    P2PCallModeler modeler() {
        return TabletSideAction.getInstance().getModeler();
    }

    boolean vibrating() {
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
    }

    @Test
    public void aRingingCallOpensThePopupThatRingsAndVibratesUntilThePhoneAnswers() throws Exception {
        tablet(true);
        // Vibration is turned on in the call settings, so the ring also vibrates.
        P2PCallUtils.updateCallSettingByKey(app, null, 1, "use_vibration");
        ring(NUMBER, "Alice");
        assertTrue(popupUp());
        assertEquals("Alice", text(R.id.p2pcall_popup_name));
        assertEquals(NUMBER, text(R.id.p2pcall_popup_number).replaceAll("\\D", ""));
        assertTrue(ringing());
        assertTrue(until(this::vibrating, 5000));
        // A full wake lock is held while the popup rings.
        assertTrue(((PowerManager.WakeLock) ReflectionHelpers.getField(modeler(), "mFullWakeLock")).isHeld());
        // K6: answered on the phone, the popup goes and the ring stops
        peer.send(call("answer"));
        assertTrue(popupGone());
        // Stopping the ring drops the ringtone.
        assertNull(P2PCallRinger.getInstance().mRingtone);
        assertTrue(until(() -> !vibrating(), 5000));
    }

    @Test
    public void thePopupDeclinesAndDeclinesWithAMessageThatThePhoneSends() throws Exception {
        tablet(true);
        ring(NUMBER, "Alice");
        assertTrue(popupUp());
        tap(R.id.p2pcall_popup_decline);
        // Decline in the popup goes to the phone as reject.
        assertTrue(until(() -> got(CALL + "reject") != null, 5000));
        assertTrue(popupGone());

        ring(NUMBER, "Alice");
        assertTrue(popupUp());
        tap(R.id.p2pcall_popup_message);
        ListView messages = (ListView) popup().mView.findViewById(R.id.p2pcall_popup_messages);
        assertEquals(View.VISIBLE, messages.getVisibility());
        // The first row is built from the adapter and clicked by position 0; its text is the
        // message sent.
        View first = messages.getAdapter().getView(0, null, messages);
        messages.performItemClick(first, 0, messages.getItemIdAtPosition(0));
        // A message decline sends both reject_msg to the call service and an SMS broadcast to the
        // phone.
        assertTrue(until(() -> got(CALL + "reject_msg") != null && got("com.lge.p2p.msg.send.sms") != null, 5000));
        PeerIntent sms = got("com.lge.p2p.msg.send.sms");
        assertEquals(PeerIntent.ComponentType.SEND_BROADCAST, sms.getComponentType());
        assertEquals(((TextView) first).getText().toString(), extra(sms, "body"));
        assertEquals(NUMBER, extra(sms, "address").replaceAll("\\D", ""));
        assertTrue(popupGone());
    }

    @Test
    public void aCallDeclinedOnThePhoneClosesThePopupAndItsMissedCallIsNotified() throws Exception {
        tablet(true);
        ring(NUMBER, "Alice");
        assertTrue(popupUp());
        peer.send(call("decline"));
        assertTrue(popupGone());
        peer.send(put(put(call("missed"), "_phone_number", NUMBER), "_name", "Alice"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The missed call notification has id 1.
        assertTrue(until(() -> shadowOf(nm).getNotification(1) != null, 5000));
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Missed call", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Only the name is fixed; the rest of the text follows the number's formatting.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Alice ("));
    }

    @Test
    public void handsFreeModeAnswersAndEndsTheCallOverTheLink() throws Exception {
        // The hands-free client has to be enabled before the tablet starts.
        ShadowSystemProperties.override("lge.bluetooth.BT_SUPPORT_HFP_CLIENT", "true");
        tablet(true);
        ring(NUMBER, null); // the tablet then links to the phone's gateway, which reports the call
        assertTrue(until(() -> HeadsetClientShadow.state == BluetoothProfile.STATE_CONNECTED, 5000));
        // The phone's gateway reports the incoming call, from the peer's device.
        HeadsetClientShadow.ring(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEER), NUMBER);
        assertTrue(popupUp());
        // the tablet asks the phone who calls; the phone's answer names the caller in the popup
        assertTrue(until(() -> got(CALL + "query_pb") != null, 5000));
        PeerIntent query = got(CALL + "query_pb");
        // The call id from the query is sent back, so the answer matches that call.
        peer.send(put(put(call("pb_info"), "_phone_number", NUMBER), "_name", "Alice").addIntExtras(query.getIntExtras(0)));
        assertTrue(until(() -> "Alice".equals(text(R.id.p2pcall_popup_name)), 5000));
        assertEquals(View.VISIBLE, popup().mView.findViewById(R.id.p2pcall_popup_answer).getVisibility());

        tap(R.id.p2pcall_popup_answer);
        // Answering in hands-free mode goes to the headset client as accept, not as an intent.
        assertTrue(HeadsetClientShadow.requests.contains("accept"));
        assertTrue(until(() -> popup().mView.findViewById(R.id.p2pcall_popup_end).getVisibility() == View.VISIBLE, 5000));
        tap(R.id.p2pcall_popup_end);
        assertTrue(HeadsetClientShadow.requests.contains("terminate"));
        assertTrue(popupGone());
    }

    @Test
    public void withCallNotificationsOffOrNoOverlayNoPopupOpens() throws Exception {
        tablet(false);
        ring(NUMBER, "Alice");
        // This waits the full 5 s for a popup that does not open.
        assertFalse(popupUp());
        // Overlays are now allowed but call notifications are turned off, so each condition alone
        // keeps the popup closed.
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent("com.lge.qpair.request_turn_off_call_notification"));
        ring(NUMBER, "Alice");
        assertFalse(popupUp());
    }

    @Test
    public void aPrivateNumberIsUnknownAndARecordingMutesTheRing() throws Exception {
        tablet(true);
        // A recording playing before the ring mutes it.
        app.sendBroadcast(new Intent("voice_video_record_playing"));
        // A private number shows "Unknown" and an empty number line.
        ring("PRIVATE", null);
        assertTrue(popupUp());
        assertEquals("Unknown", text(R.id.p2pcall_popup_name));
        assertEquals("", text(R.id.p2pcall_popup_number));
        assertFalse(ringing());
    }
}
