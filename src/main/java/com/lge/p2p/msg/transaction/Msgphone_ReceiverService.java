package com.lge.p2p.msg.transaction;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.lge.p2p.msg.Connect.P2PUnitReceiveMms;
import com.lge.p2p.msg.Connect.P2PUnitReceiveNoti;
import com.lge.p2p.msg.Connect.P2PUnitReceiveSms;
import com.lge.p2p.msg.Connect.P2PUnitSendResult;
import com.lge.p2p.msg.config.P2PConfig;
import com.lge.p2p.msg.mms.MmsException;
import com.lge.p2p.msg.mms.pdu.EncodedStringValue;
import com.lge.p2p.msg.mms.pdu.GenericPdu;
import com.lge.p2p.msg.mms.pdu.PduParser;
import com.lge.p2p.msg.mms.pdu.PduPersister;
import com.lge.p2p.msg.oma.mms.ConvertPdu;
import com.lge.qpair.api.r2.IPeerContext;

import java.util.ArrayList;

/**
 * The phone's side of the relay, fed by MsgReceiver_phone and MsgReceiver_phone2: an SMS that
 * arrives goes to the tablet as receive.sms, an MMS notification as receive.noti, an MMS once
 * downloaded (MMS_DOWNLOADED) as receive.mms made by ConvertPdu, and a send that failed as
 * send.result. It sends through the peer service (r2), which it binds while the pairing is on;
 * what comes before the binder waits for it.
 */
public class Msgphone_ReceiverService extends Service {
    private static final String TAG = "Msgphone_ReceiverService";
    private static final int MESSAGE_TYPE_NOTIFICATION_IND = 0x82;

    /**
     * Intents wait here for the peer binder and are handled in arrival order.
     */
    private final ArrayList<Intent> mPending = new ArrayList<Intent>();
    private int mLastStartId;
    private boolean mBound;
    private IPeerContext mPeer;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPeer = IPeerContext.Stub.asInterface(service);
            sendPending();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding is kept. Starts meanwhile are queued, and Android calls
            // onServiceConnected again when the peer service returns, which sends them.
            mPeer = null;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        // A null intent, or any intent while QPair is off in the database, is dropped rather than
        // queued.
        if (intent != null && P2PConfig.getQPairEnabledFromDB(this)) {
            mPending.add(intent);
        }
        // With the binder up, or nothing queued, the queue is handled at once. This still ends in
        // finishStartingService, so every start is released. Otherwise mBound keeps later starts
        // from binding again while the connection is pending.
        if (mPeer != null || mPending.isEmpty()) {
            sendPending();
        } else if (!mBound) {
            // If bindService returns false, mBound stays false and the next start tries again;
            // queued intents keep waiting.
            mBound = bindService(new Intent("com.lge.qpair.api.r2.action_service").setPackage("com.lge.p2p"),
                    mConnection, 0);
        }
        // A killed service is not restarted, and whatever was queued is then lost.
        return START_NOT_STICKY;
    }

    private void sendPending() {
        for (Intent intent : mPending) {
            handle(intent);
        }
        mPending.clear();
        // Finishes with the newest start id, only after everything queued has been handled.
        MsgReceiver_phone.finishStartingService(this, mLastStartId);
    }

    private void handle(Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "handle " + action);
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
            SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (msgs == null || msgs.length == 0 || msgs[0] == null) {
                return;
            }
            StringBuilder body = new StringBuilder();
            // A long SMS arrives as several PDUs. Their bodies are joined in order and sent as
            // one; address and timestamp come from the first.
            for (SmsMessage m : msgs) {
                body.append(m.getDisplayMessageBody());
            }
            String address = msgs[0].getDisplayOriginatingAddress();
            new P2PUnitReceiveSms.Builder(this).setAddress(address).setName(nameOf(address))
                    .setDate(Long.toString(msgs[0].getTimestampMillis())).setBody(body.toString()).build()
                    .doSend(mPeer);
        } else if (Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(action)) {
            GenericPdu pdu = new PduParser(intent.getByteArrayExtra("data"), this).parse();
            // Only notification indications are relayed; other push PDUs are ignored.
            if (pdu == null || pdu.getMessageType() != MESSAGE_TYPE_NOTIFICATION_IND) {
                return;
            }
            String address = pdu.getFrom() == null ? "" : pdu.getFrom().getString();
            // The date is the relay time; no date is read from the notification.
            new P2PUnitReceiveNoti.Builder(this).setAddress(address).setName(nameOf(address))
                    .setDate(Long.toString(System.currentTimeMillis())).build().doSend(mPeer);
        } else if (Telephony.Sms.Intents.MMS_DOWNLOADED_ACTION.equals(action)) {
            relayDownloadedMms();
        } else if (intent.getIntExtra("result", Activity.RESULT_OK) != Activity.RESULT_OK) {
            // MESSAGE_SENT(_KIKAT): the radio did not send it
            new P2PUnitSendResult.Builder(this).build().doSend(mPeer);
        }
    }

    /** The newest MMS downloaded into the inbox (an m-retrieve-conf) goes to the peer as receive.mms. */
    private void relayDownloadedMms() {
        // Rows of message type "132" in the default order; the first is taken as the newest.
        try (Cursor c = getContentResolver().query(Telephony.Mms.Inbox.CONTENT_URI, null,
                Telephony.Mms.MESSAGE_TYPE + "=?", new String[] {"132"}, Telephony.Mms.DEFAULT_SORT_ORDER)) {
            if (c == null || !c.moveToFirst()) {
                return;
            }
            long id = c.getLong(c.getColumnIndex(Telephony.Mms._ID));
            EncodedStringValue from = PduPersister.getPduPersister(this)
                    .load(ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, id)).getFrom();
            String address = from == null ? "" : from.getString();
            byte[] pdu = ConvertPdu.makeRetrieveConf(c, this, address);
            // Nothing is sent when ConvertPdu gives no PDU.
            if (pdu != null) {
                // The MMS date column is in seconds; times 1000 gives milliseconds, as for the SMS
                // timestamp.
                new P2PUnitReceiveMms.Builder(this).setAddress(address).setName(nameOf(address))
                        .setDate(Long.toString(c.getLong(c.getColumnIndex(Telephony.Mms.DATE)) * 1000))
                        .setMmsId(Long.toString(id)).setMMS_body(pdu).build().doSend(mPeer);
            }
        } catch (MmsException e) {
            Log.w(TAG, "the downloaded MMS cannot be read", e);
        }
    }

    /** The contact name of the number, or the number itself. */
    private String nameOf(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        // Encoded so characters such as "+" or "#" stay part of the number in the path.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        try (Cursor c = getContentResolver().query(uri, new String[] {PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                return c.getString(0);
            }
        } catch (SecurityException e) {
            // Without contacts access the number stands in for the name.
            Log.w(TAG, "no access to the contacts");
        }
        return address;
    }

    @Override
    public void onDestroy() {
        if (mBound) {
            unbindService(mConnection);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
