/*
 * Runs the tablet side of a call relayed from a paired phone. Incoming intents pass through
 * handleIntent to the action methods, which move phoneState between IDLE, RINGING and OFFHOOK.
 * Popup, ringing and audio-focus work goes through tabletActions, which the constructor points
 * back at this same instance. A shared P2PCallModeler holds the call list and is also given to the
 * Bluetooth client manager. A Handler runs delayed ring retries and popup dismissals. setBTMngr
 * must run before any ringing intent, and setService must run before peer intents can be sent.
 */
package com.lge.p2pclients.call.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;

import com.lge.p2pclients.call.P2PCallReceiver;
import com.lge.p2pclients.call.P2PCallRinger;
import com.lge.p2pclients.call.P2PCallService;
import com.lge.p2pclients.call.R;
import com.lge.p2pclients.call.bluetooth.P2PCallBTManager;
import com.lge.p2pclients.call.bluetooth.client.P2PCallBTClientMngr;
import com.lge.p2pclients.call.session.P2PCallModeler;
import com.lge.p2pclients.call.utils.P2PCallDevUtils;
import com.lge.p2pclients.call.utils.P2PCallDeviceInfo;
import com.lge.p2pclients.call.utils.P2PCallUtils;
import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;

/**
 * A singleton reached through getInstance. Every TabletActions method is implemented here and
 * reached through the tabletActions field, so calls such as tabletActions.stopRing() land in this
 * class unless registerActions swaps in another implementation.
 */
public class TabletSideAction implements TabletActions {
    private static final String TAG = "P2PCallTabletSideAction";

    /**
     * The values phoneState can take. actionRinging sets RINGING. actionAnswer and
     * sendEventRejectCall can set OFFHOOK. Decline, missed, reject and disconnectQPair return it
     * to IDLE.
     */
    public static final int PHONE_STATE_IDLE = 0;
    public static final int PHONE_STATE_RINGING = 1;
    public static final int PHONE_STATE_OFFHOOK = 2;

    /**
     * Each *_TIMEOUT is a delay in milliseconds for the Handler message code beside it: 5000 ms
     * for EVENT_SENDING_ENDCALL, 500 ms before a duplicate ring is retried, and 100 ms before the
     * popup is dismissed.
     */
    public static final int EVENT_SENDING_ENDCALL_TIMEOUT = 5000;
    public static final int EVENT_SENDING_ENDCALL = 101;
    public static final int EVENT_DUPLICATION_RING_TIMEOUT = 500;
    public static final int EVENT_DUPLICATION_RING = 102;
    public static final int EVENT_DISMISS_POPUP_TIMEOUT = 100;
    public static final int EVENT_DISMISS_POPUP = 103;

    private int phoneState = PHONE_STATE_IDLE;

    /**
     * Created lazily by getInstance on first use.
     */
    private static TabletSideAction sInstance;
    private P2PCallModeler mCallModeler;
    private P2PCallBTClientMngr mBTMngr = null;

    /**
     * Set to this by the constructor. After unregisterActions it is null, and any later path that
     * calls through it, such as setService or actionRinging, throws NullPointerException.
     */
    private TabletActions tabletActions;

    private Context mContext;
    private ContentObserver mContentObserver;
    private P2PCallRinger mRinger;
    private IPeerContext mService;

    /**
     * The last state reported to m070PhoneStateListener. It stays CALL_STATE_IDLE unless
     * listenCallState actually registered that listener.
     */
    private int m070callState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * True while the tablet's own telephony is busy and the peer popup has been held back. The
     * listener's IDLE case reads it and restarts the popup.
     */
    private boolean notDisplayPopup = false;


    /**
     * Arms the missed-call notification. Only actionDecline sets it. actionMissed posts a
     * notification only while it is true and then clears it, and actionRinging and disconnectQPair
     * also clear it. So a ring followed by a decline and then a missed intent posts a
     * notification, while a ring followed directly by a missed intent posts none.
     */
    private volatile boolean needMissedEvent = false;

    /**
     * Set by sendEventRemoteAnswerCall, and mIsWaiting by the HFP branch of actionRinging. Either
     * one skips the Bluetooth and popup teardown in actionAnswer, which resets both at its end.
     */
    private boolean mIsClickAnswer = false;
    private boolean mIsWaiting = false;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this instance, and every delayed action below runs on that thread.
     */
    private Handler tabletSideTimeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_SENDING_ENDCALL:
                    P2PCallUtils.logd(TAG, "act EVENT_SENDING_ENDCALL");
                    break;
                case EVENT_DUPLICATION_RING:
                    P2PCallUtils.logd(TAG, "act EVENT_DUPLICATION_RING");
                    // Retries the ring 500 ms after disconnectQPair has reset phoneState to IDLE,
                    // so this second pass normally takes the non-duplicate branch.
                    actionRinging((Intent) msg.obj);
                    break;
                case EVENT_DISMISS_POPUP:
                    // Drops any other queued dismiss, so several requests close together produce a
                    // single dismissal.
                    removeMessages(EVENT_DISMISS_POPUP);
                    P2PCallUtils.logd(TAG, "act EVENT_DISMISS_POPUP");
                    P2PCallUtils.dismissPopup(mContext);
                    break;
                default:
                    break;
            }
        }
    };

    public PhoneStateListener m070PhoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    P2PCallUtils.logd(TAG, "070 TelephonyManager.CALL_STATE_IDLE");
                    // The local call has ended. If a peer popup was held back while it rang, the
                    // popup is started again here.
                    if (notDisplayPopup) {
                            notDisplayPopup = false;

                        tabletActions.startCallFloatingViewService();
                    }

                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    P2PCallUtils.logd(TAG, "070 TelephonyManager.CALL_STATE_RINGING");

                    // A local call is ringing, so the peer popup is hidden and the tablet ring and
                    // audio focus are released, letting the local call have the audio.
                    P2PCallUtils.hidePopup(mContext);

                    tabletActions.stopRing();
                    tabletActions.abandonAudioMode();

                    // Remembers whether a floating view existed, so the IDLE case knows whether to
                    // bring it back.
                    if (P2PCallUtils.getP2PCallFloatingViewService() != null) {
                        notDisplayPopup = true;
                    } else {
                        notDisplayPopup = false;
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    P2PCallUtils.logd(TAG, "070 TelephonyManager.CALL_STATE_OFFHOOK");
                    break;

                default:
                    break;
            }

            // Stored after the switch, so actionRinging sees the newest local state on the next
            // peer ring.
            m070callState = state;
        }
    };

    public static TabletSideAction getInstance() {
        if (sInstance == null) {
            sInstance = new TabletSideAction();
        }
        return sInstance;
    }

    /**
     * mContext comes from the service singleton and may be null if that service is not running
     * yet. In that case the audio mode is not reset, and setService reloads the context later.
     */
    public TabletSideAction() {
        mContext = P2PCallService.getInstance();
        mCallModeler = new P2PCallModeler();

        if (mContext != null) {
            P2PCallUtils.logi(TAG, "TabletSideAction : context" + mContext);
            P2PCallUtils.setAudioMode(mContext, AudioManager.MODE_NORMAL);
        } else {
            P2PCallUtils.logi(TAG,
                    "TabletSideAction : context is null, invalid case!");
        }
        // Routes every tabletActions call back into this instance.
        registerActions(this);
    }

    /**
     * Reloads the ringer and context, then registers the settings observer for a non-null service
     * or unregisters it for null. It also starts local call-state listening and clears any
     * leftover ringing notification. tabletActions must be registered before this runs.
     */
    public void setService(IPeerContext service) {

        P2PCallUtils.logi(TAG, "setService : " + service);

        mRinger = P2PCallRinger.getInstance();
        mService = service;
        mContext = P2PCallService.getInstance();

        if (mService != null) {
            registerCallNotificationDBObserve();
        } else {
            unRegisterCallNotificationDBObserve();
        }

        tabletActions.listenCallState();

        cancelRingingNotification();

    }

    /**
     * Casts to P2PCallBTClientMngr, so any other manager type throws ClassCastException. It hands
     * over the shared modeler so the Bluetooth side and this class read and write the same call
     * list.
     */
    public void setBTMngr(P2PCallBTManager btMngr) {
        this.mBTMngr = (P2PCallBTClientMngr) btMngr;
        mBTMngr.setCallModelr(mCallModeler);
    }

    public void handleIntent(Intent intent) {
        // Every intent is ignored until P2PCallUtils.isCompleteQPairInitial reports true.
        if (P2PCallUtils.isCompleteQPairInitial(mContext)){
        String actionName = intent.getAction();
        P2PCallUtils.logd(TAG, "handleIntent Action : " + actionName);
        if ("com.lge.p2pclients.call.ringing".equals(actionName)) {
            P2PCallUtils.logi(TAG, "handleIntent : ACTION_RINGING");

            // A missing "_is_waiting" extra counts as a first call. That path connects Bluetooth
            // before ringing. A waiting call rings only when getHfpAudioState() returns 2, and any
            // other value drops the intent.
            boolean isWaiting = intent.getBooleanExtra("_is_waiting", false);

            // mBTMngr is used here with no null check, so setBTMngr must come before the first
            // ringing intent.
            P2PCallUtils.logd(TAG, "isWaiting : " + isWaiting + mBTMngr.getHfpAudioState());
            if (!isWaiting) {
                connectBT();
                actionRinging(intent);
            } else if (mBTMngr.getHfpAudioState() == 2) {
                actionRinging(intent);
            }
        } else if ("com.lge.p2pclients.call.answer".equals(actionName)) {
            P2PCallUtils.logi(TAG, "handleIntent : ACTION_ANSWER");
            actionAnswer();
        } else if ("com.lge.p2pclients.call.decline".equals(actionName)) {
            P2PCallUtils.logi(TAG, "handleIntent : ACTION_DECLINE");
            actionDecline();
        } else if ("com.lge.p2pclients.call.missed".equals(actionName)) {
            P2PCallUtils.logi(TAG, "handleIntent : ACTION_MISSED");
            actionMissed(intent);
        } else if ("com.lge.p2pclients.call.pb_info".equals(actionName)) {
            P2PCallUtils.logi(TAG, "handleIntent : ACTION_PB_INFO");
            actionUpdatePbInfo(intent);
        } else if ("com.lge.p2pclients.call.disconnect_another_bt".equals(actionName)) {
            P2PCallUtils.logi(TAG, "handleIntent : ACTION_DISCONNECT_ANOTHER_BT");
        } else {
            P2PCallUtils.logi(TAG, "handleIntent : NOT support action");
        }
     }
    }

    /**
     * Passes the ringing intent to the modeler, which records the new ringing call from its
     * extras.
     */
    @Override
    public void setRingingCallInfo(Intent intent) {
        P2PCallUtils.logd(TAG, "setRingingCallInfo()");
        mCallModeler.onNewRingingfromIntent(intent);
    }

    private void actionRinging(Intent intent) {
        mIsClickAnswer = false;
        // Cancels a pending retry and a pending popup dismissal, so timers left from an earlier
        // ring cannot undo or repeat this one.
        tabletSideTimeoutHandler.removeMessages(EVENT_DUPLICATION_RING);
        tabletSideTimeoutHandler.removeMessages(EVENT_DISMISS_POPUP);

        // Handles a duplicate ring when the call is not idle and isSupportQPair20 is false. The
        // current session is torn down and the same intent is retried after 500 ms. For example, a
        // second ring arriving while RINGING runs disconnectQPair, which sets IDLE, and the retry
        // then reaches the else branch.
        if (phoneState != PHONE_STATE_IDLE
                && !P2PCallUtils.isSupportQPair20(mContext, true)) {
            disconnectQPair();
            tabletSideTimeoutHandler.sendMessageDelayed(
                    tabletSideTimeoutHandler.obtainMessage(EVENT_DUPLICATION_RING, intent),
                    EVENT_DUPLICATION_RING_TIMEOUT);
        } else {
            // The tablet's own telephony is ringing or off-hook, so no popup is shown. The modeler
            // is still updated unless the HFP path is active.
            if (m070callState == TelephonyManager.CALL_STATE_RINGING
                    || m070callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    notDisplayPopup = true;
                    if (!(P2PCallUtils.isSupportQPair20(mContext, true) && mBTMngr.getHfpState() == BluetoothProfile.STATE_CONNECTED)) {
                        this.tabletActions.setRingingCallInfo(intent);
                    }
            } else {
                notDisplayPopup = false;
                // With isSupportQPair20 true and HFP connected, the intent is not given to the
                // modeler. The popup is refreshed or started only when the modeler already holds a
                // foreground or background call, and mIsWaiting then makes the next answer keep
                // the session.
                if (P2PCallUtils.isSupportQPair20(mContext, true) && mBTMngr.getHfpState() == BluetoothProfile.STATE_CONNECTED) {
                    if (P2PCallUtils.isSupportQPair20(mContext, true)
                            && (mCallModeler.hasForegroundCall() || mCallModeler.hasBackgroundCall())) {
                        if (P2PCallUtils.getP2PCallFloatingViewService() != null) {

                            tabletActions.updateCallFloatingViewService();

                            // A floating view exists but is closed, so a display_popup broadcast
                            // asks it to show.
                            if (!P2PCallUtils.getP2PCallFloatingViewService().isOpened) {
                               Intent i = new Intent("com.lge.p2pclients.call.display_popup");
                               if (mContext != null) {
                                   mContext.sendBroadcast(i);
                               }
                            }

                        } else {
                            tabletActions.startCallFloatingViewService();
                        }
                        mIsWaiting = true;
                    }
                } else {
                    // Default path: store the call, request ring audio focus, then start the
                    // popup.
                    this.tabletActions.setRingingCallInfo(intent);
                    this.tabletActions.resquestAudioMode();
                    this.tabletActions.startCallFloatingViewService();
                }
            }

            // Runs for every branch except the duplicate retry. It clears the missed flag so that
            // only a decline during this ring can re-arm it.
            needMissedEvent = false;
            phoneState = PHONE_STATE_RINGING;
            P2PCallUtils.logd(TAG, "actionRinging() phoneState = PHONE_STATE_RINGING");
        }
    }

    private void actionAnswer() {
        notDisplayPopup = false;
        boolean updatePopup = false;
        // An answer has an effect only when a ring is in progress. In any other state only the two
        // flags at the end are reset.
        if (phoneState == PHONE_STATE_RINGING) {
            // Outside the HFP path the popup, audio focus and call data are released at once. On
            // the HFP path they stay for the Bluetooth call.
            if (!(P2PCallUtils.isSupportQPair20(mContext, true) && mBTMngr.getHfpState() == BluetoothProfile.STATE_CONNECTED)) {
                tabletActions.abandonAudioMode();
                tabletActions.stopCallFloatingViewService(false);
                mCallModeler.clear();
            }
            tabletActions.stopRing();

            if (this.phoneState == PHONE_STATE_OFFHOOK) {
                updatePopup = true;
            }
            // With HFP connected, OFFHOOK is entered only once the modeler itself reports
            // off-hook. Without it, OFFHOOK is set directly.
            if (getBTState() == BluetoothProfile.STATE_CONNECTED ) {
                 if (mCallModeler.getState() == P2PCallModeler.MODELER_STATE_OFFHOOK) {
                     phoneState = PHONE_STATE_OFFHOOK;
                 }
            } else {
                phoneState = PHONE_STATE_OFFHOOK;
            }

            P2PCallUtils.logd(TAG, "actionAnswer() phoneState = PHONE_STATE_OFFHOOK");

            // Reached when the answer did not start from sendEventRemoteAnswerCall and no waiting
            // call is pending. Bluetooth is released after a delay, the popup is dismissed after
            // 100 ms, and audio and the call list are reset.
            if (!mIsClickAnswer && !mIsWaiting && !updatePopup) {
                tabletSideTimeoutHandler.removeMessages(EVENT_DISMISS_POPUP);
                disconnectBTDelay();
                tabletSideTimeoutHandler.sendEmptyMessageDelayed(EVENT_DISMISS_POPUP, EVENT_DISMISS_POPUP_TIMEOUT);
                P2PCallUtils.setAudioMode(mContext, AudioManager.MODE_NORMAL);

                mCallModeler.clear();
            }
        }
        mIsClickAnswer = false;
        mIsWaiting = false;
    }

    /**
     * Tears everything down to IDLE whatever the state was. It arms the missed-call notification
     * and cancels the pending end-call timer that a reject started.
     */
    private void actionDecline() {
        notDisplayPopup = false;
        mIsClickAnswer = false;
        mIsWaiting = false;

        tabletActions.stopCallFloatingViewService(true);
        mCallModeler.clear();

        phoneState = PHONE_STATE_IDLE;
        tabletActions.stopRing();
        tabletActions.abandonAudioMode();

        needMissedEvent = true;

        P2PCallUtils.logd(TAG, "actionDecline() phoneState = PHONE_STATE_IDLE");
        P2PCallUtils.logd(TAG, "clear EVENT_SENDING_ENDCALL");
        tabletSideTimeoutHandler.removeMessages(EVENT_SENDING_ENDCALL);
    }

    private void actionMissed(Intent i) {
        // A missing "_missed_time" falls back to the current time.
        long date = i.getLongExtra("_missed_time",
                System.currentTimeMillis());
        String number = i.getStringExtra("_phone_number");
        String name = i.getStringExtra("_name");
        if (needMissedEvent) {
            tabletActions.notifyMissedCallNotification(number, name, date);
        }
        needMissedEvent = false;
        // phoneState returns to IDLE whether or not a notification was posted.
        phoneState = PHONE_STATE_IDLE;
        P2PCallUtils.logd(TAG, "actionMissed() phoneState = PHONE_STATE_IDLE");
    }

    private void actionUpdatePbInfo(Intent i) {
        // Contact updates are dropped while the modeler holds no call.
        if (mCallModeler.getState() == P2PCallModeler.MODELER_STATE_IDLE) {
            P2PCallUtils.logd(TAG, "state is idle");
        } else {
        int id = i.getIntExtra("_call_id", -1);
        String number = i.getStringExtra("_phone_number");
        String name = i.getStringExtra("_name");
        String label = i.getStringExtra("_msg_label");
        String countryIso = i.getStringExtra("_country_iso");
        int subscription = i.getIntExtra("_subscription", 0);
        if (!TextUtils.isEmpty(number)) {
            // Only the length of the number is logged, never its digits.
            P2PCallUtils.logd(TAG, "number : " + number.length());
        } else {
            P2PCallUtils.logd(TAG, "number is 0");
        }
        // A missing "_call_id" gives -1, and then nothing is updated.
        if (id == -1) {
            P2PCallUtils.logd(TAG, "id is null");
        } else {
            // Updates the modeler entry with this id, then refreshes the popup only if a floating
            // view exists.
            mCallModeler.updateCallInfo(id, number, name, label, countryIso, subscription);
            if (P2PCallUtils.getP2PCallFloatingViewService() != null) {
               tabletActions.updateCallFloatingViewService();
            }
        }
      }
    }

    @Override
    public void notifyMissedCallNotification(String number, String name, long date) {

        P2PCallUtils.logd(TAG, "notifyMissedCallNotification()");

        number = P2PCallUtils.convertNumberForTTS(number);
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The check passes on API 19 and later. There the number is wrapped as left-to-right text
        // so its digits keep their order inside right-to-left text.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            number = bidiFormatter.unicodeWrap(number, TextDirectionHeuristics.LTR);
        }

        String callName;
        // Builds the display text. A name and number "Ann" and "123" give "Ann (123)", a name
        // alone gives just the name, a number alone gives the number, and neither gives the
        // p2pcall_unknown string.
        if (!TextUtils.isEmpty(name)) {
            StringBuilder sb = new StringBuilder();
            sb.append(name);

            if (!TextUtils.isEmpty(number)) {
                sb.append(" (").append(number).append(")");
            }
            callName = sb.toString();
        } else if (TextUtils.isEmpty(number)) {
            callName = mContext.getResources().getString(R.string.p2pcall_unknown);
        } else {
            callName = number;
        }

            Notification.Builder builder = new Notification.Builder(mContext);

            builder.setSmallIcon(R.drawable.p2pcall_notify_missed_call)
                    .setTicker(mContext.getString(R.string.p2pcall_notification_missedCallTicker,
                            callName))
                    .setWhen(date)
                    .setContentTitle(
                            mContext.getText(R.string.p2pcall_notification_missedCallTitle))
                    .setContentText(callName).setAutoCancel(true)
                    .setDeleteIntent(createClearMissedCallsIntent());

            Notification notification = builder.getNotification();

            // The fixed id 1 makes each new missed call replace the previous notification.
            // cancelMissedCallNotification removes it by the same id.
            mNotificationManager.notify(1, notification);
    }

    private PendingIntent createClearMissedCallsIntent() {
        P2PCallUtils.logd(TAG, "createClearMissedCallsIntent");
        Intent intent = new Intent(mContext, P2PCallReceiver.class);
        intent.setAction("com.lge.p2pclients.call.clear_missed_call");
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
        // action, so only the newest delete intent is live.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void cancelMissedCallNotification() {
        P2PCallUtils.logd(TAG, "cancelMissedCallNotification");

        NotificationManager mNotificationManager = null;
        if (mContext != null) {
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (mNotificationManager != null) {
            mNotificationManager.cancel(1);
        }
    }

    // Posts and immediately cancels the ringing notification id to clear any leftover one
    private void cancelRingingNotification() {
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(
                mContext);

        builder.setSmallIcon(R.drawable.p2pcall_notify_incomming_call);

        Notification notification = builder.getNotification();

        // Id 2 is separate from the missed-call id 1, so this post-and-cancel leaves missed-call
        // notifications untouched.
        mNotificationManager.notify(2, notification);
        mNotificationManager.cancel(2);
    }

    /**
     * Full local teardown, used by the duplicate-ring path and by the settings observer. It closes
     * the popup without the decline flag, stops ringing, drops audio, disconnects Bluetooth, then
     * resets the state and call list. needMissedEvent is cleared so a missed intent that follows
     * posts nothing.
     */
    public void disconnectQPair() {

        stopCallFloatingViewService(false);
        stopRing();
        tabletActions.abandonAudioMode();
        if (mBTMngr != null) {
            mBTMngr.disconnectBT();
        }
        phoneState = PHONE_STATE_IDLE;
        if (mCallModeler != null) {
            mCallModeler.clear();
        }

        needMissedEvent = false;
        P2PCallUtils.logd(TAG, "disconnectQPair() phoneState = PHONE_STATE_IDLE");
    }

    @Override
    public void startCallFloatingViewService() {

        // Without the draw-overlays permission the popup is never started, and this method returns
        // silently.
        if (!P2PCallUtils.isDrawOverlaysPermissionGranted(mContext)) {
            P2PCallUtils.logd(TAG, "block starting QPair incoming call popup. draw overlays permission not granted");
            return;
        }

            // Sets the package so only a service inside this app can receive the start request.
            Intent intent = new Intent(
                    "com.lge.p2pclients.call.P2PCallFloatingViewService")
                    .setPackage(mContext.getPackageName());
        if (mContext != null) {
            mContext.startService(intent);
        }
    }

    @Override
    public void stopCallFloatingViewService(boolean bDeclineCall) {

        P2PCallUtils.logd(TAG, "stopCallFloatingViewService() bDeclineCall : " + bDeclineCall);

            Intent intent = new Intent(
                    "com.lge.p2pclients.call.remove_popup");
            intent.putExtra("_decline_call", bDeclineCall);

        if (mContext != null) {
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void updateCallFloatingViewService() {
        // No refresh is broadcast while the modeler is idle, so a popup is never told to show an
        // empty call.
        if (mCallModeler.getState() != P2PCallModeler.MODELER_STATE_IDLE) {
            P2PCallUtils.logd(TAG, "updateCallFloatingViewService()");

                Intent intent = new Intent(
                        "com.lge.p2pclients.call.connect");

            if (mContext != null) {
                mContext.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void startRing() {
        P2PCallUtils.logd(TAG, "startRing");

        // While the recording status is true, no ring is played at all.
        if (P2PCallUtils.getRecordingStatus()) {
            P2PCallUtils.logd(TAG, "don't ring bell because of recording");
            return;
        }
        if (mRinger != null) {
            // The ringtone URI is read from system settings again on every ring. It is null when
            // the setting is empty or cannot be read.
            mRinger.setCustomRingtoneUri(getRingtone());
            mRinger.ring();
        }
    }

    @Override
    public void stopRing() {
        if (mRinger != null) {
            mRinger.stopRing();
        }
    }

    public Uri getRingtone() {
        Uri result = null;
        // A SecurityException from the settings read is logged, and null is returned.
        try {
            String path = android.provider.Settings.System.getString(
                    mContext.getContentResolver(),
                    android.provider.Settings.System.RINGTONE);

            if (!TextUtils.isEmpty(path)) {
                result = Uri.parse(path);
            }
        } catch (SecurityException e) {
            P2PCallUtils.logd(TAG, "SecurityException by permission :  " + e);
        }
        return result;
    }

    @Override
    public void sendEventRejectCall() {
        P2PCallUtils.logd(TAG, "sendEventRejectCall()");

        stopRing();

        // When isSupportQPair20 is true, the reject goes over HFP if it is connected, and
        // otherwise as a reject peer intent. Nothing is sent when there is no Bluetooth manager.
        if (P2PCallUtils.isSupportQPair20(mContext, true)) {
            if (mBTMngr != null) {
                if (getBTState() == BluetoothProfile.STATE_CONNECTED) {
                    mBTMngr.rejectCall();
                } else {
                    // A RemoteException while setting the action is printed, and the intent is
                    // still sent.
                    IPeerIntent i = P2PCallUtils.getPeerIntent(mService);
                    if (i != null) {
                        try {
                            i.setAction("com.lge.p2pclients.call.reject");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        P2PCallUtils.sendPeerIntent(mService, i);
                        P2PCallUtils.logd(TAG, "not ready bt");
                    }
                }
            }
            // With no remaining foreground or background call the popup closes and the state goes
            // to IDLE. Otherwise OFFHOOK is kept, because another call is still active.
            if (!mCallModeler.hasForegroundCall() && !mCallModeler.hasBackgroundCall() ) {
                this.stopCallFloatingViewService(true);
                this.tabletActions.abandonAudioMode();
                phoneState = PHONE_STATE_IDLE;
            } else {
                phoneState = PHONE_STATE_OFFHOOK;
            }
        } else {
            IPeerIntent i = P2PCallUtils.getPeerIntent(mService);
            if (i != null) {
                try {
                    i.setAction("com.lge.p2pclients.call.reject");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                P2PCallUtils.sendPeerIntent(mService, i);
            }
            this.stopCallFloatingViewService(true);
            this.tabletActions.abandonAudioMode();
            phoneState = PHONE_STATE_IDLE;
        }

        P2PCallUtils.logd(TAG, "sendEventRejectCall() phoneState = PHONE_STATE_IDLE");
        P2PCallUtils.logd(TAG, "set EVENT_SENDING_ENDCALL");
        // Both paths start the 5000 ms end-call timer, which actionDecline cancels if a decline
        // arrives first.
        this.tabletSideTimeoutHandler.sendEmptyMessageDelayed(
                EVENT_SENDING_ENDCALL, EVENT_SENDING_ENDCALL_TIMEOUT);
    }

    public void sendEventRejectCallWithMessage(String message) {
        P2PCallUtils.logd(TAG, "sendEventRejectCallWithMessage()");
        boolean isHandled = false;

        stopRing();

        // An HFP reject counts as handled. Without it, a reject_msg peer intent is sent, but only
        // while the call is still RINGING.
        if (P2PCallUtils.isSupportQPair20(mContext, true)) {
            if (mBTMngr != null) {
                if (getBTState() == BluetoothProfile.STATE_CONNECTED) {
                    mBTMngr.rejectCall();
                    isHandled = true;
                }
            }
        }

        if (!isHandled) {
            IPeerIntent rejectIntent = P2PCallUtils.getPeerIntent(mService);
            if (rejectIntent != null && phoneState == PHONE_STATE_RINGING) {
                try {
                    rejectIntent.setAction("com.lge.p2pclients.call.reject_msg");
                    rejectIntent.putStringExtra("_msg_contents",
                            message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                P2PCallUtils.sendPeerIntent(mService, rejectIntent);
                P2PCallUtils.logd(TAG, "send ACTION_REJECT_MSG to Phone");
            }
        }

        // The SMS is sent separately from the reject and only for a non-empty message. Its address
        // and subscription come from the modeler's ringing call.
        IPeerIntent i = P2PCallUtils.getSMSPeerIntent(mService);
        if (i != null && !TextUtils.isEmpty(message)) {
            try {

                i.setAction("com.lge.p2p.msg.send.sms");
                i.putStringExtra("address",
                        mCallModeler.getRingingCall().getPhoneNumber());
                i.putStringExtra("body", message);
                i.putIntExtra("subscription", mCallModeler.getRingingCall().getSubscription());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            P2PCallUtils.sendSMSPeerIntent(mService, i);
        }

        // The popup and state are reset here only when isSupportQPair20 is false. On the other
        // path, phoneState is left as it is.
        if (!P2PCallUtils.isSupportQPair20(mContext, true)) {
            this.stopCallFloatingViewService(true);
            phoneState = PHONE_STATE_IDLE;
            this.tabletActions.abandonAudioMode();
            P2PCallUtils.logd(TAG, "sendEventRejectCallWithMessage() phoneState = PHONE_STATE_IDLE");
        }

        P2PCallUtils.logd(TAG, "set EVENT_SENDING_ENDCALL");

        this.tabletSideTimeoutHandler.sendEmptyMessageDelayed(
                EVENT_SENDING_ENDCALL, EVENT_SENDING_ENDCALL_TIMEOUT);

    }

    public void registerActions(TabletActions actions) {
        tabletActions = actions;
    }

    public void unregisterActions() {
        tabletActions = null;
    }

    public int getPhoneState() {
        return phoneState;
    }

    /**
     * No range check is made, so callers must pass one of the PHONE_STATE_* values.
     */
    public void setPhoneState(int phoneState) {
        this.phoneState = phoneState;
    }

    @Override
    public void resquestAudioMode() {
        P2PCallUtils.logd(TAG, "resquestAudioMode");

        AudioManager audioManager = null;

        if (mContext != null) {
            audioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
        }

            // Ring focus and ringtone mode are requested only when the ring stream volume is above
            // zero. At zero the audio mode is left unchanged.
            if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                audioManager.requestAudioFocusForCall(AudioManager.STREAM_RING,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                audioManager.setMode(AudioManager.MODE_RINGTONE);
            }

    }

    @Override
    public void abandonAudioMode() {
        P2PCallUtils.logd(TAG, "abandonAudioMode");

        AudioManager audioManager = null;

        if (mContext != null) {
            audioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        // Releases focus and restores MODE_NORMAL with no check of the previous state. Many
        // teardown paths call it repeatedly.
        if (audioManager != null) {
            audioManager.abandonAudioFocusForCall();
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

    }

    @Override
    public void listenCallState() {
        P2PCallUtils.logd(TAG, "listenCallState()");
        // The listener is registered only on devices where P2PCallDeviceInfo.is070Model() is true.
        // Elsewhere, or after a SecurityException, m070callState stays IDLE.
        if (P2PCallDeviceInfo.is070Model()) {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                telephonyManager.listen(m070PhoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                P2PCallUtils.logd(TAG, "SecurityException by permission :  " + e);
            }
        }
    }

    @Override
    public void sendQueryPBInfo(int id, String phoneNumber){
        P2PCallUtils.logd(TAG, "sendQueryPBInfo");
        IPeerIntent i = P2PCallUtils.getPeerIntent(mService);
        if (i != null) {
            try {
                i.setAction("com.lge.p2pclients.call.query_pb");
                i.putIntExtra("_call_id", id);
                i.putStringExtra("_phone_number", phoneNumber);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            P2PCallUtils.sendPeerIntent(mService, i);
        }
    }

    public void registerCallNotificationDBObserve() {
        P2PCallUtils.logd(TAG, "registerCallNotificationDBObserve");
        // Any existing observer is removed first, so at most one is registered at a time.
        if (mContentObserver != null) {
            P2PCallUtils.logd(TAG, "already registed Observer");
            unRegisterCallNotificationDBObserve();
        }
        ContentResolver cr = mContext.getContentResolver();
        mContentObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Rereads the call-enabled property on each change. A false result tears down the
                // whole session through disconnectQPair.
                boolean retVal = P2PCallDevUtils.queryCallNotificationEnable(mContext, true);
                P2PCallUtils.logd(TAG, "registerCallNotificationDBObserve : onChange - " + retVal);
                if (!retVal) {
                    disconnectQPair();
                }
            }
        };

        cr.registerContentObserver(
                Uri.parse("content://com.lge.qpair.property/local/call/enabled"),
                false, mContentObserver);
    }

    /**
     * Calling this again is harmless: a second call only logs, because the field is null after the
     * first.
     */
    public void unRegisterCallNotificationDBObserve() {
        if (mContentObserver == null) {
            P2PCallUtils.logd(TAG, "already unregisted Observer");
        } else {
            ContentResolver cr = mContext.getContentResolver();
            cr.unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    public void sendEventConnectBT() {
    }

    public void connectBT() {
        if (mBTMngr != null) {
            mBTMngr.connect();
        }
    }

    public void disconnectBT() {
        if (mBTMngr != null) {
            mBTMngr.disconnectBT();
        }
    }

    /**
     * actionAnswer uses this delayed disconnect, leaving the Bluetooth manager to decide when the
     * link drops.
     */
    public void disconnectBTDelay() {
        if (mBTMngr != null) {
            mBTMngr.disconnectBTDelay();
        }
    }

    public void disonnectAudio() {
        if (mBTMngr != null) {
            mBTMngr.disconnectAudio();
        }
    }

    @Override
    public void dismissPopup() {
        tabletSideTimeoutHandler.removeMessages(EVENT_DISMISS_POPUP);
        tabletSideTimeoutHandler.sendEmptyMessage(EVENT_DISMISS_POPUP);
    }

    @Override
    public void sendEventRemoteAnswerCall() {
        if (mBTMngr != null) {
            if (getBTState() == BluetoothProfile.STATE_CONNECTED ) {
                 this.tabletActions.stopRing();
            }
            mBTMngr.acceptCall();
            mIsClickAnswer = true;
        }
    }

    @Override
    public void sendEventEndCall() {
        if (mBTMngr != null) {
            mBTMngr.endCall(0);
        }
    }

    /**
     * Reports STATE_DISCONNECTED when no Bluetooth manager is set. Otherwise it returns the
     * manager's HFP state.
     */
    public int getBTState() {
        int state = BluetoothProfile.STATE_DISCONNECTED;
        if (mBTMngr != null) {
            state = mBTMngr.getHfpState();
        }

        return state;
    }

    public void setHfpClient() {
        if (mBTMngr != null) {
            mBTMngr.setHandsfreeClient();
        }
    }

    /**
     * Returns the same modeler instance that setBTMngr shares with the Bluetooth manager.
     */
    public P2PCallModeler getModeler() {
        return mCallModeler;
    }

    /**
     * Works the same way as getBTState: STATE_DISCONNECTED with no manager, otherwise the
     * manager's value.
     */
    public int getAnotherHftState() {
        int state = BluetoothProfile.STATE_DISCONNECTED;
        if (mBTMngr != null) {
            state = mBTMngr.getAnotherHfpState();
        }

        return state;
    }

}
