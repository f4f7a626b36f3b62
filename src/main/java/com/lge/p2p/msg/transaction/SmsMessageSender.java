package com.lge.p2p.msg.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.lge.p2p.msg.mms.MmsException;

/**
 * Sends a text message from the phone. The statics take (context, address, body) and hand on to
 * SmsSingleRecipientSender, whose statics take (context, text, destination).
 */
public class SmsMessageSender implements MessageSender {
    protected final Context mContext;
    protected final String[] mDests;
    protected final String mMessageText;
    protected final long mThreadId;
    /** The service centre to send through; null for the SIM's own. */
    protected String mServiceCenter;

    public SmsMessageSender(Context context, String[] dests, String msgText, long threadId) {
        mContext = context;
        mDests = dests;
        mMessageText = msgText;
        mThreadId = threadId;
    }

    public static boolean sendMessageLolliPop(Context context, String address, String body) throws MmsException {
        // Body before address here, the reverse of this method's own parameters.
        return SmsSingleRecipientSender.sendMessageLolliPop(context, body, address);
    }

    public static boolean sendMessageLolliPop(Context context, String address, String body, int slotId)
            throws MmsException {
        return SmsSingleRecipientSender.sendMessageLolliPop(context, body, address, slotId);
    }

    public static boolean sendMessage_kikat(Context context, String address, String body) throws MmsException {
        return SmsSingleRecipientSender.kikat_sendMessage(context, body, address);
    }

    public static boolean sendMessage_kikat(Context context, String address, String body, int subscription)
            throws MmsException {
        return SmsSingleRecipientSender.kikat_sendMessage(context, body, address, subscription);
    }

    /** Puts the message to each destination in the outbox and sends it from there. */
    @Override
    public boolean sendMessage(long token) throws MmsException {
        // Thrown before any outbox row is written.
        if (mMessageText == null || mDests == null || mDests.length == 0) {
            throw new MmsException("Null message body or no destination.");
        }
        // True only if every destination was sent.
        boolean sent = true;
        for (String dest : mDests) {
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.ADDRESS, dest);
            values.put(Telephony.Sms.BODY, mMessageText);
            values.put(Telephony.Sms.THREAD_ID, mThreadId);
            values.put(Telephony.Sms.DATE, System.currentTimeMillis());
            // One outbox row per destination. The Uri is handed on as it is, even when the insert
            // gave none.
            Uri uri = mContext.getContentResolver().insert(Telephony.Sms.Outbox.CONTENT_URI, values);
            // &= rather than &&, so a failed destination does not stop the rest from being tried.
            sent &= new SmsSingleRecipientSender(mContext, dest, mMessageText, mThreadId, false, uri).sendMessage();
        }
        return sent;
    }
}
