package com.lge.p2pclients.call;

import static com.lge.p2p.host.AndroidHost.broadcast;
import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.host.DeviceData;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.lge.qpair.UserOnOffReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** K1-K3: the app as the phone, the stand-in as the tablet. */
public class PhoneCallTest extends CallTestCase {
    static final String NUMBER = "01012345678";

    /** The phone's contacts (one: Alice, mobile) and its call log, as Android's providers serve them. */
    public static class Phonebook extends DeviceData {
        static final List<Object[]> missed = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getAuthority().equals(CallLog.AUTHORITY)) {
                MatrixCursor c = new MatrixCursor(new String[] {"number", "date", "type"});
                for (int i = missed.size() - 1; i >= 0; i--) c.addRow(missed.get(i));
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"display_name", "number", "type", "label", "lookup"});
            if (uri.getLastPathSegment().equals(NUMBER)) c.addRow(new Object[] {"Alice", NUMBER, 2, null, "alice"});
            return c;
        }
    }

    ShadowTelephonyManager telephony;

    void phone() {
        connected(false);
        Phonebook.missed.clear();
        Robolectric.setupContentProvider(Phonebook.class, "com.android.contacts");
        Robolectric.setupContentProvider(Phonebook.class, CallLog.AUTHORITY);
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
    }

    int count(String action) {
        int n = 0;
        for (PeerIntent i : peer.intents) if ((CALL + action).equals(i.getAction())) n++;
        return n;
    }

    boolean state(int state, String action, int times) {
        telephony.setCallState(state, NUMBER);
        return until(() -> count(action) == times, 5000);
    }

    static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    @Test
    public void theRelayStartsAndStopsWithThePair() {
        connected(false);
        assertTrue(broadcast("com.lge.p2p.ENABLE_SETTINGMENU"));
        app.sendBroadcast(new Intent("com.lge.qpair.turn_off").setClass(app, UserOnOffReceiver.class));
        assertTrue(until(() -> AndroidHost.service(P2PCallService.class) == null, 5000));
    }

    @Test
    public void aCallIsRelayedRingingAnsweredEndedAndMissed() {
        phone();
        assertTrue(state(TelephonyManager.CALL_STATE_RINGING, "ringing", 1));
        PeerIntent ringing = got(CALL + "ringing");
        assertEquals("Alice", extra(ringing, "_name"));
        assertEquals("Mobile", extra(ringing, "_msg_label"));
        assertEquals(NUMBER, digits(extra(ringing, "_phone_number")));
        assertTrue(state(TelephonyManager.CALL_STATE_OFFHOOK, "answer", 1));
        assertTrue(state(TelephonyManager.CALL_STATE_IDLE, "decline", 1));
        // rings again, nobody answers: the call log keeps it, and 2 s later it is reported missed
        assertTrue(state(TelephonyManager.CALL_STATE_RINGING, "ringing", 2));
        Phonebook.missed.add(new Object[] {NUMBER, System.currentTimeMillis(), CallLog.Calls.MISSED_TYPE});
        assertTrue(state(TelephonyManager.CALL_STATE_IDLE, "missed", 1));
        assertEquals("Alice", extra(got(CALL + "missed"), "_name"));
        assertEquals(2, count("decline"));
    }

    @Test
    public void theTabletsRejectsEndTheCallAndItsLookupIsAnswered() throws Exception {
        phone();
        assertTrue(state(TelephonyManager.CALL_STATE_RINGING, "ringing", 1));
        peer.send(call("reject"));
        assertTrue(until(() -> count("decline") == 1, 5000));
        assertEquals(TelephonyManager.CALL_STATE_IDLE, app.getSystemService(TelephonyManager.class).getCallState());
        assertTrue(broadcast("com.lge.vt.SEND_ATCOMMAND_TO_HDVT"));
        assertTrue(state(TelephonyManager.CALL_STATE_RINGING, "ringing", 2));
        peer.send(put(call("reject_msg"), "_msg_contents", "busy"));
        assertTrue(until(() -> count("decline") == 2, 5000));

        peer.send(put(call("query_pb"), "_phone_number", NUMBER)
                .addIntExtras(PeerIntent.IntEntry.newBuilder().setName("_call_id").addValue(3)));
        assertTrue(until(() -> count("pb_info") == 1, 5000));
        PeerIntent info = got(CALL + "pb_info");
        assertEquals("Alice", extra(info, "_name"));
        assertEquals(3, info.getIntExtras(0).getValue(0));

        // with the relay stopped, the lookup starts it and is answered once it has the peer
        app.stopService(new Intent("com.lge.p2pclients.call.P2PCallService").setPackage(app.getPackageName()));
        assertTrue(until(() -> AndroidHost.service(P2PCallService.class) == null, 5000));
        peer.send(put(call("query_pb"), "_phone_number", NUMBER));
        assertTrue(until(() -> count("pb_info") == 2, 5000));
    }
}
