/*
 * Carries one SMS between paired devices: it is filled from a Builder or by parsing an incoming
 * intent, then either forwarded to the peer or sent on this device. doSend wraps address and body
 * in a peer intent and hands the peer a second result intent carrying address, name and message
 * id. doSomething re-parses the received intent and picks an SmsMessageSender path by the running
 * SDK level. Slot id and subscription are kept only when the intent actually carried them, and
 * those flags decide which sender overload runs.
 */
package com.lge.p2p.msg.Connect;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lge.p2p.msg.R;
import com.lge.p2p.msg.transaction.SmsMessageSender;
import com.lge.p2p.msg.util.MessagingNotification;
import com.lge.qpair.api.r2.IPeerIntent;

public class P2PUnitSendSms extends P2PUnit {
    /**
     * The largest int, used as the getIntExtra fallback for the slot id; it is kept only while
     * mHasSlotId is false.
     */
    private static final int DEFAULT_SLOT_ID = 2147483647;
    /**
     * Set once by the static block; each new instance copies it into mSubscription through the
     * field initializer.
     */
    private static int sDefaultMsimSubscription;
    /**
     * SDK level compared in doSomething: above it the slot-based sender runs, equal to it the
     * subscription-based sender, below it a thread-based sender.
     */
    private int m_kikat_vsn_19 = 19;
    /**
     * Records whether the parsed intent had a subscription extra, so the sender can choose its
     * overload.
     */
    private boolean mHasSubscription = false;
    private int mSubscription = sDefaultMsimSubscription;
    private boolean mHasSlotId = false;
    private int mSlotId = DEFAULT_SLOT_ID;

    // Default subscription is read by reflection from the LG multi-SIM constants, if present
    static {
        // Zero stays the default when reflection throws any of the caught exceptions; each is only
        // printed.
        sDefaultMsimSubscription = 0;
        try {
            // getInt(null) reads a static field, so no instance is needed.
            sDefaultMsimSubscription = Class.forName("com.lge.telephony.msim.LGMSimConstants")
                    .getDeclaredField("DEFAULT_SUBSCRIPTION").getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects address and body; values left unset stay empty strings rather than null.
     */
    public static class Builder {
        private final Context mContext;
        private String mAddress = "";
        private String mBody = "";

        public P2PUnitSendSms build() {
            return new P2PUnitSendSms(this);
        }

        public Builder setAddress(String address) {
            mAddress = address;
            return this;
        }

        public Builder setBody(String body) {
            mBody = body;
            return this;
        }

        public Builder(Context context) {
            mContext = context;
        }
    }

    /**
     * Chains to the context constructor first, so category, intent name and array name are set
     * before the builder's fields are copied.
     */
    private P2PUnitSendSms(Builder builder) {
        this(builder.mContext);
        mAddress = builder.mAddress;
        mBody = builder.mBody;
    }

    public P2PUnitSendSms(Context context) {
        super(context);
        mCategory = "T2P";
        mIntentName = "com.lge.p2p.msg.send.sms";
        mArrayName = "SendSMSArray";
    }

    /**
     * On a null intent doParse only logs, so the fields keep their defaults.
     */
    public P2PUnitSendSms(Context context, Intent data, int msgId) {
        this(context);
        doParse(data, msgId);
    }

    @Override
    boolean doParse(Intent data, int msgId) {
        Log.i(mTag, "doParse !");
        // A null intent returns false and leaves every field unchanged.
        if (data == null) {
            Log.e(mTag, "doParse - intent is null!!!");
            return false;
        }
        Log.i(mTag, "doParse intent = " + data);
        // getStringExtra gives null for a missing extra, so address and body may become null here.
        mAddress = data.getStringExtra("address");
        mBody = data.getStringExtra("body");
        mHasSlotId = data.hasExtra("slotid");
        // Example: an intent with slotid 1 sets mHasSlotId true and mSlotId 1; without the extra
        // the flag is false and mSlotId keeps its default.
        if (mHasSlotId == true) {
            mSlotId = data.getIntExtra("slotid", DEFAULT_SLOT_ID);
        }
        mHasSubscription = data.hasExtra("subscription");
        if (mHasSubscription == true) {
            mSubscription = data.getIntExtra("subscription", sDefaultMsimSubscription);
        }
        return true;
    }

    @Override
    boolean doSend() {
        Log.i(mTag, "doSend !");
        boolean result = false;
        // Without a peer service only a toast is shown, and false is returned.
        if (mPeerservice == null) {
            Toast.makeText(mContext, R.string.p2pmsg_connection_error,
                    Toast.LENGTH_SHORT).show();
        } else {
            IPeerIntent sendIntent = null;
            IPeerIntent resultIntent = null;
            try {
                // Two peer intents are built: one carries the SMS action; the other, with the
                // result action, goes to the peer as the third argument of sendBroadcastOnPeer.
                sendIntent = mPeerservice.newPeerIntent();
                sendIntent.setAction(mIntentName);
                sendIntent.putStringExtra("address", mAddress);
                sendIntent.putStringExtra("body", mBody);
                resultIntent = mPeerservice.newPeerIntent();
                resultIntent.setAction("com.lge.p2p.msg.send.result");
                // Order is address, name, message id; null name or id become "" so the array holds
                // no nulls.
                String[] resultArray = { mAddress,
                        (mName == null) ? "" : mName,
                        (mMsgId == null) ? "" : mMsgId };
                resultIntent.putStringArrayExtra("SendResultArray", resultArray);
                resultIntent.putStringExtra("body", mBody);
                mPeerservice.sendBroadcastOnPeer(sendIntent, null, resultIntent);
                result = true;
                Toast.makeText(mContext, R.string.p2pmsg_msg_sending, Toast.LENGTH_SHORT).show();
            } catch (RemoteException e) {
                // A RemoteException also posts a connection-error notification; other exceptions
                // are only logged.
                MessagingNotification.notifyConnetionErrorNotification(mContext);
                Log.e(mTag, e.toString());
                result = false;
            } catch (Exception e) {
                Log.e(mTag, e.toString());
            }
        }
        return result;
    }

    @Override
    boolean doSendFail() {
        return false;
    }

    @Override
    boolean doSomething(Intent data, int msgId) {
        Log.i(mTag, "doSomething !");
        boolean result = false;
        // A failed parse (null intent) returns false without sending anything.
        if (false == doParse(data, msgId)) {
            result = false;
        } else {
            try {
                // Example: on SDK 21 with a slotid extra, the slot overload runs; on SDK 19
                // without a subscription extra, the two-argument kikat overload runs.
                if (Build.VERSION.SDK_INT > m_kikat_vsn_19) {
                    if (mHasSlotId == true) {
                        SmsMessageSender.sendMessageLolliPop(mContext,
                                mAddress, mBody, mSlotId);
                    } else {
                        SmsMessageSender.sendMessageLolliPop(mContext,
                                mAddress, mBody);
                    }
                } else if (Build.VERSION.SDK_INT == m_kikat_vsn_19) {
                    if (mHasSubscription == true) {
                        SmsMessageSender.sendMessage_kikat(mContext,
                                mAddress, mBody, mSubscription);
                    } else {
                        SmsMessageSender.sendMessage_kikat(mContext,
                                mAddress, mBody);
                    }
                    result = true;
                } else {
                    // Below 19 the address gets a thread id, then is split on ";" into recipients,
                    // e.g. "a;b" gives two destinations; the result mirrors sender.sendMessage.
                    long threadId = Telephony.Threads.getOrCreateThreadId(mContext, mAddress);
                    String[] dest = TextUtils.split(mAddress, ";");
                    SmsMessageSender sender = new SmsMessageSender(mContext,
                            dest, mBody, threadId);
                    if (!sender.sendMessage(threadId)) {
                        Log.d(mTag, " send SMS message,sender false threadId="
                                + threadId);
                        result = false;
                    } else {
                        result = true;
                    }
                }
            } catch (Exception e) {
                // Exceptions from any path are logged, and result keeps whatever it held when the
                // throw happened.
                Log.e(mTag, e.toString());
            }
        }
        return result;
    }
}
