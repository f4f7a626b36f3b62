/*
 * Runs on the phone side of a peer link: it turns telephony call-state changes into peer intents
 * for the tablet and carries out tablet requests such as rejecting a call or looking up a caller.
 * setService registers a PhoneStateListener, and ringing, offhook and idle then each send an
 * event. An idle that follows ringing arms a one-time missed-call check, which queries the newest
 * unread missed-call log entry and compares its date with the one saved by the previous query.
 * phoneActions points back to this instance unless another PhoneActions is registered.
 */
package com.lge.p2pclients.call.action;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lge.p2pclients.call.P2PCallConstants;
import com.lge.p2pclients.call.P2PCallService;
import com.lge.p2pclients.call.P2PCallerInfo;
import com.lge.p2pclients.call.bluetooth.P2PCallBTManager;
import com.lge.p2pclients.call.bluetooth.server.P2PCallBTServerMngr;
import com.lge.p2pclients.call.utils.P2PCallUtils;
import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;

public class PhoneSideAction implements PhoneActions {
    private static final String TAG = "P2PCallPhoneSideAction";
    private static PhoneSideAction sInstance;
    private Context mContext;
    private IPeerContext mService = null;

    /**
     * Starts at 0, which equals TelephonyManager.CALL_STATE_IDLE, so an idle report while nothing
     * has changed, including the first one, is treated as a duplicate.
     */
    private int mPrevState = 0;
    private String mPhoneNumber = "";
    private String mMissedNumber = "";
    private boolean mIsIncoming = false;
    private boolean mIsMissedCall = false;
    /**
     * Set when the phone goes idle after ringing. Whichever runs first, the call-log observer or
     * the delayed handler message, clears it and sends the missed event, so the event goes out
     * once per call.
     */
    private boolean flag_missed = false;
    /**
     * Date of the newest unread missed-call log entry seen by the last calMissedCnt call, or 0 if
     * none was found. It is the baseline a later idle query must exceed.
     */
    private long date = 0;
    private static ContentObserver sContentObserver;

    private P2PCallBTServerMngr mBTMngr = null;

    private static final int CALCULATE_MISSEDCALL_CNT = 1;
    private static final int CALCULATE_MISSEDCALL_CNT_TIMEOUT = 2000;

    /**
     * The trailing numbers are column positions, but calMissedCnt looks columns up by name.
     */
    private static final String[] CALL_LOG_PROJECTION = new String[] {
        CallLog.Calls.NUMBER,         // 0
        CallLog.Calls.DATE,           // 1
        CallLog.Calls.TYPE,           // 2
    };

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs this object.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALCULATE_MISSEDCALL_CNT:
                    P2PCallUtils.logd(TAG, "handle CALCULATE_MISSEDCALL_CNT");
                    P2PCallUtils.logd(TAG, "flag_missed : " + flag_missed);
                    // The message is posted on every idle, so this check makes it a no-op unless a
                    // missed call is still pending and the observer has not already handled it.
                    if(flag_missed) {
                        flag_missed = false;
                        calMissedCnt(TelephonyManager.CALL_STATE_IDLE);
                        phoneActions.sendEventToTablet_Missed();
                        mIsIncoming = false;
                        mPrevState = 0;
                        mPhoneNumber = "";
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                P2PCallUtils.logd(TAG, "onCallStateChanged() mPrevState : " + mPrevState);
                // Only real transitions are handled, so the missed-call baseline and tablet events
                // are not repeated when the same state is reported twice.
                if (mPrevState == state) {
                    P2PCallUtils.logd(TAG, "duplicated phone state");
                    return;
                }
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        P2PCallUtils.logd(TAG, "TelephonyManager.CALL_STATE_RINGING" + (TextUtils.isEmpty(incomingNumber) ? 0 : incomingNumber.length()));
                        flag_missed = false;
                        // Records the current newest missed-call date as the baseline, so only
                        // entries logged after this ring count as missed later.
                        calMissedCnt(state);

                        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                        P2PCallUtils.logd(TAG, "audio mode : " + audioManager.getMode());
                        // MODE_IN_CALL means a call is already active, so the ring is reported to
                        // the tablet as a waiting call.
                        boolean isWaiting = (audioManager.getMode() == AudioManager.MODE_IN_CALL) ? true : false;

                        phoneActions.sendEventToTablet_Ringing(incomingNumber, isWaiting);
                        mPrevState = state;
                        mIsIncoming = true;
                        mPhoneNumber = incomingNumber;
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        P2PCallUtils.logd(TAG, "TelephonyManager.CALL_STATE_OFFHOOK");
                        flag_missed = false;
                        calMissedCnt(state);
                        phoneActions.sendEventToTablet_Offhook();
                        mPrevState = state;
                        break;

                    case TelephonyManager.CALL_STATE_IDLE:
                        P2PCallUtils.logd(TAG, "TelephonyManager.CALL_STATE_IDLE");
                        // Posted before flag_missed is decided and checked when it fires. Example:
                        // ringing, then idle, sets the flag, and if the call log has not changed
                        // within 2000 ms the handler runs the check instead.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(CALCULATE_MISSEDCALL_CNT), CALCULATE_MISSEDCALL_CNT_TIMEOUT);
                        // A flag still pending from an earlier idle is kept, so a call that ends
                        // before the previous check ran is not lost.
                        if (mPrevState == TelephonyManager.CALL_STATE_RINGING || flag_missed) {
                            flag_missed = true;
                        } else {
                            flag_missed = false;
                        }

                        // Called before mIsIncoming is cleared, because the decline event is only
                        // sent for an incoming call.
                        phoneActions.sendEventToTablet_Idle();
                        mIsIncoming = false;
                        mPrevState = state;
                        mPhoneNumber = "";
                        P2PCallUtils.logd(TAG, "flag_missed = " + flag_missed);
                        break;
                }
            }
        };

    /**
     * Creates the instance on first use. The constructor takes its context from
     * P2PCallService.getInstance(), so the service must exist by then.
     */
    public static PhoneSideAction getInstance() {
        if (sInstance == null) {
            sInstance = new PhoneSideAction();
        }

        return sInstance;
    }

    public PhoneSideAction() {
        mContext = P2PCallService.getInstance();
        P2PCallUtils.logd(TAG, "PhoneSideAction context : " + mContext);
        // Routes dispatch back to this object, which is why setService can call listenCallState
        // through phoneActions.
        registerActions(this);
    }

    private PhoneActions phoneActions;
    public void setService(IPeerContext service) {
        // Starts listening only after the service and the context are set, so the listener and
        // its first callback find both.
        mService = service;
        mContext = P2PCallService.getInstance();
        phoneActions.listenCallState();
    }

    public void setBTMngr(P2PCallBTManager btMngr) {
        // The cast throws ClassCastException unless the manager is a P2PCallBTServerMngr.
        mBTMngr = (P2PCallBTServerMngr)btMngr;
    }

    public void handleIntent(Intent intent) {
        P2PCallUtils.logi(TAG, "action : " + intent.getAction());

        // Dispatches on the action string. For query_pb, a missing call id becomes -1 and is
        // echoed back to the tablet unchanged.
        if ("com.lge.p2pclients.call.reject".equals(intent.getAction())) {
            P2PCallUtils.logi(TAG, "handleIntent : ACTION_REJECT");
            phoneActions.actionReject();
        } else if ("com.lge.p2pclients.call.reject_msg".equals(intent.getAction())) {
            P2PCallUtils.logi(TAG, "handleIntent : ACTION_REJECT_MSG");
            phoneActions.actionRejectMsg();
        } else if ("com.lge.p2pclients.call.query_pb".equals(intent.getAction())) {
            P2PCallUtils.logi(TAG, "handleIntent : ACTION_QUERY_PB");
            int id = intent.getIntExtra("_call_id", -1);
            String number = intent.getStringExtra("_phone_number");
            phoneActions.actionQueryPB(id, number);
        } else {
            P2PCallUtils.logi(TAG, "handleIntent : not support action");
        }
    }

    @Override
    public void actionReject() {
        TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
        try {
            // Ends the current call through TelecomManager and then ends any video call. A
            // SecurityException from a missing permission is only logged.
            telecomManager.endCall();
            P2PCallUtils.endVTCall(mContext);
        } catch (SecurityException e) {
            P2PCallUtils.logd(TAG, "SecurityException by permission : " + " " + e);
        } catch (Exception e) {
            e.printStackTrace();
            P2PCallUtils.loge(TAG, "actionReject fail!!!");
        }
    }

    @Override
    public void actionRejectMsg() {
        // A reject with a message ends the call exactly as a plain reject does. No message is sent
        // from here.
        actionReject();
    }

    @Override
    public void actionConnectBT() {
    }

    @Override
    public void listenCallState() {
        P2PCallUtils.logd(TAG, "listenCallState()");
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            P2PCallUtils.logd(TAG, "SecurityException by permission : " + " " + e);
        }
    }

    @Override
    public void sendEventToTablet_Ringing(String phoneNumber, boolean isWaiting) {
        // Returns without sending when either no peer intent or no caller info is available. The
        // extras are read from the static fields of P2PCallerInfo, and ci only gates the send.
        P2PCallerInfo ci = P2PCallUtils.getCallerInfo(mContext, phoneNumber);
        IPeerIntent i = P2PCallUtils.getPeerIntent(mService);
        if (i == null || ci == null) {
            return;
        }
        try {
            i.setAction("com.lge.p2pclients.call.ringing");
            P2PCallUtils.logd(TAG, "isWaiting : " + isWaiting);
            i.putBooleanExtra("_is_waiting", isWaiting);
            i.putIntExtra("_call_type", 0);
            if (!TextUtils.isEmpty(P2PCallerInfo.phoneNumber)) {
                i.putStringExtra("_phone_number", P2PCallerInfo.phoneNumber);
            }
            if (!TextUtils.isEmpty(P2PCallerInfo.name)) {
                i.putStringExtra("_name", P2PCallerInfo.name);
            }
            if (!TextUtils.isEmpty(P2PCallerInfo.label)) {
                i.putStringExtra("_msg_label", P2PCallerInfo.label);
            }
            String countryIso = P2PCallUtils.getCurrentCountryIso(P2PCallService.getInstance());
            if (!TextUtils.isEmpty(countryIso)) {
                i.putStringExtra("_country_iso", countryIso);
            }
            int subscription = P2PCallUtils.getSubscription();
            i.putIntExtra("_subscription", subscription);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        P2PCallUtils.sendPeerIntent(mService, i);
        // Cleared after each ring, since calMissedCnt, called just before this, may have stored an
        // older missed number.
        mMissedNumber = "";
    }

    @Override
    public void sendEventToTablet_Missed() {
        P2PCallUtils.logd(TAG, "sendEventToTablet_Missed()");
        P2PCallUtils.logd(TAG, "mIsMissedCall : " + mIsMissedCall);

        // mMissedNumber comes from the last calMissedCnt query. Without caller info, a fresh
        // P2PCallerInfo is created and only its static phoneNumber is set, to the number with
        // hyphens removed.
        String phoneNum = P2PCallUtils.removeHyphen(mMissedNumber);
        P2PCallerInfo ci = P2PCallUtils.getCallerInfo(mContext, mMissedNumber);
        P2PCallUtils.logd(TAG, "mMissedNumber : " + mMissedNumber.length());

        if (ci == null) {
            ci = new P2PCallerInfo();
            if (ci != null) {
                P2PCallerInfo.phoneNumber = phoneNum;
            }
        }

        IPeerIntent i = P2PCallUtils.getPeerIntent(mService);
        if (i != null) {
            // The missed action and its extras are added only when calMissedCnt found a log entry
            // newer than the saved baseline. The time sent is the current clock, not the log date.
            if (mIsMissedCall && ci != null) {
                long date = System.currentTimeMillis();
                try {
                    i.setAction("com.lge.p2pclients.call.missed");
                    if (P2PCallerInfo.phoneNumber != null) {
                        i.putStringExtra("_phone_number", P2PCallerInfo.phoneNumber);
                        P2PCallUtils.logd(TAG, "number : " + P2PCallerInfo.phoneNumber.length());
                    }
                    if (P2PCallerInfo.name != null) {
                        i.putStringExtra("_name", P2PCallerInfo.name);
                    }
                    i.putLongExtra("_missed_time", date);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            P2PCallUtils.sendPeerIntent(mService, i);
        }
    }

    @Override
    public void sendEventToTablet_Idle() {
        P2PCallUtils.logd(TAG, "sendEventToTablet_Idle()");
        IPeerIntent i = P2PCallUtils.getPeerIntent(mService);
        // Decline and answer (below) are only reported for calls that rang first, so outgoing
        // calls send no events.
        if (i != null && mIsIncoming) {
            try {
                i.setAction("com.lge.p2pclients.call.decline");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            P2PCallUtils.sendPeerIntent(mService, i);
        }
    }

    @Override
    public void sendEventToTablet_Offhook() {
        IPeerIntent i = P2PCallUtils.getPeerIntent(mService);
        if (i != null && mIsIncoming) {
            try {
                i.setAction("com.lge.p2pclients.call.answer");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            P2PCallUtils.sendPeerIntent(mService, i);
        }
    }

    @Override
    public void actionQueryPB(int id, String number) {
        // Looks up the caller by the hyphen-free number. When nothing is found, the number sent
        // back is formatted using the country ISO.
        String phoneNum = P2PCallUtils.removeHyphen(number);
        P2PCallerInfo ci = P2PCallUtils.getCallerInfo(mContext, phoneNum);

        if (ci == null) {
            ci = new P2PCallerInfo();
            if (ci != null) {
                P2PCallerInfo.phoneNumber = P2PCallUtils.formatNumberUsingCountryIso(phoneNum);
            }
        }
        IPeerIntent i = P2PCallUtils.getPeerIntent(mService);
        if (i != null && ci != null) {
            try {
                i.setAction("com.lge.p2pclients.call.pb_info");
                i.putIntExtra("_call_id", id);
                if (P2PCallerInfo.name != null) {
                    i.putStringExtra("_name", P2PCallerInfo.name);
                }
                if (!TextUtils.isEmpty(P2PCallerInfo.label)) {
                    i.putStringExtra("_msg_label", P2PCallerInfo.label);
                }
                if (P2PCallerInfo.phoneNumber != null) {
                    i.putStringExtra("_phone_number", P2PCallerInfo.phoneNumber);
                }
                // Carries the date saved by the last calMissedCnt query, not a time tied to this
                // lookup.
                i.putLongExtra("_missed_time", date);
                String countryIso = P2PCallUtils.getCurrentCountryIso(P2PCallService.getInstance());
                if (!TextUtils.isEmpty(countryIso)) {
                    i.putStringExtra("_country_iso", countryIso);
                }
                int subscription = P2PCallUtils.getSubscription();
                i.putIntExtra("_subscription", subscription);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            P2PCallUtils.sendPeerIntent(mService, i);
        }
    }

    /**
     * Builds an OR of one clause per missed type, for example "(type=3 AND new=1) OR (type=5 AND
     * new=1)" for two types, and reads the newest matching entry. The call is missed only in the
     * idle state when that entry's date exceeds the saved baseline. Example: baseline 1000 from
     * the ring, new entry 1500, so mIsMissedCall becomes true.
     */
    private void calMissedCnt(int state) {
        P2PCallUtils.logd(TAG, "state : " + state);
        long logDate = 0;
        boolean isFirst = true;
        StringBuilder where = new StringBuilder();
        int[] typesMissed = getTypesMissed();

        for (int type : typesMissed) {
            if (!isFirst) {
                where.append(" OR ");
            } else {
                isFirst = false;
            }
            where.append("(" + CallLog.Calls.TYPE + "=" + type + " AND " + "new" + "=1)");
        }

        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, where.toString(), null, "date DESC");
            P2PCallUtils.logd(TAG, "cursor count : " + (c != null ? c.getCount() : 0));
            if (c != null  && c.getCount() > 0) {
                if(c.moveToFirst()) {
                    logDate = c.getLong(c.getColumnIndexOrThrow(CallLog.Calls.DATE));
                    c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.TYPE));
                    mMissedNumber = c.getString(c.getColumnIndexOrThrow("number"));
                    P2PCallUtils.logd(TAG, "missedCallNumber : " + mMissedNumber.length());
                    // These number values are treated as no number, so an empty string is stored.
                    if("-1".equals(mMissedNumber) || "-2".equals(mMissedNumber) || "-3".equals(mMissedNumber)) {
                        mMissedNumber = "";
                    }
                    if (state == TelephonyManager.CALL_STATE_IDLE) {
                        if (logDate > date) {
                            P2PCallUtils.logd(TAG, "set mIsMissedCall : true");
                            setIsMissedCall(true);

                        } else {
                            setIsMissedCall(false);
                        }
                    } else{
                        setIsMissedCall(false);
                    }
                }
            } else{
                setIsMissedCall(false);
                logDate = 0;
            }
        } catch (SecurityException e) {
            P2PCallUtils.logd(TAG, "SecurityException by permission : " + " " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Runs on every path, so an empty result or a SecurityException resets the baseline to 0,
        // and any later new entry then counts as newer.
        date = logDate;
    }

    /**
     * Returns true when type appears in the missed-type list, stopping at the first match.
     */
    private boolean isMissedCallType(int type) {
        boolean result = false;
        int[] typesMissed = getTypesMissed();
        for (int i = 0; i < typesMissed.length; i++) {
            int typeInList = typesMissed[i];
            if (type == typeInList) {
                result = true;
                break;
            }
        }
        return result;
    }

    private static final int[] getTypesMissed() {
        return P2PCallConstants.CALLTYPES_MISSED;
    }

    private void setIsMissedCall(boolean isIncoming) {
        mIsMissedCall = isIncoming;
    }

    public void registerActions(PhoneActions actions) {
        phoneActions = actions;
    }

    public void unregisterActions() {
        phoneActions = null;
    }

    public void disconnectBT() {
        if (mBTMngr != null) {
            mBTMngr.disconnectBT();
        }
    }

    /**
     * The observer is static and shared, so it replaces any one already registered. Descendant
     * URIs also trigger it, and it performs the same pending-missed check as the handler.
     */
    public void registerCallLogDBObserve() {
        P2PCallUtils.logd(TAG, "registerCallLogDBObserve");
        if (sContentObserver != null) {
            P2PCallUtils.logd(TAG, "already registed Observer");
            unregisterCallLogDBObserver();
        }
        ContentResolver cr = mContext.getContentResolver();
        sContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                P2PCallUtils.logd(TAG, "registerCallLogDBObserve : onChange");
                P2PCallUtils.logd(TAG, " - flag_missed : " + flag_missed);
                if (flag_missed) {
                    flag_missed = false;
                    calMissedCnt(TelephonyManager.CALL_STATE_IDLE);
                    phoneActions.sendEventToTablet_Missed();
                }
            }
        };
        cr.registerContentObserver(CallLog.Calls.CONTENT_URI, true, sContentObserver);
    }

    public void unregisterCallLogDBObserver() {
        // Safe to call repeatedly, since it only unregisters when an observer is held and then
        // clears the reference.
        if (sContentObserver == null) {
            P2PCallUtils.logd(TAG, "already unregisted Observer");
        } else {
            ContentResolver cr = mContext.getContentResolver();
            cr.unregisterContentObserver(sContentObserver);
            sContentObserver = null;
        }
    }

    @Override
    public void sendEventDisconnectAnotherHeadset() {
        P2PCallUtils.logd(TAG, "sendEventDisconnectAnotherHeadset()" + mService);
        // Sends only the action with no extras, and only when a peer intent can be obtained.
        IPeerIntent i = P2PCallUtils.getPeerIntent(mService);
        if (i != null) {
            try {
                i.setAction("com.lge.p2pclients.call.disconnect_another_bt");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            P2PCallUtils.sendPeerIntent(mService, i);
        }
    }
}
