/*
 * Static helpers that the call feature uses in both its phone and tablet roles. They cover debug
 * logging, device role detection, building and sending intents to the paired peer device, reading
 * and writing rows of the call settings provider, audio mode and routing, and number formatting
 * for display, speech and logs. They also cover SIM slot lookup across API levels and reflective
 * permission checks. Several static fields hold process-wide state: the floating view service, the
 * recording flag, the cached connection state, the cached audio mode and the single connection
 * observer. The observer reads the connection property on each change and either records a new
 * connection or calls disconnectBT, while setAudioMode keeps its cached mode consistent under a
 * class lock.
 */
package com.lge.p2pclients.call.utils;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.CountryDetector;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EdgeEffect;

import com.lge.p2pclients.call.P2PCallFloatingViewService;
import com.lge.p2pclients.call.P2PCallService;
import com.lge.p2pclients.call.P2PCallerInfo;
import com.lge.p2pclients.call.R;
import com.lge.p2pclients.call.action.PhoneSideAction;
import com.lge.p2pclients.call.action.TabletSideAction;
import com.lge.p2pclients.call.db.P2PCallSettingsProvider;
import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class P2PCallUtils {

    private static final String TAG = "P2PCallUtils";

    /**
     * Compile-time constant that gates all five log wrappers below; while it is true each wrapper
     * forwards to android.util.Log, and setting it false silences every trace logged through them
     * in this class.
     */
    public static final boolean DBG = true;

    private static final String LOCAL_PATH = "/local/qpair/";
    private static final String PEER_PATH = "/peer/qpair/";

    /**
     * Process-wide reference read and written only through the accessor pair below; it is null
     * until setP2PCallFloatingViewService runs and then holds whichever instance was stored last.
     */
    private static P2PCallFloatingViewService mP2pCallFloatingView = null;

    /**
     * The connection observer currently registered; non-null means registerP2PConnectionObserver
     * has run with no later successful unregister, and the register method checks it so a second
     * observer is never stacked on the first.
     */
    private static ContentObserver sContentObserver = null;
    /**
     * Recording flag shared by the whole process through setRecordingStatus and
     * getRecordingStatus; it starts false.
     */
    private static boolean now_recording = false;
    /**
     * Last connection state seen by the observer or stored through setP2PCallConnectionState; the
     * observer compares a fresh reading against it to detect a false-to-true change.
     */
    private static boolean sP2pConnectionState = false;
    /**
     * Audio mode this class last applied in setAudioMode, kept next to the system mode so a
     * request is skipped when either already matches; read and written only under the class lock
     * there.
     */
    private static int sAudioMode = AudioManager.MODE_NORMAL;

    public static void logd(String tag, String msg) {
        if (DBG) {
            Log.d(tag, msg);
        }
    }

    public static void logw(String tag, String msg) {
        if (DBG) {
            Log.w(tag, msg);
        }
    }

    public static void logi(String tag, String msg) {
        if (DBG) {
            Log.i(tag, msg);
        }
    }

    public static void loge(String tag, String msg) {
        if (DBG) {
            Log.e(tag, msg);
        }
    }

    public static void logv(String tag, String msg) {
        if (DBG) {
            Log.v(tag, msg);
        }
    }

    /**
     * Treats the device as a tablet when the build characteristics property equals tablet ignoring
     * case, when no telephony service exists, or when the radio reports PHONE_TYPE_NONE; a phone
     * build with a GSM radio returns false, while a phone build without a radio returns true.
     */
    public static boolean getIsTablet(Context c) {
        boolean tablet = "tablet".equalsIgnoreCase(SystemProperties.get("ro.build.characteristics",
                "phone"));
        if (tablet) {
            return true;
        }

        TelephonyManager telephonyManager = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);

        // A missing telephony service counts as a device with no phone radio, so the tablet role
        // is chosen.
        if (telephonyManager == null) {
            return true;
        }

        if (TelephonyManager.PHONE_TYPE_NONE == telephonyManager
                .getPhoneType()) {
            return true;
        }
        return false;
    }

    /**
     * Null stays null; otherwise stripSeparators keeps only dialable characters, so 010-1234-5678
     * becomes 01012345678.
     */
    public static String removeHyphen(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        return PhoneNumberUtils.stripSeparators(phoneNumber);
    }

    public static void setP2PCallFloatingViewService(P2PCallFloatingViewService p2pCallFloatingView) {
        mP2pCallFloatingView = p2pCallFloatingView;
    }

    public static P2PCallFloatingViewService getP2PCallFloatingViewService() {
        return mP2pCallFloatingView;
    }

    public static P2PCallerInfo getCallerInfo(Context context, String phoneNum) {
        return P2PCallerInfo.getP2PCallerInfoWithPhoneNumber(context, phoneNum);
    }

    /**
     * Gets the instance of IPeerIntent with starting P2PCallService on remote
     * service of P2P Call.
     *
     * @param service peer context
     * @return IPeerIntent peerIntent
     */
    public static IPeerIntent getPeerIntent(IPeerContext service) {
        // Remains null when service is null or newPeerIntent throws RemoteException, so callers
        // must check it before handing it to sendPeerIntent.
        IPeerIntent iPeerIntent = null;
        if (service == null) {
            logd(TAG, "[getPeerIntent] service is null");
        } else {
            try {
                iPeerIntent = service.newPeerIntent();
                // Names the P2PCallService class inside the peer package given here, so the same
                // service class is started on the remote device.
                iPeerIntent.setClassName("com.lge.p2p",
                        "com.lge.p2pclients.call.P2PCallService");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return iPeerIntent;
    }

    /**
     * Send peer intent to start P2PCallService on remote P2P service of P2P
     * Call.
     *
     * @param service    peer context
     * @param peerIntent peer intent
     */
    public static void sendPeerIntent(IPeerContext service, IPeerIntent peerIntent) {
        // With a non-null service, peerIntent must not be null because setPackage is called on it
        // directly; a RemoteException from the peer link is printed and swallowed, so the caller
        // gets no sign of failure.
        if (service == null) {
            logd(TAG, "[sendPeerIntent] service is null");
        } else {
            try {
                peerIntent.setPackage("com.lge.p2p");
                service.startServiceOnPeer(peerIntent, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the instance of IPeerIntent with starting P2P Messages on remote
     * service of P2P Call.
     *
     * @param service peer context
     * @return IPeerIntent peerIntent
     */
    public static IPeerIntent getSMSPeerIntent(IPeerContext service) {
        IPeerIntent iPeerIntent = null;
        if (service == null) {
            logd(TAG, "[getSMSPeerIntent] service is null");
        } else {
            try {
                // Unlike getPeerIntent, no class or package is set here; sendSMSPeerIntent later
                // broadcasts the intent on the peer, so its target is whatever the caller adds.
                iPeerIntent = service.newPeerIntent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return iPeerIntent;
    }

    /**
     * Send peer intent to start P2P Messages on remote P2P service of P2P Call.
     *
     * @param service    peer context
     * @param peerIntent peer intent
     */
    public static void sendSMSPeerIntent(IPeerContext service, IPeerIntent peerIntent) {
        if (service == null) {
            logd(TAG, "[sendSMSPeerIntent] service is null");
        } else {
            try {
                // Delivered as a broadcast on the peer, whereas sendPeerIntent starts a service
                // there; a RemoteException is printed and swallowed.
                service.sendBroadcastOnPeer(peerIntent, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Query value_int using key id into user settings database of P2P Call.
     *
     * @param key id
     * @return value_int
     */
    public static int queryCallSettingValueByKey(Context context, String key) {
        // Returned when the cursor is null, the key has no row, more than one row matches, or
        // reading the row throws.
        int value = -1;
        // Builds the selection by concatenation with no selection arguments; for key ring_volume
        // the provider receives name='ring_volume'.
        String selection = new StringBuilder("name").append("=").append("'")
                .append(key).append("'").toString();
        Cursor c = context.getContentResolver().query(P2PCallSettingsProvider.CONTENT_URI,
                P2PCallSettingsProvider.P2PCALLSETTINGS_PROJECTION,
                selection,
                null,
                null);

        if (c != null) {
            try {
                // Requires exactly one matching row and reads the integer at column index 3 of the
                // provider projection; only errors raised while reading the cursor are caught
                // here, the query call itself runs outside the try.
                if (c.moveToFirst() && c.getCount() == 1)
                    value = c.getInt(3);
            } catch (Exception e) {
                loge(TAG, e.getMessage());
            } finally {
                // Closing in finally releases the cursor even when getInt throws.
                c.close();
            }
        }
        logd(TAG, "queryCallSettingValueByKey() : key is " + key);
        logd(TAG, "queryCallSettingValueByKey() : return value is " + value);

        return value;
    }

    /**
     * Query value_str using key id into user settings database of P2P Call.
     *
     * @param key id
     * @return value_str
     */
    public static String queryCallSettingStringValueByKey(Context context, String key) {
        // Null when the query throws SQLiteException, returns no cursor, or does not find exactly
        // one row.
        String value = null;
        String selection = new StringBuilder("name").append("=").append("'")
                .append(key).append("'").toString();

        Cursor c = null;
        try {
            c = context.getContentResolver().query(P2PCallSettingsProvider.CONTENT_URI,
                    P2PCallSettingsProvider.P2PCALLSETTINGS_PROJECTION,
                    selection,
                    null,
                    null);
            // Same single-row rule as the integer variant but reads the string at column index 2;
            // here the query itself sits inside the try, so a SQLiteException from the provider
            // yields null.
            if (c != null && c.moveToFirst() && c.getCount() == 1) {
                value = c.getString(2);
            }
            logd(TAG, "queryCallSettingStringValueByKey() : return value is " + value);
        } catch (SQLiteException e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return value;
    }

    /**
     * Update  value_str and value_int by key id into user settings
     * database of P2P Call.
     *
     * @param context
     * @param value_str
     * @param value_int
     * @param key id
     */
    public static void updateCallSettingByKey(Context context, String value_str,
            int value_int, String key) {
        logd(TAG, "updateCallSettingByKey() : value_str is " + value_str + ", value_int is " + value_int);
        String selection = new StringBuilder("name").append("=")
                .append("'").append(key).append("'").toString();
        ContentValues cv = new ContentValues();
        // A null value_str is stored as an empty string, so a later
        // queryCallSettingStringValueByKey returns empty text rather than null for this key.
        cv.put("value_str", value_str == null ? "" : value_str);
        cv.put("value_int", value_int);
        try {
            // Changes only rows whose name equals key; a SQLiteException is ignored, so the caller
            // cannot tell whether the write landed.
            context.getContentResolver().update(P2PCallSettingsProvider.CONTENT_URI,
                    cv, selection, null);
        } catch (SQLiteException e) {
        }
    }

    /**
     * Checks P2P Call db is initial complete or not.
     *
     * @return boolean true or false
     */
    public static boolean isCompleteQPairInitial(Context context) {
        boolean retValue = false;
        // initial is always treated as completed

        logd(TAG, "isCompleteQPairInitial() : return value is " + retValue);

        return true;
    }
    /**
     * Gets value of P2P Call is recording or not.
     *
     * @return boolean true or false
     */
    public static boolean getRecordingStatus() {
        return now_recording;
    }

    /**
     * Sets value of P2P Call is recording or not.
     *
     * @param bSet
     */
    public static void setRecordingStatus(boolean bSet) {
        now_recording = bSet;
    }

    /**
     * Hangup AT command on P2P Call.
     *
     * @param context
     */
    public static void endVTCall(Context context) {
        // Broadcasts the +CHUP command string in the HDVT_ATCOMMAND extra and returns at once;
        // whichever receiver handles the action performs the hangup.
        Intent i = new Intent("com.lge.vt.SEND_ATCOMMAND_TO_HDVT");
        i.putExtra("HDVT_ATCOMMAND", "+CHUP");
        context.sendBroadcast(i);
    }

    /**
     * Returns false for null, empty, or any listed placeholder compared ignoring case, and true
     * otherwise; private and N give false, while 0101234 or Unknown Caller give true because only
     * exact matches are rejected.
     */
    public static boolean checkPhoneNumberCases(String n) {
        return !(TextUtils.isEmpty(n) || n.equalsIgnoreCase("PRIVATE") ||
                n.equalsIgnoreCase("P") || n.equalsIgnoreCase("RESTRICTED") ||
                n.equalsIgnoreCase("PRIVATE NUMBER") || n.equalsIgnoreCase("RES") ||
                n.equalsIgnoreCase("UNAVAILABLE") || n.equalsIgnoreCase("UNKNOWN") ||
                n.equalsIgnoreCase("UNA") || n.equalsIgnoreCase("U") ||
                n.equalsIgnoreCase("anonymous") || n.equalsIgnoreCase("N"));
    }

    /**
     * Sends intent for hiding P2P floating popup.
     *
     * @param cnt
     */
    public static void hidePopup(Context cnt) {
        // Fire-and-forget broadcast; the receiver registered for this action carries out the
        // hiding.
        Intent intent = new Intent("com.lge.p2pclients.call.hide_popup");
        cnt.sendBroadcast(intent);
    }

    /**
     * Sends intent for dismissing P2P floating popup.
     *
     * @param context
     */
    public static void dismissPopup(Context context) {
        logd(TAG, "dismissPopup");
        Intent intent = new Intent("com.lge.p2pclients.call.dismiss_popup");
        context.sendBroadcast(intent);
    }

    /**
     * Sends intent for displaying P2P floating popup.
     *
     * @param context
     */
    public static void displayPopup(Context context) {
        Intent intent = new Intent("com.lge.p2pclients.call.display_popup");
        context.sendBroadcast(intent);
    }

    /**
     * Sets enable P2P Call setting menu.
     *
     * @param context
     * @param isEnable
     */
    public static void setEnableSettingMenu(Context context, boolean isEnable){
        Intent intent = new Intent("com.lge.p2p.ENABLE_SETTINGMENU");
        // The flag travels under this exact extra key spelling, so receivers must read the same
        // key.
        intent.putExtra("com.lge.p2p.EXTRA_ISEANABLED", isEnable);
        logd(TAG, "setEnableSettingMenu : " + isEnable);
        context.sendBroadcast(intent);
    }

    /**
     * Checks device is operator is VZW or not.
     * @return boolean true or false
     */
    public static boolean isOperatorVZW() {
        // Exact, case-sensitive match on the target operator property; an unset property reads as
        // NA and gives false. The two popup position helpers use this to pick their
        // operator-specific offsets.
        String operatorName = SystemProperties.get("ro.build.target_operator", "NA");
        logd(TAG, "Operator Name : " + operatorName);
        return "VZW".equals(operatorName);
    }

    /**
     * Register ContentProviderObserver to watch connection state.
     *
     * @param context
     */
    public static void registerP2PConnectionObserver(Context context) {
        logd(TAG, "registerP2PConnectionObserve");
        // Removes any existing observer first, so repeated calls leave one observer registered
        // instead of stacking duplicates.
        if (sContentObserver != null) {
            logd(TAG, "already register observer");
            unregisterP2PConnectionObserver(context);
        }

        final Uri QPAIR_CONNECTION_URI = Uri
                .parse("content://com.lge.qpair.property/local/qpair/is_connected");
        ContentResolver cr = context.getContentResolver();
        // The Handler binds to the calling thread's Looper, so onChange runs on that thread and
        // the caller must be on a thread that has a Looper.
        sContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // The state is read fresh from P2PCallDevUtils because the change notification
                // carries only the selfChange flag, not the new value.
                boolean state = P2PCallDevUtils.getIsP2PConnectionState();
                logd(TAG, "[Observer]onChange");
                logd(TAG, "connection : " + state + "prev state : "
                        + sP2pConnectionState);

                // A false-to-true change is recorded; every notification that reads false calls
                // disconnectBT, even when the previous state was already false. Example: previous
                // false and state true stores true, previous true and state false calls
                // disconnectBT and stores false.
                if (state && (state != sP2pConnectionState)) {
                    P2PCallUtils.setP2PCallConnectionState(state);
                } else if (!state) {
                    disconnectBT();
                }
                sP2pConnectionState = state;
            }
        };
        // notifyForDescendants is true, so changes to URIs below is_connected also trigger
        // onChange.
        cr.registerContentObserver(QPAIR_CONNECTION_URI, true, sContentObserver);
    }

    private static void connectBT() {
        if (P2PCallUtils.getIsTablet(P2PCallService.getInstance())) {
            TabletSideAction.getInstance().connectBT();
        }
    }

    /**
     * Picks the tablet or phone side from the role of the running P2PCallService; that instance
     * must exist, since it is used as the Context for getIsTablet.
     */
    private static void disconnectBT() {
        if (P2PCallUtils.getIsTablet(P2PCallService.getInstance())) {
            TabletSideAction.getInstance().disconnectBT();
        } else {
            PhoneSideAction.getInstance().disconnectBT();
        }
    }

    /**
     * Unregister ContentProviderObserver watching connection state.
     *
     * @param context
     */
    public static void unregisterP2PConnectionObserver(Context context) {
        // Does nothing when no observer is registered; with a null context it also returns early,
        // leaving the observer registered and the field set, so a later call with a valid context
        // can still remove it.
        if (sContentObserver == null) {
            logd(TAG, "already unregisted Observer");
            return;
        }
        if (context == null) {
            logd(TAG, "[unregisterP2PConnectionObserver] context is null");
            return;
        }
        ContentResolver cr = context.getContentResolver();
        cr.unregisterContentObserver(sContentObserver);
        sContentObserver = null;
    }

    /**
     * Sets state of P2P Connection state.
     *
     * @param state
     */
    public static void setP2PCallConnectionState(boolean state) {
        sP2pConnectionState = state;
    }

    /**
     * Gets state of P2P Connection state.
     *
     * @return boolean true or false
     */
    public static boolean getP2PCallConnectionState() {
        return sP2pConnectionState;
    }

    /**
     * Checks QPair meets to P2P Call requirement or not.
     *
     * @param isLocal
     * @return boolean true or false
     */
    public static boolean isSupportQPair20(Context context, boolean isLocal) {
        boolean retValue = false;

        // All four capability checks must pass; the && chain stops at the first false, so later
        // queries are not made. isLocal chooses whether this device or the peer is examined.
        if (P2PCallDevUtils.isSupportHFPClient(context, isLocal)
                && P2PCallDevUtils.isQPair20Version(context, isLocal)
                && P2PCallDevUtils.queryCallNotificationEnable(context, isLocal)
                && P2PCallDevUtils.queryUseAnswerEnable(context, isLocal)) {
            retValue = true;
        }

        logd(TAG, "isSupportQPair20 : " + retValue);

        return retValue;
    }

    /**
     * Gets initial position of X for P2P VolumePanel.
     *
     * @param context
     * @return float retValue            position X
     */
    public static float getInitPositionX(Context context) {
        float retValue = 0;

        // The offset comes from a numeric string resource that is trimmed and parsed; a value that
        // is not a float makes Float.valueOf throw NumberFormatException, while " 24.5 " gives
        // 24.5f.
        if (isOperatorVZW())
            retValue = Float.valueOf(context.getResources().getString(R.string.p2pcall_popup_offset_X_vzw).trim());
        else
            retValue= Float.valueOf(context.getResources().getString(R.string.p2pcall_popup_offset_X).trim());
        logd(TAG, "getInitPositionX : " + retValue);

        return retValue;
    }

    /**
     * Gets initial position of Y for P2P VolumePanel.
     *
     * @param context
     * @return float retValue            position Y
     */
    public static float getInitPositionY(Context context) {
        float retValue = 0;

        // Same resource-based rule as getInitPositionX, using the Y offset strings.
        if (isOperatorVZW())
            retValue = Float.valueOf(context.getResources().getString(R.string.p2pcall_popup_offset_Y_vzw).trim());
        else
            retValue= Float.valueOf(context.getResources().getString(R.string.p2pcall_popup_offset_Y).trim());
        logd(TAG, "getInitPositionY : " + retValue);

        return retValue;
    }

    /**
     * Makes phonenumber to formatting string using current country iso.
     *
     * @param number            phonenumber
     * @return String number            formatting phonenumber
     */
    public static String formatNumberUsingCountryIso(String number) {
        // Null or empty input is returned unchanged, whereas the two-argument overload returns
        // null for it.
        String retNumber = number;

        if (!TextUtils.isEmpty(number)) {
            // The network and SIM country codes are only logged; formatting uses
            // getCurrentCountryIso, which needs a live P2PCallService instance as its Context.
            String networkIso = TelephonyManager.getDefault().getNetworkCountryIso();
            String simIso = TelephonyManager.getDefault().getSimCountryIso();
            String countryIso = getCurrentCountryIso(P2PCallService.getInstance());

            logd(TAG, "formatNumberUsingCountryIso : " + networkIso + "(networkIso), "
                    + countryIso + "(countryIso), " + simIso + "(simIso)");

            try {
                // An exception here leaves retNumber equal to the input, so the fallback below is
                // skipped; only a null or empty result from the country-aware formatter triggers
                // the single-argument formatter.
                retNumber = PhoneNumberUtils.formatNumber(number, countryIso);
            } catch (Exception e) {
                logd(TAG, "not supprot formatNumber ISO");
            }

            if (TextUtils.isEmpty(retNumber)) {
                retNumber = PhoneNumberUtils.formatNumber(number);
            }
        }
        return retNumber;
    }

    /**
     * Makes phonenumber to formatting string using iso.
     *
     * @param number            phonenumber
     * @param iso
     * @return String number            formatting phonenumber
     */
    public static String formatNumberUsingCountryIso(String number, String iso) {
        // Starts null, so null or empty input yields null.
        String retNumber = null;

        if (!TextUtils.isEmpty(number)) {
            logd(TAG, "formatNumberUsingCountryIso : " + iso);

            try {
                // If the formatter throws, retNumber is still null and the single-argument
                // fallback below runs, unlike the overload above where the input is kept.
                retNumber = PhoneNumberUtils.formatNumber(number, iso);
            } catch (Exception e) {
                logd(TAG, "not supprot formatNumber ISO");
            }

            if (TextUtils.isEmpty(retNumber)) {
                retNumber = PhoneNumberUtils.formatNumber(number);
            }
        }

        return retNumber;
    }

    /**
     * Gets current country iso.
     *
     * @param context
     * @return String countryIso
     */
    public static final String getCurrentCountryIso(Context context) {
        CountryDetector detector = (CountryDetector) context.getSystemService(Context.COUNTRY_DETECTOR);
        String countryIso = null;
        try {
            // A missing detector service or an undetected country raises NullPointerException,
            // which is caught so the method returns null.
            countryIso = detector.detectCountry().getCountryIso();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return countryIso;
    }

    /**
     * Toggles system mute with AudioManager.
     *
     * @param context
     * @return boolean retValue current mute state
     */
    public static boolean toggleMute(Context context) {
        boolean retValue = false;

        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Reads the current microphone mute and writes its inverse, returning the new state:
        // unmuted becomes muted and true is returned.
        retValue = !mAudioManager.isMicrophoneMute();

        mAudioManager.setMicrophoneMute(retValue);

        logd(TAG, "toggleMute() : " + retValue);

        return retValue;
    }

    /**
     * Toggles Speaker with AudioManager.
     *
     * @param context
     * @return boolean retValue current speaker mode
     */
    public static boolean toggleSpeaker(Context context) {
        boolean retValue = false;

        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Same flip as toggleMute, applied to the speakerphone; the returned value is the state
        // just written.
        retValue = !mAudioManager.isSpeakerphoneOn();

        mAudioManager.setSpeakerphoneOn(retValue);

        logd(TAG, "toggleSpeaker() : " + retValue);

        return retValue;
    }

    /**
     * Checks headset is plugged or not.
     *
     * @param context
     * @return boolean retValue
     */
    public static boolean isHeadsetPlugged(Context context) {
        boolean retValue = false;

        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int currMode = mAudioManager.getMode();
        logd(TAG, "audio path : " + mAudioManager.isWiredHeadsetOn());
        // Reports only a wired headset; a Bluetooth headset does not count.
        retValue = mAudioManager.isWiredHeadsetOn();

        logd(TAG, "isHeadsetPlugged() : " + retValue);
        return retValue;
    }

    /**
     * Checks speaker is working or not.
     *
     * @param context
     * @return boolean true or false
     */
    public static boolean isSpeakerOn(Context context) {
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager.isSpeakerphoneOn();
    }

    /**
     * Check Mute mode.
     *
     * @param context
     * @return boolean true or false
     */
    public static boolean isMuteOn(Context context) {
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Reads the same microphone mute flag that toggleMute flips.
        return mAudioManager.isMicrophoneMute();
    }

    /**
     * Reset microphone mute and speakerphone.
     *
     * @param context
     */
    public static void resetAudioMode(Context context) {
        // A null context does nothing; otherwise microphone mute and speakerphone are both forced
        // off whatever their current state.
        if (context != null) {
            AudioManager mAudioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            mAudioManager.setMicrophoneMute(false);
            mAudioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Sets Audio mode
     *
     * @param state of updating AudioManager.
     */
    public static void setAudioMode(Context context, int state) {
        if (context == null) {
            logd(TAG, "setAudioMode() - context is null");
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The class lock makes the check of both the system mode and sAudioMode, and the update of
        // both, happen as one step for concurrent callers.
        synchronized (P2PCallUtils.class) {
            logd(TAG, "currAudioMode : " + audioManager.getMode() + " / " + sAudioMode + " - " + state);
            switch (state) {
                // Ringtone requests are accepted but change nothing.
                case AudioManager.MODE_RINGTONE:
                    break;
                case AudioManager.MODE_IN_CALL:
                    // Tablet-side ringing stops on every in-call request, before any mode change
                    // is considered.
                    TabletSideAction.getInstance().stopRing();
                    // The switch happens only when neither the system mode nor the cached mode is
                    // in-call; call audio focus is requested before setMode and the cache is
                    // updated after it.
                    if (audioManager.getMode() != AudioManager.MODE_IN_CALL
                            && sAudioMode != AudioManager.MODE_IN_CALL) {
                        audioManager.requestAudioFocusForCall(AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        logd(TAG, "setAudioMode MODELER_STATE_OFFHOOK Setting audio mode from "
                                + audioManager.getMode() + " to " + AudioManager.MODE_IN_CALL);
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        sAudioMode = AudioManager.MODE_IN_CALL;
                    }
                    // Sent for every in-call request, including repeats where the mode was already
                    // in-call.
                    broadcastAnswerIntent(context);
                    break;
                // Any state other than ringtone and in-call, MODE_NORMAL included, is handled as
                // idle. Normal is restored only when both the system mode and sAudioMode differ
                // from normal; a system in-call mode with a cached normal leaves the mode
                // untouched.
                default: /* idle */
                    logd(TAG, "setAudioMode() IDLE - audioManager.getMode():" + audioManager.getMode());
                    if (audioManager.getMode() != AudioManager.MODE_NORMAL
                            && sAudioMode != AudioManager.MODE_NORMAL) {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        sAudioMode = AudioManager.MODE_NORMAL;
                        // After returning to normal, call audio focus is released and the
                        // call_mode_info parameter is set to normal.
                        audioManager.abandonAudioFocusForCall();
                        audioManager.setParameters("call_mode_info=normal");

                    }
                    break;
            }
        }
    }

    public static void setHfpEnable(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Writes hfp_enable=true only when the returned parameter string is not exactly true, so
        // the write is skipped whenever it already reads true.
        String cur_hfp_enable = audioManager.getParameters("hfp_enable");
        logd(TAG, "is hfp_enable " + cur_hfp_enable);
        if (!"true".equals(cur_hfp_enable)) {
            audioManager.setParameters("hfp_enable=true");
            logd(TAG, "set hfp");
        }
    }

    /**
     * Sends broadcast intent for answer ringing call.
     *
     * @param context
     */
    private static void broadcastAnswerIntent(Context context) {
        Intent intent = new Intent("com.lge.p2pclients.call.ANSWER_RINGING_CALL");
        context.sendBroadcast(intent);
    }

    /**
     * Holds one connection record in static fields, so every caller in the process shares and
     * overwrites the same name, number, label, device and type; values start as null or 0 and stay
     * until replaced.
     */
    public static class ConnectionInfo {
        private static String connection_name;
        private static String connection_phoneNumber;
        private static String connection_label;
        private static String connection_device;
        private static int connection_type;

        public static int getConnection_type() {
            return connection_type;
        }

        public static void setConnection_type(int type) {
            connection_type = type;
        }

        public static String getName() {
            return connection_name;
        }

        public static void setName(String name) {
            connection_name = name;
        }

        public static String getPhoneNumber() {
            return connection_phoneNumber;
        }

        public static void setPhoneNumber(String pn) {
            connection_phoneNumber = pn;
        }


        public static String getLabel() {
            return connection_label;
        }

        public static void setLabel(String label) {
            connection_label = label;
        }

        public static String getDevice() {
            return connection_device;
        }

        public static void setDevice(String device) {
            connection_device = device;
        }
    }

    /**
     * Empty input and numbers outside the TTS character set come back unchanged; only matching
     * numbers reach the CharSequence overload.
     */
    public static String convertNumberForTTS(String number) {
        if (TextUtils.isEmpty(number)) {
            logd(TAG, "number is empty.");
            return number;
        }

        if (!isNumberForTTS(number)) {
            logd(TAG, "number is not for TTS.");
            return number;
        }
        logd(TAG, "number is for TTS.");
        // The cast selects the CharSequence overload, so this call does not recurse into the
        // String version.
        return convertNumberForTTS((CharSequence)number);
    }

    /**
     * Character U+FEFF, which the CharSequence overload inserts before each dialable character.
     */
    private static final String START_OF_HEADING = "\uFEFF";

    public static String convertNumberForTTS(CharSequence number) {
        int len = number.length();
        // Capacity covers the worst case of one inserted character before every input character,
        // plus two spare.
        int result_len = len * 2 + 2;
        StringBuilder ret = new StringBuilder(result_len);

        char c = 0;
        for (int i = 0; i < len; i++) {
            c = number.charAt(i);
            // Dialable characters get the marker in front; separators such as hyphen or space are
            // copied as they are, so 1-2 becomes U+FEFF, 1, hyphen, U+FEFF, 2, five characters in
            // all.
            if (PhoneNumberUtils.isNonSeparator(c)) {
                ret.append(START_OF_HEADING).append(c);
            } else {
                ret.append(c);
            }
        }
        return ret.toString();
    }

    public static boolean isNumberForTTS(String number) {
        // Matches only strings of one or more digits, #, N, +, *, comma, semicolon, hyphen,
        // parentheses and space; (02) 555-1234 matches, while 555-CALL does not because of letters
        // other than N.
        if (number != null && Pattern.matches("[0-9#N\\+\\*\\,\\;\\-\\(\\)\\ ]+", number)) {
            logd(TAG, "true, number : " + toLogSafePhoneNumber(number));
            return true;
        }
        logd(TAG, "false, number : " + toLogSafePhoneNumber(number));
        return false;
    }

    public static String toLogSafePhoneNumber(String number) {
        if (number == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            // Every character except hyphen, @ and dot becomes x, keeping the shape without the
            // digits: 010-1234 logs as xxx-xxxx, and null gives an empty string.
            if (c == '-' || c == '@' || c == '.') {
                builder.append(c);
            } else {
                builder.append('x');
            }
        }

        return builder.toString();
    }

    /**
     * API level 23, compared directly with SDK_INT in the permission checks below.
     */
    static private final int VERSION_CODE_M = 23;

    public static int getSubscription() {
        int subscription;

        // Chooses the lookup by API level: below 21 the vendor multi-SIM manager, exactly 21 the
        // long id path, 22 or later the int id path. Each path returns slot 0 when multi-SIM is
        // off or reflection fails.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            subscription = getSubscriptionForKitkat();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            subscription = getSubscriptionForLollipop();
        } else {
            subscription = getSubscriptionForAfterLMR1();
        }
        logd(TAG, "getSubscription() : " + subscription);
        return subscription;
    }

    public static int getSubscriptionForLollipop() {
        logd(TAG, "getSubscriptionForLollipop()...");
        int subscription = 0;

        try {
            // Every method here is looked up by name at run time, so a missing class or method
            // raises an exception that is logged and leaves 0.
            Class<?> telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");
            Object telephonyManagerObj = telephonyManagerClass.getDeclaredMethod("getDefault").invoke(telephonyManagerClass);
            boolean isMultiSimEnabled = (boolean)telephonyManagerClass.getDeclaredMethod("isMultiSimEnabled").invoke(telephonyManagerObj);
            if (isMultiSimEnabled) {
                Class<?> subscriptionMgrClass = Class.forName("android.telephony.SubscriptionManager");
                // On this level the default subscription id is unboxed as a long and passed to the
                // long overload of getSlotId; a different return type raises ClassCastException,
                // caught by the final Exception handler.
                long subId = (long)subscriptionMgrClass.getDeclaredMethod("getDefaultSubId").invoke(subscriptionMgrClass);
                subscription = (int)subscriptionMgrClass.getDeclaredMethod("getSlotId", long.class).invoke(subscriptionMgrClass, subId);
            }
        } catch (ClassNotFoundException e){
            logd(TAG, "ClassNotFoundException : " + e);
        } catch (NoSuchMethodException e){
            logd(TAG, "NoSuchMethodException : " + e);
        } catch (IllegalAccessException e){
            logd(TAG, "IllegalAccessException : " + e);
        } catch (IllegalArgumentException e){
            logd(TAG, "IllegalArgumentException : " + e);
        } catch (InvocationTargetException e){
            logd(TAG, "InvocationTargetException : " + e);
        } catch (Exception e){
            logd(TAG, "Exception : " + e);
        }

        return subscription;
    }

    public static int getSubscriptionForAfterLMR1() {
        logd(TAG, "getSubscriptionForAfterLMR1()...");
        int subscription = 0;

        try {
            Class<?> telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");
            Object telephonyManagerObj = telephonyManagerClass.getDeclaredMethod("getDefault").invoke(telephonyManagerClass);
            boolean isMultiSimEnabled = (boolean)telephonyManagerClass.getDeclaredMethod("isMultiSimEnabled").invoke(telephonyManagerObj);
            if (isMultiSimEnabled) {
                Class<?> subscriptionMgrClass = Class.forName("android.telephony.SubscriptionManager");
                // Same lookup as the Lollipop path but with an int id and the int overload of
                // getSlotId.
                int subId = (int)subscriptionMgrClass.getDeclaredMethod("getDefaultSubId").invoke(subscriptionMgrClass);
                subscription = (int)subscriptionMgrClass.getDeclaredMethod("getSlotId", int.class).invoke(subscriptionMgrClass, subId);
            }
        } catch (ClassNotFoundException e){
            logd(TAG, "ClassNotFoundException : " + e);
        } catch (NoSuchMethodException e){
            logd(TAG, "NoSuchMethodException : " + e);
        } catch (IllegalAccessException e){
            logd(TAG, "IllegalAccessException : " + e);
        } catch (IllegalArgumentException e){
            logd(TAG, "IllegalArgumentException : " + e);
        } catch (InvocationTargetException e){
            logd(TAG, "InvocationTargetException : " + e);
        } catch (Exception e){
            logd(TAG, "Exception : " + e);
        }

        return subscription;
    }

    public static int getSubscriptionForKitkat() {
        logd(TAG, "getSubscriptionForKitkat()...");

        int subscription = 0;
        boolean isMultiSimEnabled;

        try {
            // Uses a vendor multi-SIM manager class instead of the platform one; when that class
            // is absent, the ClassNotFoundException is logged and slot 0 is returned.
            Class<?> getMsiMethodObj = Class.forName("com.lge.telephony.msim.LGMSimTelephonyManager");
            Object getDefault = getMsiMethodObj.getDeclaredMethod("getDefault").invoke(getMsiMethodObj);
            isMultiSimEnabled = (boolean)getMsiMethodObj.getDeclaredMethod("isMultiSimEnabled").invoke(getDefault);
            // Looked up before the multi-SIM check, so its absence ends the method with 0 even on
            // single-SIM devices, where 0 would be returned anyway.
            Method getDefaultSubscription = getMsiMethodObj.getDeclaredMethod("getDefaultSubscription");

            if(isMultiSimEnabled){
                subscription = (int)getDefaultSubscription.invoke(getDefault);
            }
        } catch (ClassNotFoundException e) {
            logd(TAG, "ClassNotFoundException : " + e);
        } catch (NoSuchMethodException e) {
            logd(TAG, "NoSuchMethodException : " + e);
        } catch (IllegalAccessException e) {
            logd(TAG, "IllegalAccessException : " + e);
        } catch (IllegalArgumentException e) {
            logd(TAG, "IllegalArgumentException : " + e);
        } catch (InvocationTargetException e) {
            logd(TAG, "InvocationTargetException : " + e);
        } catch (Exception e){
            logd(TAG, "Exception : " + e);
        }

        return subscription;
    }

    public static final String removeChars(String src) {
        String des = "";
        // Returns the first contiguous run of ASCII digits and drops everything else; null or
        // empty input is returned as is, and input with no digits gives an empty string.
        if (TextUtils.isEmpty(src) == false) {
            char[] srcArray = src.toCharArray();
            int i = 0;
            boolean hasCharBefore = false;
            while (i < src.length()) {
                // A digit is kept while no non-digit has been seen since the run began, or when
                // nothing is kept yet, which starts the run. Trace for ab12-34: a and b set the
                // flag, 1 is kept because des is empty and clears the flag, 2 is kept, the hyphen
                // sets the flag, and 3 and 4 are skipped, giving 12.
                if ((srcArray[i] >= 0x30) && (srcArray[i] <= 0x39)) {
                    if (hasCharBefore == false) {
                        des += srcArray[i];
                        hasCharBefore = false;
                    } else if (des.length() == 0) {
                        des += srcArray[i];
                        hasCharBefore = false;
                    }
                } else {
                    hasCharBefore = true;
                }
                i++;
            }
        } else {
            des = src;
        }
        return des;
    }

    public static boolean isSupportEnforceMuteMDM() {
        // True on API 21 and above; no other condition is checked.
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /*
     * Sets color to edge area of listView (or scrollView, which has the same glows) on Lollipop over.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setListEdageEffectColor(Context context, View view, int color) {
        // Colors each edge glow by finding the EdgeEffect field of that name on the view's class
        // or the nearest superclass declaring it; a name absent from the whole hierarchy is
        // skipped silently.
        String mEdgeGlowTop = "mEdgeGlowTop";
        String mEdgeGlowBottom = "mEdgeGlowBottom";
        String mEdgeGlowLeft = "mEdgeGlowLeft";
        String mEdgeGlowRight = "mEdgeGlowRight";
        String [] edgeGlows = {mEdgeGlowTop, mEdgeGlowBottom, mEdgeGlowLeft, mEdgeGlowRight};

        for (String edgeGlow: edgeGlows){
            // getDeclaredField sees only fields declared by the exact class, so the loop climbs
            // superclasses until setColor succeeds and then breaks; any exception, a null field
            // value included, moves on to the next superclass.
            for (Class<?> clazz = view.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                try {
                    setColor(view, color, edgeGlow, clazz);
                    break;
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Makes the named field of clazz accessible, reads it from view as an EdgeEffect and sets its
     * color; NoSuchFieldException when clazz does not declare the field tells the caller to try
     * the superclass. EdgeEffect.setColor exists from API 21, hence the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setColor(View view, int color, String edgeGlow, Class<?> clazz)
            throws NoSuchFieldException, IllegalAccessException {
        Field mEdgeGlow = clazz.getDeclaredField(edgeGlow);
        mEdgeGlow.setAccessible(true);
        EdgeEffect edgeEffect = (EdgeEffect)mEdgeGlow.get(view);
        edgeEffect.setColor(color);
    }

    /**
     * Checks notification policy access permission is granted or not.
     * Permission is added in Marshmallow over.
     *
     * @param context
     * @return boolean true or false
     */
    public static boolean isNotificationPolicyAccessGranted(Context context) {
        // Defaults to true, which is returned unchanged below API 23 and whenever the reflective
        // lookup or call throws.
        boolean permissionCheck = true;
        if (Build.VERSION.SDK_INT >= VERSION_CODE_M) {
            try {
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Looks the method up on the manager's runtime class and invokes it with no
                // arguments; the boxed Boolean result is unboxed.
                Method isNotificationPolicyAccessGranted = notificationManager.getClass()
                                                                .getDeclaredMethod("isNotificationPolicyAccessGranted");
                permissionCheck = (boolean)isNotificationPolicyAccessGranted.invoke(notificationManager);
            } catch (NoSuchMethodException e) {
                logd(TAG, "isNotificationPolicyAccessGranted - NoSuchMethodException occurred : " + e);
            } catch (SecurityException e) {
                logd(TAG, "isNotificationPolicyAccessGranted - SecurityException occurred : " + e);
            } catch (Exception e) {
                logd(TAG, "isNotificationPolicyAccessGranted - Exception occurred : " + e);
            }

            logd(TAG, "isNotificationPolicyAccessGranted : " + permissionCheck);
        }
        return permissionCheck;
    }

    /**
     * Checks Settings modification permission is granted or not.
     * Permission is added in Marshmallow over.
     *
     * @param context
     * @return boolean true or false
     */
    public static boolean isWriteSettingsPermissionGranted(Context context) {
        // Same true default as above: below API 23 or on any reflection failure the check reports
        // granted.
        boolean permissionCheck = true;
        if (Build.VERSION.SDK_INT >= VERSION_CODE_M) {
            try {
                Class<?> settings = Class.forName("android.provider.Settings");
                // Invokes the static Settings.isCallingPackageAllowedToWriteSettings with this
                // process uid, the op package name and false as the last argument; for a static
                // method the receiver passed to invoke is ignored.
                boolean access = (boolean) settings.getDeclaredMethod("isCallingPackageAllowedToWriteSettings",
                                                Context.class, Integer.TYPE, String.class, Boolean.TYPE)
                                                .invoke(settings, context, android.os.Process.myUid(), context.getOpPackageName(), false);
                permissionCheck = access;
            } catch (ClassNotFoundException e) {
                logd(TAG, "isWriteSettingsPermissionGranted - ClassNotFoundException occurred : " + e);
            } catch (NoSuchMethodException e){
                logd(TAG, "isWriteSettingsPermissionGranted - NoSuchMethodException occurred : " + e);
            } catch (SecurityException e){
                logd(TAG, "isWriteSettingsPermissionGranted - SecurityException occurred : " + e);
            } catch (IllegalAccessException e){
                logd(TAG, "isWriteSettingsPermissionGranted - IllegalAccessException occurred : " + e);
            } catch (IllegalArgumentException e){
                logd(TAG, "isWriteSettingsPermissionGranted - IllegalArgumentException occurred : " + e);
            } catch (InvocationTargetException e){
                logd(TAG, "isWriteSettingsPermissionGranted - InvocationTargetException occurred : " + e);
            } catch (Exception e){
                logd(TAG, "isWriteSettingsPermissionGranted - Exception occurred : " + e);
            }

            logd(TAG, "isWriteSettingsPermissionGranted : " + permissionCheck);
        }
        return permissionCheck;
    }

    /**
     * Checks Draw overlays permission is granted or not.
     * Permission is added in Marshmallow over.
     *
     * @param context
     * @return boolean true or false
     */
    public static boolean isDrawOverlaysPermissionGranted(Context context) {
        boolean permissionCheck = true;
        if (Build.VERSION.SDK_INT >= VERSION_CODE_M) {
            try {
                Class<?> settings = Class.forName("android.provider.Settings");
                // Calls the static Settings.canDrawOverlays(Context) by name; the class object
                // passed as receiver is ignored for a static method, and any failure keeps the
                // true default.
                boolean access = (boolean) settings.getDeclaredMethod("canDrawOverlays", Context.class)
                                                .invoke(settings, context);
                permissionCheck = access;
            } catch (ClassNotFoundException e) {
                logd(TAG, "isDrawOverlaysPermissionGranted - ClassNotFoundException occurred : " + e);
            } catch (NoSuchMethodException e){
                logd(TAG, "isDrawOverlaysPermissionGranted - NoSuchMethodException occurred : " + e);
            } catch (SecurityException e){
                logd(TAG, "isDrawOverlaysPermissionGranted - SecurityException occurred : " + e);
            } catch (IllegalAccessException e){
                logd(TAG, "isDrawOverlaysPermissionGranted - IllegalAccessException occurred : " + e);
            } catch (IllegalArgumentException e){
                logd(TAG, "isDrawOverlaysPermissionGranted - IllegalArgumentException occurred : " + e);
            } catch (InvocationTargetException e){
                logd(TAG, "isDrawOverlaysPermissionGranted - InvocationTargetException occurred : " + e);
            } catch (Exception e){
                logd(TAG, "isDrawOverlaysPermissionGranted - Exception occurred : " + e);
            }

            logd(TAG, "isDrawOverlaysPermissionGranted : " + permissionCheck);
        }
        return permissionCheck;
    }
}
