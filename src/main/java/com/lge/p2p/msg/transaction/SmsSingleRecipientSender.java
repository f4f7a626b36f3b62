/*
 * Sends a text message as SMS, splitting it into parts with SmsManager.divideMessage before
 * sending. The instance path moves an already stored message (mUri) to the outbox, then sends it;
 * only the last part's sent broadcast carries the SendNextMsg extra for MsgReceiver_phone. The
 * static entry points pick a SIM subscription or slot and all reach sendMessagePriv, whose sent
 * broadcast goes to MsgReceiver_phone2. On an LGE-manufactured device with multi-SIM enabled that
 * path sends through LGMSimSmsManager on the chosen slot, and otherwise through the default
 * SmsManager. The LG multi-SIM manager is looked up by reflection once at class load and shared
 * through static Method fields; when that lookup failed, the helpers report multi-SIM as disabled
 * and use slot 0.
 */
package com.lge.p2p.msg.transaction;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Log;

import com.lge.p2p.msg.config.P2PConfig;
import com.lge.p2p.msg.mms.MmsException;
import com.lge.telephony.msim.LGMSimSmsManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Sends an SMS message to a single recipient.
 */
public class SmsSingleRecipientSender extends SmsMessageSender {
    /**
     * Read only by the log line in sendMessage; the delivery intents sent there are all null.
     */
    private final boolean mRequestDeliveryReport;
    
    /**
     * Normalised by PhoneNumberUtils.stripSeparators in sendMessage before it is used as the SMS
     * destination.
     */
    private String mDest;
    /**
     * Content URI of the stored message: it is moved to the outbox and also set as the data of
     * every sent intent.
     */
    private Uri mUri;
    private static final String TAG = "P2P_SmsSingleRecipientSender";
    
    private String mMessageText;
    private Context mContext;
    /**
     * The superclass gets null for its destinations; the single destination lives only in mDest.
     * The static send methods use none of these fields.
     */
    public SmsSingleRecipientSender(
            Context context, 
            String dest, 
            String msgText,
            long threadId, 
            boolean requestDeliveryReport, 
            Uri uri) {
        super(context, null, msgText, threadId);
        mRequestDeliveryReport = requestDeliveryReport;
        mDest = dest;
        mUri = uri;
        mMessageText = msgText;
        mContext = context;
        
    }
    
    //for LGMSimTelephonyManager
    private static Class<?> sSimManager = null;
    /**
     * Each field stays null when the LG class or method is missing, so every reflective helper
     * checks for null before invoking.
     */
    private static Method sMethodGetDefaultLgMSimTelephonyManager = null;
    private static Method sMethodIsMultiSimEnabled = null;
    private static Method sMethodGetDefaultSubscription = null;

    // Look up the LG multi-SIM telephony manager by reflection; it only exists on some devices.
    static {
        // Only the lookup exceptions are caught; on a partial failure the methods found before the
        // error stay set and the rest stay null.
        try{
            sSimManager = Class.forName("com.lge.telephony.msim.LGMSimTelephonyManager");
            sMethodGetDefaultLgMSimTelephonyManager = sSimManager.getDeclaredMethod("getDefault");
            sMethodIsMultiSimEnabled = sSimManager.getDeclaredMethod("isMultiSimEnabled");
            sMethodGetDefaultSubscription = sSimManager.getDeclaredMethod("getDefaultSubscription");
        }catch (ClassNotFoundException e){
            Log.d(TAG, "(LGMSimTelephonyManager)ClassNotFoundException", e);
        }catch (NoSuchMethodException e){
            Log.d(TAG, "(LGMSimTelephonyManager)NoSuchMethodException", e);
        }catch (IllegalArgumentException e){
            Log.d(TAG, "(LGMSimTelephonyManager)IllegalArgumentException", e);
        }
        }
    
    /**
     * Picks the LG default subscription only on an LGE device with multi-SIM enabled; in every
     * other case it sends on subscription 0.
     */
    public static boolean kikat_sendMessage(Context context, String mMessageText, String mDest) throws MmsException {

        boolean retVal = false;
        if (check_lg_phone_version() && MultiSim_enable()) {
            Log.v(TAG, "[kikat_sendMessage]use active subscription");
            retVal = kikat_sendMessage(context, mMessageText, mDest, getActiveSubscriptionKitkat());
        } else {
            Log.v(TAG, "[kikat_sendMessage]not supports SIM manager");
            retVal = kikat_sendMessage(context, mMessageText, mDest, 0);
        }
        return retVal;
    }
    
    /**
     * Retries exactly once: an IllegalStateException from the first attempt causes a 1000 ms pause
     * and a second attempt, whose IllegalStateException propagates to the caller.
     */
    public static boolean kikat_sendMessage(Context context, String mMessageText, String mDest, int subscription) throws MmsException {
        boolean retVal = false;
        try {
            Log.v(TAG, "[kikat_sendMessage]1");
            retVal = kitkat_sendMessagePriv(context, mMessageText, mDest, subscription);
        } catch (IllegalStateException e) {
            SystemClock.sleep(1000);
            Log.v(TAG, "[kikat_sendMessage]2");
            retVal = kitkat_sendMessagePriv(context, mMessageText, mDest, subscription);
        }
        return retVal;
    }
    
    /**
     * Same selection as kikat_sendMessage, but the slot comes from the platform
     * SubscriptionManager instead of the LG telephony manager.
     */
    public static boolean sendMessageLolliPop(Context context, String mMessageText, String mDest) throws MmsException {
        boolean retVal = false;
        if (check_lg_phone_version() && MultiSim_enable()) { 
            Log.v(TAG, "[sendMessageLolliPop]use active subscription");
            retVal = sendMessageLolliPop(context, mMessageText, mDest, getActiveSubscriptionLolliPop());
        } else {
            Log.v(TAG, "[sendMessageLolliPop]not supports SIM manager");
            retVal = sendMessageLolliPop(context, mMessageText, mDest, 0);
        }
        return retVal;
    }
    
    /**
     * Same single retry after one second as the KitKat variant; a second IllegalStateException
     * reaches the caller.
     */
    public static boolean sendMessageLolliPop(Context context, String mMessageText, String mDest, int slotId) throws MmsException {
        boolean retVal = false;
        try {
            Log.v(TAG, "[sendMessageLolliPop]1");
            retVal = sendMessagePriv(context, mMessageText, mDest, slotId);
          
        } catch (IllegalStateException e) {
            SystemClock.sleep(1000);
            Log.v(TAG, "[sendMessageLolliPop]2");
            retVal = sendMessagePriv(context, mMessageText, mDest, slotId);
        }
        return retVal;
    }
 
    /**
     * Returns false on every path that completes normally; failures are reported only through
     * exceptions. A SecurityException becomes an MmsException, an IllegalStateException is
     * rethrown unchanged so the callers can retry, and any other exception becomes an
     * MmsException.
     */
    private static boolean sendMessagePriv(Context context, String mMessageText, String mDest, int simNumber) throws MmsException {
        Log.v(TAG, "[sendMessagePrivLolliPop]sendMessage");
        
        // Only null is rejected here; an empty text is passed on to divideMessage.
        if (mMessageText == null)
            throw new MmsException("Null message body or have multiple destinations.");
            
        final String DELIVERED = "SMS_DELIVERED";
        
        // Request code 0 and no flags, so repeated sends reuse the matching existing broadcast
        // PendingIntent if one is already registered.
        Intent smsSentIntent = new Intent("com.lge.p2p.message.transaction.MESSAGE_SENT_KIKAT", null, context, MsgReceiver_phone2.class);
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, 0, smsSentIntent, 0);
        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);
        
        try {
            SmsManager sms = SmsManager.getDefault();
            ArrayList<String> messages = sms.divideMessage(mMessageText);
            ArrayList<PendingIntent> sentPendingQuntra = new ArrayList<PendingIntent>();
            ArrayList<PendingIntent> deliveryIntentQuntra = new ArrayList<PendingIntent>();
    
            Log.d(TAG, "message: " + mMessageText);
            Log.d(TAG, "length(): " + mMessageText.length());
            Log.d(TAG, "size(): " + messages.size());
            // The same sent and delivered PendingIntent objects are added once per part, so the
            // lists match the part count; a text split into 3 parts gives two lists of 3 identical
            // entries.
            for (int i = 0; i < messages.size(); i++) {
                Log.d(TAG, i + ": " + messages.get(i).length());
                sentPendingQuntra.add(sentPendingIntent);
                deliveryIntentQuntra.add(deliveredPendingIntent);
            }
            
            // The device checks run again here, so a slot passed in on a non-LG or single-SIM
            // device is ignored and the default SmsManager is used.
            if(check_lg_phone_version() && MultiSim_enable()){
                sendMultipartTextMessage_msim(mDest, null, messages, sentPendingQuntra, deliveryIntentQuntra, simNumber);
            }else{
                sms.sendMultipartTextMessage(mDest, null, messages, sentPendingQuntra, deliveryIntentQuntra);
            }
        } catch(SecurityException exception) {
            Log.e(TAG, "[sendMessagePriv]" + exception.getMessage());
            throw new MmsException(exception);
            
        } catch(IllegalStateException ex){
            Log.e(TAG, "[sendMessagePrivLolliPop]caught", ex);
            throw ex;
        } catch (Exception ex) {
            Log.e(TAG, "[sendMessagePrivLolliPop]SmsMessageSender.sendMessage: caught", ex);
            throw new MmsException("[sendMessagePrivLolliPop]SmsMessageSender.sendMessage: caught " + ex +
                    " from MSimSmsManager.sendTextMessage()");
        }
        return false;
    }
    
    private static boolean kitkat_sendMessagePriv(Context context, String mMessageText, String mDest, int subscription) throws MmsException {
        return sendMessagePriv(context, mMessageText, mDest, subscription);
    }
    
    /**
     * Calls getDefault reflectively (the receiver argument is ignored for a static method) and
     * then isMultiSimEnabled on the returned manager. Any failure, including a
     * NoClassDefFoundError, is logged and yields false.
     */
    private static boolean MultiSim_enable(){
        boolean result = false;
        
        if(sMethodGetDefaultLgMSimTelephonyManager != null && sMethodIsMultiSimEnabled != null){

            try {
                result = ((Boolean)sMethodIsMultiSimEnabled.invoke(sMethodGetDefaultLgMSimTelephonyManager.invoke(sSimManager))).booleanValue();

            } catch (IllegalAccessException e) {
                Log.d(TAG, "IllegalAccessException", e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException", e);
            } catch (InvocationTargetException e) {
                Log.d(TAG, "InvocationTargetException", e);
            }catch (NoClassDefFoundError e){
            	Log.d(TAG, "NoClassDefFoundError: MultiSIM isn't exist in phone");
            	
            }catch (Exception e){
            	Log.d(TAG, "MultiSIM isn't exist in phone");
            }
            
        }
        return result;
    }
    
    /**
     * Matches by substring and is case-sensitive, so a manufacturer string such as "LGE" passes
     * while "lge" does not.
     */
    private static boolean check_lg_phone_version(){
    	
        if(Build.MANUFACTURER.contains("LGE")){
            Log.e(TAG,"LG phone");
            return true;
        } else {
            Log.e(TAG, "NOT LG phone");
            return false;
        }
    }
    
    /**
     * If LGMSimSmsManager.getDefault returns null, nothing is sent and no error is raised, so the
     * caller still returns normally.
     */
    private static void sendMultipartTextMessage_msim(String destinationAddress, String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents,int simNumber){
        LGMSimSmsManager mSimSmsManager = LGMSimSmsManager.getDefault();
        if(null != mSimSmsManager){
            mSimSmsManager.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents, simNumber);
        }
    }
    
    /**
     * Returns the LG manager's default subscription, or 0 when the methods are missing or the
     * reflective call fails.
     */
    private static int getActiveSubscriptionKitkat(){
        int retVal = 0;
        if(sMethodGetDefaultLgMSimTelephonyManager != null && sMethodGetDefaultSubscription != null){
            try {
                retVal = ((Integer)sMethodGetDefaultSubscription.invoke(sMethodGetDefaultLgMSimTelephonyManager.invoke(sSimManager))).intValue();
            } catch (IllegalAccessException e) {
                Log.d(TAG, "IllegalAccessException", e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException", e);
            } catch (InvocationTargetException e) {
                Log.d(TAG, "InvocationTargetException", e);
            }
        }else{
            Log.e(TAG, "null exception: " + sMethodGetDefaultLgMSimTelephonyManager + sMethodGetDefaultSubscription);
        }
        Log.d(TAG, "[getActiveSubscriptionKitkat]subscription=" + retVal);
        return retVal;
    }
    
    /**
     * Tries the long sub id form first and falls back to the int form only when the long attempt
     * yields MAX_VALUE.
     */
    private static int getActiveSubscriptionLolliPop(){
        // Integer.MAX_VALUE means no slot was found; it is replaced by slot 0 before it is
        // returned.
        int retVal = Integer.MAX_VALUE;
        Class< ? > SubscriptionManager = null;
        Method getSlotId = null;
        Method getDefaultSubId = null;

        try {
            // getSlotId is looked up with a primitive int parameter; both variants below pass the
            // sub id to that same Method.
            SubscriptionManager = Class.forName("android.telephony.SubscriptionManager");
            getSlotId = SubscriptionManager.getDeclaredMethod("getSlotId", Integer.TYPE);
            getDefaultSubId = SubscriptionManager.getDeclaredMethod("getDefaultSubId");
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "ClassNotFoundException", e);
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "NoSuchMethodException", e);
        }
        // All three lookups must succeed; otherwise no slot is queried and the result falls to 0
        // below.
        if (SubscriptionManager != null && getSlotId != null && getDefaultSubId != null) {
            retVal = getActiveSubscriptionLolliPopWithLongSubId(SubscriptionManager, getSlotId, getDefaultSubId);
            if (retVal != Integer.MAX_VALUE) {
                Log.d(TAG, "[getActiveSubscriptionLolliPop]found a long subId");
                Log.d(TAG, "[getActiveSubscriptionLolliPop]slotId=" + retVal);
            }
            else {
                retVal = getActiveSubscriptionLolliPopWithIntSubId(SubscriptionManager, getSlotId, getDefaultSubId);
                Log.d(TAG, "[getActiveSubscriptionLolliPop]slotId=" + retVal);
            }
        }
        else {
            Log.d(TAG, "[getActiveSubscriptionLolliPop]subscriptionManager " + (SubscriptionManager == null) + (getSlotId == null) + (getDefaultSubId == null));
        }
        // Maps the not-found marker to slot 0, so the caller always gets a usable slot index,
        // never MAX_VALUE.
        if (retVal == Integer.MAX_VALUE) retVal = 0;
        return retVal;
    }
    
    /**
     * Used after the long form failed. It returns MAX_VALUE when a caught reflective error occurs.
     */
    private static int getActiveSubscriptionLolliPopWithIntSubId(Class<?> SubscriptionManager, Method getSlotId, Method getDefaultSubId) {
        int retVal = Integer.MAX_VALUE;
        try {
            // The default sub id is read as an Integer, for platforms whose sub ids are int.
            int subId = ((Integer)getDefaultSubId.invoke(SubscriptionManager)).intValue();
            retVal = ((Integer)getSlotId.invoke(SubscriptionManager, new Object[] { subId })).intValue();
        } catch (IllegalAccessException e) {
            Log.d(TAG, "IllegalAccessException", e);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException", e);
        } catch (InvocationTargetException e) {
            Log.d(TAG, "InvocationTargetException", e);
        }
        return retVal;
    }
    
    /**
     * For platforms whose default sub id is a long. A ClassCastException from the Long cast, for
     * example when an Integer comes back, is caught and leaves MAX_VALUE so the caller tries the
     * int form.
     */
    private static int getActiveSubscriptionLolliPopWithLongSubId(Class<?> SubscriptionManager, Method getSlotId, Method getDefaultSubId) {
        int retVal = Integer.MAX_VALUE;
        try {
            long subId = ((Long)getDefaultSubId.invoke(SubscriptionManager)).longValue();
            retVal = ((Integer)getSlotId.invoke(SubscriptionManager, new Object[] { subId })).intValue();
        } catch (ClassCastException e) {
            Log.d(TAG, "ClassCastException", e);
        } catch (IllegalAccessException e) {
            Log.d(TAG, "IllegalAccessException", e);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException", e);
        } catch (InvocationTargetException e) {
            Log.d(TAG, "InvocationTargetException", e);
        }
        return retVal;
    } 
    
    /**
     * Moves the message to the outbox and sends it to the single destination.
     */
    public boolean sendMessage() throws MmsException {
        // Order matters: the text is checked and split first, then the stored message is moved to
        // the outbox, and only then is anything handed to SmsManager. A failure before the move
        // leaves the stored message where it was.
        Log.v(TAG, "[sendMessage]sendMessage");
        if (mMessageText == null) {
            // Don't try to send an empty message, and destination should be just
            // one.
            throw new MmsException("Null message body or have multiple destinations.");
        }
        SmsManager smsManager = SmsManager.getDefault();
        
        ArrayList<String> messageText = smsManager.divideMessage(mMessageText);
        
        // Separators are stripped after splitting; the text parts do not depend on the
        // destination.
        mDest = PhoneNumberUtils.stripSeparators(mDest);
        int msgCount = messageText.size();
        // divideMessage can return no parts, for example for an empty text, so this guards the
        // last-part logic below, which needs at least one part.
        if (msgCount == 0) {
            // Don't try to send an empty message.
            throw new MmsException("SmsMessageSender.sendMessage: divideMessage returned " +
                    "empty messages. Original message is \"" + mMessageText + "\"");
        }
        
        // Move the message to the outbox before sending
        boolean moveFlg = Telephony.Sms.moveMessageToFolder(mContext, mUri, Telephony.Sms.MESSAGE_TYPE_OUTBOX, 0);
        // Sending stops here if the move fails, so nothing is sent for a message that is not in
        // the outbox.
        if (!moveFlg) {
            throw new MmsException("SmsMessageSender.sendMessage: couldn't move message " +
                    "to outbox: " + mUri);
        }
        
        if (P2PConfig.getSupportPrivateInfoLogging())
            Log.v(TAG, "sendMessage mDest: " + "... "
                    + "mRequestDeliveryReport: " + mRequestDeliveryReport +
                    " SMSC: " + mServiceCenter);
        else
            Log.v(TAG, "sendMessage mDest: " + mDest
                    + " mRequestDeliveryReport: " + mRequestDeliveryReport +
                    " SMSC: " + mServiceCenter);
        
        // Both lists are pre-sized to msgCount; SmsManager expects one entry per part when it uses
        // them.
        ArrayList<PendingIntent> deliveryIntents =  new ArrayList<PendingIntent>(msgCount);
        ArrayList<PendingIntent> sentIntents =  new ArrayList<PendingIntent>(msgCount);
        
        // The sent intent of the last part asks the receiver to send the next message
        Intent sendIntent = null;
        // For 3 parts, parts 0 and 1 get request code 0 and no extra, and part 2 gets request code
        // 1 plus SendNextMsg=true. The earlier parts share one PendingIntent because their intents
        // and request code match.
        for (int i = 0; i < msgCount; i++) {
            deliveryIntents.add(null);    
            sendIntent = new Intent("com.lge.p2p.message.transaction.MESSAGE_SENT",
                    mUri, mContext, MsgReceiver_phone.class); 
            int requestCode =  0;
            if ( i == msgCount -1 )
            {
                // Intent extras don't count when PendingIntents are matched, so without a
                // different request code the last part would reuse the earlier PendingIntent and
                // lose the SendNextMsg extra.
                requestCode = 1;
                sendIntent.putExtra("SendNextMsg", true);
            }
            Log.v(TAG, "sendMessage sendIntent: " + sendIntent);
            sentIntents.add(PendingIntent.getBroadcast(mContext, requestCode, sendIntent, 0));
        }
        
        try {
            // Any exception from the send, unchecked ones included, is wrapped in an MmsException;
            // the message has already been moved to the outbox by then.
            smsManager.sendMultipartTextMessage(
                    mDest, mServiceCenter, messageText, sentIntents, deliveryIntents);
        } catch (Exception ex) {
            Log.e(TAG, "SmsMessageSender.sendMessage: caught", ex);
            throw new MmsException("SmsMessageSender.sendMessage: caught " + ex +
                    " from MSimSmsManager.sendTextMessage()");
        }
        // Returns false even after a successful hand-off to SmsManager; the outcome is reported
        // through the sent broadcasts.
        return false;
    }
}
