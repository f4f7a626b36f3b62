package com.lge.p2p.msg;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.lge.p2p.host.DeviceData;
import com.lge.p2p.host.HostMmsStore;
import com.lge.p2p.msg.mms.pdu.PduBody;
import com.lge.p2p.msg.mms.pdu.PduParser;
import com.lge.p2p.msg.mms.pdu.RetrieveConf;
import com.lge.p2p.msg.transaction.MsgReceiver_phone;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** The phone's side: M1 an SMS that arrives goes to the tablet; M4 the tablet's reply is sent; M5 an MMS
 *  notification goes to the tablet as a notice; M6 an MMS once downloaded goes to the tablet whole. */
public class PhoneRelayTest extends MsgTestCase {
    /** "How are you?" from +31641600986, stamped 2002-08-26 19:37:41 by the service centre, as the radio hands it in. */
    static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    /** The phone's contacts. */
    public static class Contacts extends DeviceData {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME});
            // Only this number has a name. Any other lookup gets an empty cursor.
            if (uri.getLastPathSegment().equals("+31641600986")) c.addRow(new Object[] {"Anna"});
            return c;
        }
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        // Two hex digits per byte; an odd trailing digit is dropped. "F0" parses to 240 and casts
        // to -16.
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void anSmsThatArrivesGoesToTheTablet() throws Exception {
        connected(false);
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsContract.AUTHORITY;
        // Registered under the contacts authority, so the app's name lookups reach Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(contacts);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {hex(PDU)}).putExtra("format", "3gpp"));
        assertTrue(until(() -> count("com.lge.p2p.msg.receive.sms") == 1, 10000));
        Intent sms = received("com.lge.p2p.msg.receive.sms");
        // Address, the name from Contacts, and the service-centre time in milliseconds.
        assertArrayEquals(new String[] {"+31641600986", "Anna", "1030390661000"}, sms.getStringArrayExtra("MsgReceiveArray"));
        assertEquals("How are you?", sms.getStringExtra("body"));
    }

    @Test
    public void theTabletsReplyIsSentAndAFailedSendGoesBack() throws Exception {
        connected(false);
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        // Cleared, so a send recorded earlier cannot satisfy the wait below.
        radio.clearLastSentMultipartTextMessageParams();
        peer.send(broadcast("com.lge.p2p.msg.send.sms", null, null, "address", "+31641600986", "body", "Fine, thanks"));
        assertTrue(until(() -> radio.getLastSentMultipartTextMessageParams() != null, 10000));
        ShadowSmsManager.TextMultipartParams sent = radio.getLastSentMultipartTextMessageParams();
        assertEquals("+31641600986", sent.getDestinationAddress());
        assertEquals(Arrays.asList("Fine, thanks"), sent.getParts());
        // the radio could not send it
        sent.getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        // Exactly one report for the one failed send.
        assertTrue(until(() -> count("com.lge.p2p.msg.send.result") == 1, 10000));
    }

    @Test
    public void aLongReplyGoesInPartsAndOneSentIsNotReported() throws Exception {
        connected(false);
        String text = "Sure. ".repeat(30);
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        radio.clearLastSentMultipartTextMessageParams();
        peer.send(broadcast("com.lge.p2p.msg.send.sms", null, null, "address", "+31641600986", "body", text));
        assertTrue(until(() -> radio.getLastSentMultipartTextMessageParams() != null, 10000));
        ShadowSmsManager.TextMultipartParams sent = radio.getLastSentMultipartTextMessageParams();
        // 180 characters go in two parts: 153, the GSM 7-bit limit per part of a concatenated SMS,
        // and 27.
        assertEquals(Arrays.asList(text.substring(0, 153), text.substring(153)), sent.getParts());
        // Every part succeeds.
        for (PendingIntent part : sent.getSentIntents()) part.send(app, Activity.RESULT_OK, null);
        // Waits the full 3 s: a send that succeeded is never reported.
        assertFalse(until(() -> count("com.lge.p2p.msg.send.result") > 0, 3000));
    }

    @Test
    public void anMmsNotificationGoesToTheTabletAsANotice() throws Exception {
        connected(false);
        ByteArrayOutputStream ind = new ByteArrayOutputStream(); // an m-notification-ind as the WAP push brings it
        ind.write(new byte[] {(byte) 0x8C, (byte) 0x82, (byte) 0x98, 'T', '1', 0, (byte) 0x8D, (byte) 0x92, (byte) 0x89, 24,
                (byte) 0x80});
        ind.write("+31641600986/TYPE=PLMN\0".getBytes());
        ind.write(new byte[] {(byte) 0x8A, (byte) 0x80, (byte) 0x8E, 2, 0x10, 0, (byte) 0x88, 5, (byte) 0x81, 3, 1, 0x51,
                (byte) 0x80, (byte) 0x83});
        ind.write("http://mmsc/1\0".getBytes());
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION) // addressed: Robolectric matches
                .setType("application/vnd.wap.mms-message").setClass(app, MsgReceiver_phone.class) // by action only
                .putExtra("data", ind.toByteArray()));
        assertTrue(until(() -> count("com.lge.p2p.msg.receive.noti") == 1, 10000));
        Intent notice = received("com.lge.p2p.msg.receive.noti");
        assertEquals("+31641600986", notice.getStringArrayExtra("MsgnotiArray")[0]);
        assertEquals("MMSNotiMessage", notice.getStringExtra("body"));
    }

    @Test
    public void anMmsDownloadedOnThePhoneGoesToTheTabletInChunks() throws Exception {
        connected(false);
        // The store stands in for the MMS provider under "mms", so the persist below writes into
        // it.
        Robolectric.setupContentProvider(HostMmsStore.class, "mms");
        byte[] photo = png(640, 280);
        // the messaging app keeps the MMS it downloaded, and Android tells the other apps
        com.google.android.mms.pdu.PduPersister.getPduPersister(app).persist(new com.google.android.mms.pdu.PduParser(
                mms("Lunch", "See you at noon", "utf-8", photo), true).parse(), Telephony.Mms.Inbox.CONTENT_URI, false, false, null);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.MMS_DOWNLOADED_ACTION));
        // The picture's noise keeps the PDU over 512000 bytes, so it goes in two chunks.
        assertTrue(until(() -> count("com.lge.p2p.msg.receive.mms") == 2, 20000));
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The chunks are picked by num_of_bodys, so they join in order whatever order they arrived
        // in.
        for (int n = 0; n < 2; n++) {
            for (PeerIntent i : peer.intents) {
                Intent chunk = LocalIntent.fromByteArray(i.toByteArray());
                if (i.getAction().equals("com.lge.p2p.msg.receive.mms") && chunk.getIntExtra("num_of_bodys", -1) == n) {
                    // The sender is both address and name, as it is no contact. The date is in
                    // milliseconds.
                    assertArrayEquals(new String[] {"+15551234567", "+15551234567", "1700000000000", "1"},
                            chunk.getStringArrayExtra("MMSReceiveArray"));
                    assertEquals(2, chunk.getIntExtra("total_num_of_bodys", 0));
                    pdu.write(chunk.getByteArrayExtra("MMS_body"));
                }
            }
        }
        RetrieveConf conf = (RetrieveConf) new PduParser(pdu.toByteArray(), app).parse();
        assertEquals("Lunch", conf.getSubject().getString());
        assertEquals("+15551234567", conf.getFrom().getString());
        PduBody body = conf.getBody(); // its SMIL, the text, the picture
        // The delivered PDU had no SMIL, so this part was added on the way.
        assertEquals("application/smil", new String(body.getPart(0).getContentType()));
        assertEquals("See you at noon", new String(body.getPart(1).getData(), "utf-8"));
        assertArrayEquals(photo, body.getPart(2).getData());
    }
}
