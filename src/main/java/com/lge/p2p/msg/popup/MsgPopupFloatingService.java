/*
 * Shows incoming messages in a draggable overlay window and lets the user reply from inside it.
 * Each start intent or ACTION_UPDATE broadcast becomes a MsgPopupContent that is inserted at the
 * front of mPopupContentArray. updateUi renders the entry at mCurrentIndex into the inflated
 * views, and horizontal flings page through the entries with snapshot slide animations. Window
 * placement lives in mMainParams and mMainViewStartX/Y, and updateWindowLayoutParams recomputes it
 * after drags, rotations and soft keyboard changes. Focus and keyboard state follow BaseView touch
 * and key handling, the input method result receivers and mIMEOn, while CommonBroadcastReceiver
 * hides or reveals the window for calls, screen changes and other overlays; replies go out through
 * P2PUnitSendSms, and close() animates the window away before stopSelf.
 */
package com.lge.p2p.msg.popup;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lge.p2p.msg.AttachedFileProvider;
import com.lge.p2p.msg.Connect.P2PUnit;
import com.lge.p2p.msg.Connect.P2PUnitSendSms;
import com.lge.p2p.msg.NotificationPreference;
import com.lge.p2p.msg.R;
import com.lge.p2p.msg.config.P2PConfig;
import com.lge.p2p.msg.mms.MmsException;
import com.lge.p2p.msg.util.GraphicUtil;
import com.lge.p2p.msg.util.LgeByteLengthFilter;
import com.lge.p2p.msg.util.LgeStringManager;
import com.lge.p2p.msg.util.MessagingNotification;
import com.lge.qpair.api.r2.IPeerContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) public class MsgPopupFloatingService extends Service implements OnClickListener {
    private static final boolean DEBUG = true;
    private static final String TAG = "MmsFloatingWindowService";
    public static final String ACTION_PREVIEW_CLOSE = "com.lge.p2p.msg.PREVIEW_CLOSE_ACTION";
    public static final String IMG_CLOSE_ACTION = "com.lge.p2p.msg.IMG_CLOSE_ACTION";
    public static final String VIDEO_CLOSE_ACTION = "com.lge.p2p.msg.VIDEO_CLOSE_ACTION";
    public static final String ACTION_UPDATE = "com.lge.p2p.msg.UPDATE_FLOATING_NOTI";
    public static final String ACTION_CLOSE = "com.lge.p2p.msg.msgposter.CLOSE_MSG_POSTER";
    // Only apps that hold this signature permission, this app alone, can send ACTION_UPDATE and ACTION_CLOSE.
    private static final String PERMISSION_POPUP = "com.lge.p2p.permission.MSG_POPUP";
    public static final String ACTION_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
    public static final String ACTION_PHONESTATE = "android.intent.action.PHONE_STATE";
    public static final String ACTION_SHOW_FLOATING = "com.lge.intent.action.FLOATING_WINDOW_EXIT_LOWPROFILE";
    public static final String ACTION_HIDE_FLOATING = "com.lge.intent.action.FLOATING_WINDOW_ENTER_LOWPROFILE";
    public static final String ACTION_IMG_SHOW_FLOATING = "com.lge.intent.action.img.FLOATING_WINDOW_EXIT_LOWPROFILE";
    public static final String ACTION_IMG_HIDE_FLOATING = "com.lge.intent.action.img.FLOATING_WINDOW_ENTER_LOWPROFILE";
    public static final String ACTION_VIDEO_SHOW_FLOATING = "com.lge.intent.action.video.FLOATING_WINDOW_EXIT_LOWPROFILE";
    public static final String ACTION_VIDEO_HIDE_FLOATING = "com.lge.intent.action.video.FLOATING_WINDOW_ENTER_LOWPROFILE";
    public static final String ACTION_VIDEO_FLOATING_COMPLETED = "com.lge.videoplayer.CHANGE_TO_FLOATING_COMPLETED";
    public static final String ACTION_KR_CBS_HIDE_FLOATING = "com.lge.intent.action.KR_CBS_POPUP_START";
    public static final String ACTION_KR_CBS_SHOW_FLOATING = "com.lge.intent.action.KR_CBS_POPUP_END";
    public static final String ACTION_INCALL_POPUP_TYPE = "com.lge.action.CALLALERTING_SHOW";
    public static final String ACTION_INCALL_FULL_TYPE = "com.lge.action.INCOMING_FULLSCREEN";
    public static final String ACTION_OTHER_IME_NOTIFY = "com.lge.widget.action.NOTIFICATION_IME_NOTIFY";
    public static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
    public static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
    public static final String ACTION_UNLOCK = "android.intent.action.USER_PRESENT";
    /**
     * Codes for mHandler messages; posting them, even with a zero delay, runs the work on the
     * handler's thread after the current event finishes instead of inside it.
     */
    private static final int MSG_SHOW_INPUT_METHOD = 0;
    private static final int MSG_HIDE_INPUT_METHOD = 1;
    private static final int MSG_CLOSE_POPUP = 2;
    private static final int ENTER_KEY_CHECK = 10;

    /**
     * Close types are only written to the log by close(); they do not change its behaviour.
     */
    private static final int CLOSE_TYPE_BUTTON = 1;
    private static final int CLOSE_TYPE_SEND = 3;
    private static final int CLOSE_TYPE_OTHERS = 4;

    /**
     * Created as a field initializer while the service object is constructed, so it binds to that
     * thread's looper, and it dispatches the deferred keyboard show/hide and close requests.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SHOW_INPUT_METHOD:
                    showInputMethod(mContext);
                    break;
                case MSG_HIDE_INPUT_METHOD:
                    hideInputMethod(mContext);
                    break;
                case MSG_CLOSE_POPUP:
                    close(CLOSE_TYPE_OTHERS);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set in onStartCommand before any view is built; the views, receivers and formatting calls
     * all read it.
     */
    private Context mContext;
    private static final int GLOBAL_MAX = 140;
    private static final int KSC_MAX = 80;
    /**
     * GLOBAL_MIN works out to 140 - 80 + 10 = 70, the character limit the global counter falls
     * back to once the text holds any character above 0xFF.
     */
    private static final int GLOBAL_MIN = GLOBAL_MAX - KSC_MAX + 10;
    private static final String mCountry_KOREA = "KSC5601";
    private static final String mCountry_GLOBAL = "encode_none";
    /**
     * Static, so the limit last computed by updateTextCounter is shared across instances and is
     * exposed through Check_unicode.
     */
    private static int sMaxTextLength;
    /**
     * Static flags that stay set while an image or video overlay has asked the popup to hide;
     * while either is set, screen and unlock broadcasts do not reveal the window.
     */
    private static boolean sImg_hide = false;
    private static boolean sVid_hide = false;

    /**
     * False while the window sits at the default position from setDefaultPopupPosition; the
     * title-area drag sets it true, and onConfigurationChanged then scales the dragged position
     * instead of resetting it.
     */
    private boolean mIsMoved;
    /**
     * Display size in pixels from the last measurement, used to clamp drags and to scale positions
     * on rotation.
     */
    private int mCurrentResolutionWidthPx;
    private int mCurrentResolutionHeightPx;
    private int mMainViewWidthPx;
    private int mMainViewStartX;
    private int mMainViewStartY;

    /**
     * Kept as a field so a locale change can reapply whichever hint updateWindowFocus chose last.
     */
    private int mInputHintResId = R.string.p2pmsg_sp_tap_to_reply_NORMAL;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mMainParams;
    private FrameLayout.LayoutParams mViewLayoutParams;
    private ViewGroup.LayoutParams mViewerViewLayoutParams;
    private View mView;
    private BaseView mBaseView;
    private LayoutInflater mInflator;
    private FrameLayout mFullFrame;
    private LinearLayout mAllLayout;
    private LinearLayout mViewerView;
    private TableLayout mEditorView;
    private GestureDetector mGestureDetector;
    private SwipeGestureListener mGestureListener;
    private LinearLayout mBodyAreaView;
    private LinearLayout mPopupTitleArea;
    private TextView mDateView;
    private TextView mMessageView;
    private TextView mTitleEndView;
    private TextView mTitleStartView;
    private TextView mSenderNameView;
    private TextView mSenderNumberView;
    private ScrollView mContentArea;
    private MsgPopupMmsContentsView mMmsView;
    private ImageButton mButtonClose;
    private View mButtonSend;
    private EditText mInput;
    private TextView mTextCounter;
    private TextView mMsgCounter;
    private ImageView mCapturedView;
    private KeyguardManager mKeyguardManager = null;
    private BroadcastReceiver mBroadcastReceiver = null;
    /**
     * Close animation set; resetAllAnimation treats it specially so that cancelling it does not
     * stop the service.
     */
    private AnimatorSet mAnimationSetClose;// must be always visible
    private AnimatorSet mAnimationSetNew;
    private AnimatorSet mAnimationSetShow;
    private AnimatorSet mAnimationSetHide;
    private AnimatorSet mAnimationSetPrevNext;
    /**
     * Holds every animator set so resetAllAnimation can cancel them all; renewAnimatorSet swaps
     * new sets into the same slot so this list keeps tracking the set currently in use.
     */
    private ArrayList<AnimatorSet> mAnimationList = new ArrayList<AnimatorSet>();
    private static final int ANI_DURATION = 300;
    private static final int GESTURE_TYPE_RIGHT = 1;
    private static final int GESTURE_TYPE_LEFT = 2;
    /**
     * Always false, so each ternary on it picks the vertical (View.Y) animation.
     */
    private static final boolean HORIZONTAL_ANIMATION = false;
    private String mSenderName;
    private String mSenderAddress;
    private String mMessageText;
    /**
     * Newest message at index 0; updateNewContentsArrival inserts at the front and replyToSender
     * removes the entry that was answered.
     */
    private ArrayList<MsgPopupContent> mPopupContentArray;
    private MsgPopupContent mCurrentContent;
    /**
     * Index into mPopupContentArray of the entry shown; updateUi sets it, and the counter shows it
     * plus one.
     */
    private int mCurrentIndex = 0;

    /**
     * Reflected handles for moving this window's token to the top; initResources fills them, and
     * moveToTop does nothing while sMoveWindowTokenToTopMethod is null.
     */
    private static Method sGetServiceMethod = null;
    private static Method sIWindowManagerStubAsInterfaceMethod = null;
    private static Method sMoveWindowTokenToTopMethod = null;
    private static Object sIWindowManager = null;

    /**
     * Age limit for parked PDUs: popPdu drops any entry whose key, read as milliseconds, is more
     * than 30 seconds older than the current time.
     */
    private static final long PDU_WAIT_MAX_TIME_MS = 30000L;
    /**
     * PDUs parked by pushPdu until the start intent carrying the same key arrives; both accessors
     * are static synchronized, so they share one lock.
     */
    private static HashMap<String, byte[]> sPduMap = new HashMap<String, byte[]>();

    /**
     * Null until the bind in onStartCommand connects, and null again after a disconnect;
     * replyToSender passes it to doSend as it stands.
     */
    private IPeerContext mService;

    /**
     * Tracks whether the soft keyboard is taken to be showing; setImeState, doHide and the
     * BaseView touch handling update it.
     */
    private boolean mIMEOn = false;

    protected ContentObserver mDbChangeObserver = null;

    /**
     * Keeps mService in step with the binding to the peer service.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IPeerContext.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * Producer side of the PDU hand-off; the key is expected to be a timestamp string, because
     * popPdu parses every key with Long.valueOf.
     */
    public static synchronized void pushPdu(String timestamp, byte[] pdu) {
        sPduMap.put(timestamp, pdu);
    }

    /**
     * Removes and returns the PDU for timestamp (null if none), then sweeps stale entries so PDUs
     * that nobody claims do not pile up.
     */
    private static synchronized byte[] popPdu(String timestamp) {
        byte[] pdu = sPduMap.get(timestamp);
        if (pdu != null) {
            sPduMap.remove(timestamp);
        }
        // drop stale entries whose timestamp key is older than the wait limit
        Set<String> keySet = sPduMap.keySet();
        // The sweep iterates over a copied array of keys, so removing entries inside the loop does
        // not disturb iteration over the map itself.
        Object[] hashKeys = keySet.toArray();
        for (int i = 0; i < hashKeys.length; i++) {
            String prevKey = (String) hashKeys[i];
            // Example: at current time 100000 a key "60000" gives 60000 + 30000 = 90000, which is
            // below 100000, so that entry is removed; a key "80000" gives 110000 and stays.
            if (System.currentTimeMillis() > (Long.valueOf(prevKey) + PDU_WAIT_MAX_TIME_MS)) {
                sPduMap.remove(prevKey);
            }
        }
        return pdu;
    }

    /**
     * Applies the theme found by getLGEWhiteTheme only when the lookup succeeded; -1 means the
     * style class or field was not found.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        int resid = getLGEWhiteTheme("Theme_LGE_White_Dialog");
        if (resid != -1) {
            setTheme(resid);
        }
    }

    /**
     * Looks up a style resource id by field name through reflection and returns -1 when the class
     * or field is absent or cannot be read, logging the cause.
     */
    public static int getLGEWhiteTheme(String theme) {
        int resId = -1;
        try {
            Class c = Class.forName("com.lge.internal.R$style");
            Field idField = c.getDeclaredField(theme);
            // The field is static, so the object argument to getInt is ignored.
            resId = idField.getInt(idField);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "getLGEWhiteTheme ClassNotFoundException", e);
        } catch (NoSuchFieldException e) {
            Log.d(TAG, "getLGEWhiteTheme NoSuchFieldException", e);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "getLGEWhiteTheme IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            Log.d(TAG, "getLGEWhiteTheme IllegalAccessException", e);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return resId;
    };

    /**
     * A null intent ends the service without a restart; otherwise each start rebuilds the window
     * parameters and views, turns the intent into content and shows the window.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "[LGE]onStart---------------->");
        if (intent == null) {
            Log.e(TAG, "[LGE]null intent");
            stopSelf();
            return START_NOT_STICKY;
        } else {
            // Registering first unregisters any earlier receiver, so repeated starts keep only one
            // registration.
            registerBroadcastReceiver();
        }
        mContext = this;

        super.onStart(intent, startId);
        // The order matters: initServiceWindow sets mWindowManager and mViewLayoutParams, which
        // initResources uses to attach mView to mBaseView.
        initServiceWindow();
        initResources();
        // A false result means the intent could not be turned into content, so nothing is shown
        // and the service stops.
        if (updateNewContentsArrival(mContext, intent)) {
            show();
            // The window opens unfocused, so the app underneath keeps keyboard input until the
            // user touches the reply field.
            updateWindowFocus(false);
        } else {
            Log.e(TAG, "[LGE]Stop service when failed creating new message contents");
            stopSelf();
        }

        // Flag 0 means the bind does not create the peer service; mService stays null until that
        // service runs and connects.
        bindService(new Intent("com.lge.qpair.api.r2.action_service").setPackage("com.lge.p2p"),
                mServiceConnection, 0);

        // Asks the system to redeliver the last start intent if the process is killed before the
        // service stops.
        return START_REDELIVER_INTENT;
    }

    /**
     * Tears down in the reverse order of setup: receivers, notification sound, the overlay window
     * and attachment cache, the peer binding, then the MMS view.
     */
    @Override
    public void onDestroy() {
        unregisterBroadcastReceiver();
        Log.e(TAG, "[LGE]onDestroy---------------->");
        super.onDestroy();
        stopNotificationSound(mContext);
        if (mBaseView != null && mBaseView.getParent() != null) {
            removeAllViews();
            resetCache(mContext);
        }
        if (mServiceConnection != null) {
            // Unbinding throws if the bind never succeeded, so the exception is only printed.
            try {
                unbindService(mServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mMmsView != null) {
            mMmsView.destroyView();
        }
    }

    /**
     * Re-reads the display size after a rotation or other change, and then either scales a dragged
     * position or recomputes the default, before reapplying sizes and the window position.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.w(TAG, "[LGE]onConfigurationChanged");

        super.onConfigurationChanged(newConfig);
        try {

            int previousWidth = mCurrentResolutionWidthPx;
            int previousHeight = mCurrentResolutionHeightPx;

            Display display = mWindowManager.getDefaultDisplay();

            if (display == null) {
                Log.e(TAG, "can't get display");
            } else {

                Point outSize = new Point();
                display.getSize(outSize);
                mCurrentResolutionWidthPx = outSize.x;
                mCurrentResolutionHeightPx = outSize.y;
                final int currentWidth = mCurrentResolutionWidthPx;
                final int currentHeight = mCurrentResolutionHeightPx;

                // A zero size would also make the scaling below divide by zero, so the position is
                // only recomputed when both sides are positive.
                if (currentHeight > 0 && currentWidth > 0) { // check only when updated

                    if (mIsMoved) { // moved. adjust previous x,y according to width/height ratio
                        // Example: with the width going from 1080 to 1920 and x at 540, the new x
                        // is 540 * 1920 / 1080 = 960; it is then clamped to 0..(1920 - view
                        // width).
                        mMainViewStartX = mMainViewStartX * currentWidth / previousWidth;
                        mMainViewStartY = mMainViewStartY * currentHeight / previousHeight;

                        // The maximum keeps the whole view on screen; a view wider than the
                        // display gives a negative maximum, and x then ends at that value.
                        int mMaxX = mCurrentResolutionWidthPx - mView.getWidth();
                        int mMaxY = mCurrentResolutionHeightPx - mView.getHeight();

                        mMainViewStartX = Math.max(0, mMainViewStartX); //not moved to left further
                        mMainViewStartX = Math.min(mMaxX, mMainViewStartX); //not moved to right further

                        mMainViewStartY = Math.max(0, mMainViewStartY); //not moved to top further
                        mMainViewStartY = Math.min(mMaxY, mMainViewStartY); //not moved to bottom further
                    } else { // not moved. set as default
                        // An undragged popup is simply re-centred for the new width (or moved to x
                        // 0 in landscape).
                        setDefaultPopupPosition(mContext);
                    }

                    // Font and layout sizes must be set before the window update so the new
                    // dimensions are in place when the layout is applied.
                    setFontAndLayoutSize(); // then set fontsize

                    updateWindowLayoutParams();
                } else {
                    Log.e(TAG, "invalid w/h: " + currentWidth + ", " + currentHeight);
                }
            }
        } catch (NullPointerException e) {
            Log.w(TAG, "onConfigurationChanged NullPointerException occured:", e);
        }
    }

    /**
     * Clears the attachment files cached under the "floating" key, which the MMS view and previews
     * use.
     */
    private static void resetCache(Context context) {
        AttachedFileProvider.resetCache(context, "floating");
    }

    /**
     * @param context
     * @param intent
     * @return true: success. false: failed. to close service.
     */
    private boolean updateNewContentsArrival(Context context, Intent intent) {

        MsgPopupContent newArrived;

        try {
            // With a pduKey the content is built from the PDU parked by pushPdu (the MMS path,
            // which can throw MmsException); otherwise it is built from the body and subject
            // extras.
            if (intent.hasExtra("pduKey")) {
                newArrived = new MsgPopupContent(context,
                        intent.getStringExtra("type"),
                        Long.toString(intent.getLongExtra("msgId", 0L)),
                        intent.getStringExtra("address"),
                        intent.getStringExtra("name"),
                        popPdu(intent.getStringExtra("pduKey")),
                        intent.getLongExtra("date", 0L),
                        intent.getStringExtra("countryIso"));
            } else {
                newArrived = new MsgPopupContent(
                        intent.getStringExtra("type"),
                        Long.toString(intent.getLongExtra("msgId", 0L)),
                        intent.getStringExtra("address"),
                        intent.getStringExtra("name"),
                        intent.getStringExtra("messageBody"),
                        intent.getLongExtra("date", 0L),
                        intent.getStringExtra("mmsSubject"),
                        intent.getStringExtra("countryIso"));
            }
        } catch (NullPointerException e) {
            // A missing extra or a failed PDU parse returns false, and the caller stops the
            // service.
            e.printStackTrace();
            return false;
        } catch (MmsException e) {
            e.printStackTrace();
            return false;
        }

        // Duplicates are detected with contains, which compares through MsgPopupContent's equals;
        // content without a number is rejected by isInvalidContent.
        if (!mPopupContentArray.contains(newArrived) && !isInvalidContent(newArrived)) {
            resetAllAnimation();
            // Raises and reveals the window before the list changes, so the new arrival is seen
            // even if the window was behind other windows or hidden.
            moveToTop();
            unhide();

            // While the user is typing, the new entry goes in front without changing what is
            // shown: mCurrentIndex moves up by one so it still points at the same message.
            // Example: showing 1/2 becomes 2/3.
            if (getImeState()) {
                mPopupContentArray.add(0, newArrived);
                mCurrentIndex++;
                updateMessageCounter();
                updateBackground();
            } else {
                mPopupContentArray.add(0, newArrived);
                // With more than one entry, the new message slides in over a snapshot of the old
                // one; the first message is rendered directly and closes any open preview.
                if (mPopupContentArray.size() > 1) {
                    showNewArriveAnimation();
                } else {
                    // Broadcast CloseSmsPreview intent to SmsPreview to close if it's present
                    sendBroadcast(new Intent(ACTION_PREVIEW_CLOSE));
                    updateUi(0);
                    updateBackground();
                }
            }

        } else {
            Log.e(TAG, "[updateNewContentsArrival]duplicated message or invalid content");
        }
        // Duplicates and invalid content still return true, so a repeated start keeps the service
        // running with its current list.
        return true;
    }

    /**
     * True for null content or content whose number is null or empty; such content cannot be shown
     * or answered.
     */
    private boolean isInvalidContent(MsgPopupContent content) {
        boolean ret = true;

        if (content != null) {
            String number = content.getNumber();
            if (number != null && !TextUtils.isEmpty(number)) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Shows or hides the reply editor for the current content type, then re-places the window,
     * since the editor changes the popup's height.
     */
    private void updateCurrentUi() {
        showHideEditor(isReplyingAvailableType());
        updateWindowLayoutParams();
    }

    /**
     * Returns null for an out-of-range index; a null list means the views were never set up, so
     * the service stops.
     */
    private MsgPopupContent getContent(int index) {
        MsgPopupContent content = null;
        try {
            content = mPopupContentArray.get(index);
        } catch (NullPointerException e) {
            if (DEBUG) {
                Log.d(TAG, "content array is null");
            }
            stopSelf();
        } catch (IndexOutOfBoundsException e) {
            if (DEBUG) {
                Log.d(TAG, "index(" + index + ") is out of bound");
            }
        }

        return content;
    }

    /**
     * Renders entry index into every view and makes it current; an invalid index leaves the
     * display and mCurrentIndex unchanged.
     */
    private void updateUi(int index) {

        MsgPopupContent content = getContent(index);
        if (content == null) {
            if (DEBUG) {
                Log.d(TAG, "failed to get currentContent(" + index + ")");
            }
            return;
        }

        mCurrentContent = content;
        // The index is written only after getContent succeeds, so a failed lookup cannot leave
        // mCurrentIndex pointing past the end.
        mCurrentIndex = index;

        mTitleStartView.setText(mContext.getResources().getString(R.string.p2pmsg_msg_title));
        mTitleEndView.setText(mContext.getResources().getString(R.string.p2p_app_name));

        // change numbers into formatted numbers
        mSenderAddress = content.getNumber();
        // Goes by the code: it becomes true when the contact name differs from the address, which
        // is the case where the number is shown on a second line.
        boolean contactNameIsNumber = false;
        String countryIso;

        // These fixed address values carry no real number, so a string resource stands in as the
        // display name and no formatting is tried.
        if ("Emergency".equals(mSenderAddress)) {
            mSenderName = mContext.getResources().getString(R.string.p2pmsg_broadcast_msg);
        } else if ("Message".equals(mSenderAddress)) {
            mSenderName = mContext.getResources().getString(R.string.p2pmsg_msg_title);
        } else if ("Unknown".equals(mSenderAddress)) {
            mSenderName = mContext.getResources().getString(R.string.p2pmsg_nonumber);
        } else {
            mSenderName = content.getContactName();
            if (!TextUtils.equals(mSenderName, mSenderAddress)) {
                contactNameIsNumber = true;
            }

            // When the name equals the address it is itself a number, so it is formatted using the
            // content's country code, falling back to the device's; e-mail senders are left as
            // they are.
            if (!contactNameIsNumber) {
                if (!Telephony.Mms.isEmailAddress(mSenderName)) { // if no email
                    countryIso = content.getCountryIso();
                    if (TextUtils.isEmpty(countryIso)) {
                        countryIso = P2PConfig.getCurrentCountryIso(mContext);
                    }
                    if (TextUtils.isEmpty(countryIso)) { // NOPMD
                        mSenderName = PhoneNumberUtils.formatNumber(mSenderName);
                    } else {
                        mSenderName = PhoneNumberUtils.formatNumber(mSenderName, countryIso);
                    }
                    // formatNumber answers null for a sender that is not a number
                    if (mSenderName == null) {
                        mSenderName = mSenderAddress;
                    }
                }
            }
        }

        mSenderNameView.setText(mSenderName);
        // The number line appears only when a separate contact name is shown above it; otherwise
        // it is hidden so the number is not displayed twice.
        if (contactNameIsNumber) {
            String formattedSenderNumber;

            if (!Telephony.Mms.isEmailAddress(mSenderAddress)) { // if no email
                countryIso = content.getCountryIso();
                if (TextUtils.isEmpty(countryIso)) {
                    countryIso = P2PConfig.getCurrentCountryIso(mContext);
                }
                if (TextUtils.isEmpty(countryIso)) { // NOPMD
                    formattedSenderNumber = PhoneNumberUtils.formatNumber(mSenderAddress);
                } else {
                    formattedSenderNumber = PhoneNumberUtils.formatNumber(mSenderAddress,
                            countryIso);
                }
            } else {
                formattedSenderNumber = mSenderAddress;
            }
            mSenderNumberView.setText(formattedSenderNumber);
            mSenderNumberView.setVisibility(View.VISIBLE);
        } else {
            mSenderNumberView.setVisibility(View.GONE);
        }

        // A null slideshow means plain text, shown in mMessageView; an MMS subject goes on its own
        // first line. Example: subject "Hi" and body "See you" give "Hi\nSee you".
        if (content.mSlideshow == null) { // if SMS or text-only MMS
            StringBuffer buf = new StringBuffer("");
            if ("mms".equals(content.getTransportType())
                    && !TextUtils.isEmpty(content.getSubject())) {
                buf.append(content.getSubject()).append("\n");
            }
            buf.append(content.getBody());
            mMessageText = buf.toString();
            if (mMessageView != null) {
                mMessageView.setText(mMessageText);
                mMessageView.setScrollY(0);
                mMessageView.setVisibility(View.VISIBLE);
            }
            // The MMS view is destroyed, not only hidden, so media from the previous entry is
            // released when a text entry is shown.
            mMmsView.destroyView();
            mMmsView.setVisibility(View.GONE);
        } else { // MMS contains attachments
            if (mMessageView != null) {
                mMessageView.setVisibility(View.GONE);
            }
            // Attachments are rendered by MsgPopupMmsContentsView using the layout tag, and the
            // plain text view is hidden.
            mMmsView.setContentsView(content.mSlideshow, content.getSubject(), getLayoutTag());
            mMmsView.setScrollY(0);
            mMmsView.setVisibility(View.VISIBLE);
        }
        // setup date string.
        mDateView.setText(LgeStringManager.formatTimeStampForBox(mContext, content.getDate(), false));
        Log.i("MmsFloatingWindowService", "[DBGDBG]content.getDate(): " + content.getDate());
        Log.i("MmsFloatingWindowService", "[DBGDBG]mDateView.getText(): " + mDateView.getText());

        // restore the text being edited for this content
        mInput.setText(content.getEditingText());
        // Each content keeps its own draft; restoring it puts the cursor at the end, and the text
        // counter is refreshed for that draft.
        mInput.setSelection(content.getEditingText().length());
        updateTextCounter(mInput.getText().toString());
        mContentArea.setScrollY(0);
        // The talkback text and editor visibility depend on the fields set above, so they are
        // updated last.
        setTalkback();
        updateCurrentUi();
    }

    /**
     * Joins name, counter, message text and date with newlines, skipping empty parts, and sets the
     * same description on four views so accessibility reads the whole popup from any of them.
     */
    private void setTalkback() {
        StringBuffer buf = new StringBuffer();
        if (mSenderName != null && !TextUtils.isEmpty(mSenderName)) {
            buf.append(mSenderName + "\n");
        }
        if (mMsgCounter.getText() != null && !TextUtils.isEmpty(mMsgCounter.getText())) {
            buf.append(mMsgCounter.getText() + "\n");
        }
        if (mMessageText != null && !TextUtils.isEmpty(mMessageText)) {
            buf.append(mMessageText + "\n");
        }
        if (mDateView.getText() != null && !TextUtils.isEmpty(mDateView.getText())) {
            buf.append(mDateView.getText());
        }

        if (mMessageView != null) {
            mMessageView.setContentDescription(buf.toString());
        }
        mSenderNameView.setContentDescription(buf.toString());
        mMsgCounter.setContentDescription(buf.toString());
        mDateView.setContentDescription(buf.toString());
    }

    /**
     * The layout tag comes from the inflated layout and tells the MMS view which layout variant it
     * sits in.
     */
    private String getLayoutTag() {
        return (String) mAllLayout.getTag();
    }

    // if operator is VZW, return true for RoundRect Ui.
    private boolean isRoundRectUi() {
        // A null or empty operator code yields false; the result picks the layout, dimensions and
        // backgrounds throughout the service.
        String operator = P2PConfig.getBuildtimeOperatorCode();
        Log.d(TAG, "operator: " + operator);
        return !TextUtils.isEmpty(operator) && operator.contains("VZW");
    }

    /**
     * In the round-rect layout the body background switches to an overlay style when more than one
     * message is queued; otherwise the fixed background is set on the whole layout.
     */
    private void updateBackground() {
        if (isRoundRectUi() && mBodyAreaView != null) { // if VZW
            if (mPopupContentArray.size() > 1) {
                mBodyAreaView.setBackgroundResource(R.drawable.p2pmsg_alerting_popup_overlay_bg_vzw);
            } else {
                mBodyAreaView.setBackgroundResource(R.drawable.p2pmsg_alerting_popup_bg_vzw);
            }
        } else {
            mAllLayout.setBackgroundResource(R.drawable.bg_floation_background);
        }
    }

    /**
     * Builds the overlay window parameters once per start; setDefaultPopupPosition must run first
     * because the constructor takes mMainViewStartX/Y.
     */
    private void initServiceWindow() {
        mWindowManager = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);
        setDefaultPopupPosition(mContext);
        // A phone-type overlay that starts unfocusable, lets touches outside it reach the windows
        // below, and receives ACTION_OUTSIDE events, which BaseView uses to drop focus.
        mMainParams = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                mMainViewStartX,
                mMainViewStartY,
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // With top-left gravity, x and y are absolute pixel offsets from the screen's top-left
        // corner, which the drag and clamp code relies on.
        mMainParams.gravity = Gravity.TOP | Gravity.LEFT;
        // A token of its own gives moveToTop a handle for raising this window and the empty window
        // it adds with the same token.
        mMainParams.token = new Binder();
        // ADJUST_PAN lets the system shift the window when the keyboard opens;
        // updateWindowLayoutParams swaps it out temporarily during drags.
        mMainParams.softInputMode = LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    /** set mMainViewStartX/Y, mIsMoved, mViewLayoutParams */
    private void setDefaultPopupPosition(Context context) {
        // Leaves every field untouched when the context or display is missing, so callers keep the
        // previous position.
        if (context == null) {
            Log.e(TAG, "null context");
        } else {

            Display display = mWindowManager.getDefaultDisplay();

            if (display == null) {
                Log.e(TAG, "can't get display");
            } else {

                Point outSize = new Point();
                display.getSize(outSize);
                mCurrentResolutionWidthPx = outSize.x;
                mCurrentResolutionHeightPx = outSize.y;

                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                // Popup width comes from a dimension picked by layout style, so the centring below
                // uses the same width as mViewLayoutParams.
                mMainViewWidthPx = (int) (mContext.getResources().getDimension(
                        (isRoundRectUi() ? R.dimen.p2pmsg_floating_popup_width_vzw
                                : R.dimen.p2pmsg_floating_popup_width)));

                // Example: in portrait on a 1080 px wide display with a 1000 px popup, x = (1080 -
                // 1000) / 2 = 40; in landscape the popup sits at x 0.
                if (check_landscape()) {
                    mMainViewStartX = 0;
                } else {
                    mMainViewStartX = (mCurrentResolutionWidthPx - mMainViewWidthPx) / 2;
                }
                mMainViewStartY = 0;
                // Resetting this means later rotations re-centre the popup instead of scaling a
                // dragged position.
                mIsMoved = false; // states that default start position is being set
                // These child layout parameters fix the popup's width inside mBaseView;
                // updateWindowLayoutParams later adjusts their margins.
                mViewLayoutParams = new FrameLayout.LayoutParams(
                        mMainViewWidthPx, LayoutParams.WRAP_CONTENT);

                mViewLayoutParams.topMargin = 0;
                mViewLayoutParams.bottomMargin = 0;
            }
        }
    }

    /**
     * True only when the current configuration reports landscape; any other orientation counts as
     * not landscape.
     */
    private boolean check_landscape() {
        boolean result = false;

        if (Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation) { // Landscape
            result = true;
        } else {
            result = false;
        }

        return result;
    }// end check_landscape

    /**
     * Inflates the layout variant, wraps it in BaseView, looks up every child view, wires
     * listeners and animator sets, and looks up the reflective window handles used by moveToTop.
     */
    private void initResources() {
        mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isRoundRectUi()) {
            mView = mInflator.inflate(R.layout.p2pmsg_popup_floating_vzw, null);
        } else {
            mView = mInflator.inflate(R.layout.p2pmsg_popup_floating, null);
        }
        mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

        // BaseView is the view actually added to the window; switching off clipping lets mView be
        // drawn outside its bounds during the bounce and slide animations.
        mBaseView = new BaseView(mContext);
        mBaseView.setClipChildren(false);
        mBaseView.setClipToPadding(false);
        mBaseView.addView(mView, mViewLayoutParams);

        mFullFrame = (FrameLayout) mView.findViewById(R.id.p2pmsg_full_frame);
        mGestureListener = new SwipeGestureListener();
        // BaseView.dispatchTouchEvent feeds every touch to this detector first, which is how
        // flings turn into page changes.
        mGestureDetector = new GestureDetector(mContext, mGestureListener, null);
        if (isRoundRectUi()) {
            mBodyAreaView = (LinearLayout) mView.findViewById(R.id.p2pmsg_popup_body_area);
        } else {
            mBodyAreaView = null;
        }
        mViewerView = (LinearLayout) mView.findViewById(R.id.p2pmsg_viewer_layout);
        // This is the layout params object itself; showHideEditor and setFontAndLayoutSize change
        // its height and set it back on mViewerView.
        mViewerViewLayoutParams = mViewerView.getLayoutParams();
        mEditorView = (TableLayout) mView.findViewById(R.id.p2pmsg_editor_layout);
        mAllLayout = (LinearLayout) mView.findViewById(R.id.p2pmsg_all_layout);

        mDateView = (TextView) mView.findViewById(R.id.p2pmsg_date_info);
        mContentArea = (ScrollView) mView.findViewById(R.id.p2pmsg_content_area);

        mAnimationSetNew = new AnimatorSet();
        mAnimationSetClose = new AnimatorSet();
        mAnimationSetShow = new AnimatorSet();
        mAnimationSetPrevNext = new AnimatorSet();
        mAnimationSetHide = new AnimatorSet();

        // All five sets go into mAnimationList so resetAllAnimation can reach them.
        mAnimationList.add(mAnimationSetNew);
        mAnimationList.add(mAnimationSetClose);
        mAnimationList.add(mAnimationSetShow);
        mAnimationList.add(mAnimationSetPrevNext);
        mAnimationList.add(mAnimationSetHide);

        mTitleStartView = (TextView) mView
                .findViewById(R.id.p2pmsg_popup_title_view_start);
        mTitleEndView = (TextView) mView.findViewById(R.id.p2pmsg_popup_title_view_end);
        mSenderNameView = (TextView) mView.findViewById(R.id.p2pmsg_sender_name);
        mSenderNumberView = (TextView) mView.findViewById(R.id.p2pmsg_sender_number);
        mMessageView = (TextView) mView.findViewById(R.id.p2pmsg_message_text);

        mMmsView = (MsgPopupMmsContentsView) mView.findViewById(R.id.p2pmsg_contents);

        mButtonClose = (ImageButton) mView.findViewById(R.id.p2pmsg_close_button);
        mButtonClose.setOnClickListener(this);
        mButtonClose.setContentDescription(getResources().getString(
                R.string.p2pmsg_sp_close_SHORT));
        mPopupTitleArea = (LinearLayout) mView.findViewById(R.id.p2pmsg_popup_title_area);
        // Dragging the title area moves the whole window: the offset of the finger from its start
        // is added to the window position it had at ACTION_DOWN, then clamped to the screen.
        mPopupTitleArea.setOnTouchListener(new OnTouchListener() {
            private float mMoveTouchStartX;
            private float mMoveTouchStartY;
            private int mBeforeMoveX;
            private int mBeforeMoveY;
            int mMaxX;
            int mMaxY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean bRet = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The limits are computed at ACTION_DOWN from the current view size, so a
                        // drag cannot push any part of the popup off screen.
                        mMaxX = mCurrentResolutionWidthPx - mView.getWidth();
                        mMaxY = mCurrentResolutionHeightPx - mView.getHeight();

                        mBeforeMoveX = mMainParams.x;
                        mBeforeMoveY = mMainParams.y;

                        mMoveTouchStartX = event.getRawX();
                        mMoveTouchStartY = event.getRawY();
                        Log.d(TAG, "[mBaseView.oTouch]down: " + mBeforeMoveX + ","
                                + mBeforeMoveY + "," + mMoveTouchStartX + "," + mMoveTouchStartY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: window at x 40, finger down at raw x 300 and moved to 420 gives
                        // 40 + 120 = 160, then clamped to 0..mMaxX.
                        mMainViewStartX = Math.max(0, mBeforeMoveX
                                + (int) (event.getRawX() - mMoveTouchStartX));
                        mMainViewStartX = Math.min(mMaxX, mMainViewStartX);

                        mMainViewStartY = Math.max(0, mBeforeMoveY
                                + (int) (event.getRawY() - mMoveTouchStartY));
                        mMainViewStartY = Math.min(mMaxY, mMainViewStartY);

                        Log.d(TAG, "[mBaseView.oTouch]move: " + mBeforeMoveX + ","
                                + mBeforeMoveY + "," + mMoveTouchStartX + "," + mMoveTouchStartY);
                        Log.d(TAG, "[mBaseView.oTouch]move: " + mMainViewStartX + ","
                                + mMainViewStartY);
                        Log.d(TAG, "[mBaseView.oTouch]move: " + mIsMoved);

                        // Marks the position as user-chosen and applies it while ignoring the
                        // keyboard limit, so the window follows the finger even while the keyboard
                        // is up.
                        mIsMoved = true;
                        updateWindowLayoutParams(true);
                        break;
                    // Returning true for up and down as well as move keeps the whole gesture in
                    // this listener; other actions return false.
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        bRet = false;
                        break;
                }
                return bRet;
            }
        });

        mInput = (EditText) mView.findViewById(R.id.p2pmsg_input);

        // Limits the draft's length using the configured editor size and the encoding for the
        // current region, the same encoding choice updateTextCounter uses.
        mInput.setFilters(new InputFilter[] {
                new LgeByteLengthFilter(this, P2PConfig.getEditorSize(),
                        true,
                        false,
                        (P2PConfig.getPhone_KOREAMode() ? mCountry_KOREA
                                : mCountry_GLOBAL),
                        LgeByteLengthFilter.FILTER_OWNER_MSG_POPUP, mInput)

        });
        // Capitalizes the start of sentences and turns on auto-text for the reply field.
        mInput.setKeyListener(new TextKeyListener(
                TextKeyListener.Capitalize.SENTENCES, true));
        mInput.addTextChangedListener(mEditorWatcher);
        mInput.setOnEditorActionListener(mActionKeyListener);
        mInput.setHint(mInputHintResId);

        mInput.setPrivateImeOptions("com.lge.android.editmode.noEmoji,com.lge.ime.opacity=85");
        // On a tap the notification sound stops, the field takes focus and the keyboard is
        // requested through the handler, after the touch has been handled.
        mInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopNotificationSound(mContext);
                    mInput.requestFocus();

                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOW_INPUT_METHOD),
                            0);
                }

                // Returning false lets the EditText also handle the touch, for cursor placement.
                return false;
            }
        });
        mButtonSend = mView.findViewById(R.id.p2pmsg_button_send);
        // Platforms before Lollipop get a background without ripple; newer ones also centre the
        // button text vertically, which assumes the send view is a Button.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            mButtonSend.setBackground(getResources().getDrawable(R.drawable.p2pmsg_send_button_background_noripple));
        } else {
            mButtonSend.setBackground(getResources().getDrawable(R.drawable.p2pmsg_send_button_background));
            ((Button) mButtonSend).setGravity(Gravity.CENTER); //for vertical center
        }
        mButtonSend.setOnClickListener(this);

        if (mButtonSend instanceof Button) {
            ((Button) mButtonSend).setText(R.string.p2pmsg_send);
        }

        mTextCounter = (TextView) mView.findViewById(R.id.p2pmsg_text_counter);
        mMsgCounter = (TextView) mView.findViewById(R.id.p2pmsg_counter);

        // A new empty list for each start; updateNewContentsArrival fills it after this method
        // returns.
        mPopupContentArray = new ArrayList<MsgPopupContent>();
        // Holds bitmap snapshots of the popup that the new, next and previous animations slide
        // over.
        mCapturedView = new ImageView(mContext);

        // Applies the default position before the window is shown; updateViewLayout fails here
        // because mBaseView is not attached yet, and that exception is caught and logged.
        updateWindowLayoutParams();

        // Removes the window if the current mBaseView is attached and clears the attachment cache
        // before new content arrives.
        removeAllViews();
        resetCache(mContext);

        // Finds the system window manager binder and its moveWindowTokenToTop method by
        // reflection; if a step throws, the fields after it keep their earlier values and the
        // error is only printed.
        try { // for moveWindowTokenToTop
            sGetServiceMethod = Class.forName("android.os.ServiceManager")
                    .getDeclaredMethod("getService", String.class);
            Object binderObject = sGetServiceMethod.invoke(null, "window"); // binder

            sIWindowManagerStubAsInterfaceMethod = Class.forName("android.view.IWindowManager$Stub").getDeclaredMethod("asInterface",
                    IBinder.class);
            sIWindowManager = sIWindowManagerStubAsInterfaceMethod.invoke(null, binderObject); // manager
            sMoveWindowTokenToTopMethod = Class.forName("android.view.IWindowManager")
                    .getDeclaredMethod("moveWindowTokenToTop", IBinder.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API level N a reflected NotificationManager method stops the sound; on older platforms
     * a broadcast asks the media side to stop. Any failure is logged and ignored.
     */
    private static void stopNotificationSound(Context context) {
        if (context != null) {
            try{
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    NotificationManager mNotificationManager =
                        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if(mNotificationManager != null){
                        NotificationManager.class.getMethod("forceStopNotificationSound").invoke(mNotificationManager);
                    }
                }else {
                    Intent intent = new Intent("com.lge.media.STOP_NOTIFICATION");
                    context.sendBroadcast(intent);
                }
            } catch(Exception e){
                Log.e(TAG, "failed sound stop");
            }
        }
    }

    /**
     * Adds mBaseView to the window manager and plays the entry animation; a rejected window token
     * stops the service instead of showing the window.
     */
    private void show() {
        resetAllAnimation();

        // Overshoot distance for the bounce: the popup slides slightly past its resting place and
        // then settles back.
        int bounceMargin = GraphicUtil.dipToPx(mContext, 10.0f);

        try{
            mWindowManager.addView(mBaseView, mMainParams);
        } catch (BadTokenException e) {
            Log.d(TAG, "BadTokenException~!!!");
            stopSelf();
            return;
        }

        mBaseView.setVisibility(View.VISIBLE);
        updateWindowLayoutParams();

        // Measuring with unspecified sizes gives a height for the start offset before the first
        // layout pass has run.
        mAllLayout.measure(0, 0);
        int start = -GraphicUtil.dipToPx(mContext, mAllLayout.getMeasuredHeight());
        int target = HORIZONTAL_ANIMATION ? (int) mAllLayout.getX() : 0;

        ValueAnimator animMoveDown = HORIZONTAL_ANIMATION ? ObjectAnimator
                .ofFloat(mView, View.X.getName(), start, target + bounceMargin)
                : ObjectAnimator.ofFloat(mView, View.Y.getName(), start,
                        target + bounceMargin); // view is showing animation at full opacity
        ValueAnimator animBounce = HORIZONTAL_ANIMATION ? ObjectAnimator
                .ofFloat(mView, View.X.getName(), target + bounceMargin, target)
                : ObjectAnimator.ofFloat(mView, View.Y.getName(), target + bounceMargin,
                        target);
        ValueAnimator animDimm = ObjectAnimator.ofFloat(mView, View.ALPHA.getName(), 0.0f,
                1.0f); // view is showing animation at full opacity

        animMoveDown.setDuration(ANI_DURATION);
        animBounce.setDuration(ANI_DURATION);
        animDimm.setDuration(ANI_DURATION);

        animMoveDown.setInterpolator(new DecelerateInterpolator());
        animBounce.setInterpolator(new DecelerateInterpolator());
        animDimm.setInterpolator(new DecelerateInterpolator());

        mAnimationSetShow.removeAllListeners();
        mAnimationSetShow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end listener puts the view back at 0,0 so later position and drag maths
                // start from the window origin.
                mView.setX(0);
                mView.setY(0);
            }
        });

        // The slide and the fade run together for 300 ms, then the 300 ms bounce runs, so the
        // entry takes 600 ms in all.
        mAnimationSetShow.play(animMoveDown).with(animDimm).before(animBounce);
        mAnimationSetShow.play(animBounce);

        mAnimationSetShow.start();
    }

    /**
     * Disables sending, closes related previews and notifications, then removes the window and
     * stops the service, right away if no content was ever shown and after a 600 ms slide-up and
     * fade otherwise.
     */
    private void close(int closeType) {
        Log.w(TAG, "[LGE]close()/type:" + closeType);

        // Disabling the send button before the animation stops a second send during the close; the
        // views stay visible so the layout does not jump while it slides away.
        if(mButtonSend != null && mButtonSend.isEnabled()){
            mButtonSend.setEnabled(false);
            mButtonSend.setVisibility (View.VISIBLE);
            mTextCounter.setVisibility (View.VISIBLE);
        }

        // Broadcast CloseSmsPreview intent to SmsPreview to close if it's present
        sendBroadcast(new Intent(ACTION_PREVIEW_CLOSE));
        // Closes the image and video viewers that could have been opened from this popup, and
        // cancels all message notifications.
        sendBroadcast(new Intent(IMG_CLOSE_ACTION));
        sendBroadcast(new Intent(VIDEO_CLOSE_ACTION));
        MessagingNotification.cancelAllNotification(mContext);

        // With no content the close animation would have nothing to show, so cleanup happens
        // immediately.
        if (mCurrentContent == null) {
            removeAllViews(); // force remove views
            resetCache(mContext);
            stopSelf();
        } else {
            // A second close request while the animation is running is ignored, so removal and
            // stopSelf run only once per animation.
            if (!mAnimationSetClose.isRunning()) {
                resetAllAnimation();
                // Clearing the draft before leaving means no half-typed reply survives for that
                // message.
                mCurrentContent.setEditingText("");

                // Tells the input method side that the popup is closing.
                setCloseState();

                int start = 0;
                // The target is the negative converted measured height, so the popup slides up out
                // of view while fading to transparent.
                int target = start
                        - GraphicUtil.dipToPx(mContext, mAllLayout.getMeasuredHeight());

                ValueAnimator anim = HORIZONTAL_ANIMATION ? ObjectAnimator
                        .ofFloat(mView, View.X.getName(), start, target) : ObjectAnimator
                        .ofFloat(mView, View.Y.getName(), start, target);
                ValueAnimator animDimm = ObjectAnimator.ofFloat(mView, View.ALPHA.getName(),
                        1.0f, 0.0f);

                anim.setDuration(600);
                animDimm.setDuration(600);

                anim.setInterpolator(new AccelerateInterpolator());
                animDimm.setInterpolator(new AccelerateInterpolator());

                mAnimationSetClose.play(anim).with(animDimm);

                mAnimationSetClose.removeAllListeners();
                // The listener is replaced on each close; resetAllAnimation removes it before
                // cancelling, so a cancelled close never stops the service.
                mAnimationSetClose.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeAllViews(); // force remove views
                        resetCache(mContext);
                        stopSelf();
                    }
                });

                mAnimationSetClose.start();
            }
        }
    }

    /**
     * A fresh set in the used one's place in mAnimationList, because play() adds to the
     * animators a set already holds and start() would run them all again.
     */
    private AnimatorSet renewAnimatorSet(AnimatorSet used) {
        AnimatorSet fresh = new AnimatorSet();
        // used must already be in mAnimationList; indexOf would return -1 otherwise and set would
        // throw.
        mAnimationList.set(mAnimationList.indexOf(used), fresh);
        return fresh;
    }

    /**
     * Cancels every started animator set and puts mView back at x 0 with full opacity, so a new
     * animation never starts from a half-animated state.
     */
    private void resetAllAnimation() {
        for (AnimatorSet ani : mAnimationList) {
            if (ani != null) {
                if (ani.isStarted()) {
                    // Listeners are removed before cancelling the close set, because cancel also
                    // calls onAnimationEnd, which would remove the window and stop the service.
                    if (ani == mAnimationSetClose) { // cancel close animation by force
                        ani.removeAllListeners();
                        ani.cancel();
                        mView.setX(0);
                        mView.setY(0);
                    } else {
                        // For the other sets, cancelling first lets their end listeners run, which
                        // removes the snapshot view and resets the layout position, before the
                        // listeners are dropped.
                        ani.cancel();
                        ani.removeAllListeners();
                    }
                }
            }
        }
        if (mView != null) {
            mView.setX(0);
            mView.setAlpha(1.f);
        }
    }

    // remove the popup window from the screen
    private void removeAllViews() {
        if (mBaseView != null && mBaseView.getParent() != null) {
            mWindowManager.removeView(mBaseView);
        }
    }

    /**
     * Paging needs at least two messages; a fling with one or none does nothing and leaves the
     * notification sound playing.
     */
    private void processGesture(int type) {
        if (mPopupContentArray.size() <= 1) {
            return;
        }

        switch (type) {
            case GESTURE_TYPE_RIGHT:
                showNextAnimation();
                break;
            case GESTURE_TYPE_LEFT:
                showPrevAnimation();
                break;
            default:
                break;
        }

        // Any page change also silences the notification sound.
        stopNotificationSound(mContext);
    }

    /**
     * Toggles FLAG_LAYOUT_NO_LIMITS and applies it at once; the update throws while the window is
     * not attached, which is caught.
     */
    private void setWindowNoLimit(boolean bNoLimit) {
        if (bNoLimit) {
            mMainParams.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            mMainParams.flags &= ~LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        try {
            mWindowManager.updateViewLayout(mBaseView, mMainParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focused, the window can take key input and shows the cursor and the editing hint; unfocused,
     * input goes back to the windows below, the tap-to-reply hint returns and the window may
     * extend past the screen limits.
     */
    private void updateWindowFocus(boolean bFocus) {
        if (bFocus) {

            // Both flags are cleared together and set together, so the two are never out of step.
            mMainParams.flags &= ~LayoutParams.FLAG_NOT_FOCUSABLE;
            mMainParams.flags &= ~LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            mInput.setCursorVisible(true);
            mInputHintResId = R.string.enter_message;
            mInput.setHint(mInputHintResId);

            Log.d(TAG, "unpdate window focuse");
        } else {

            mMainParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
            mMainParams.flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            mInput.setCursorVisible(false);
            mInputHintResId = R.string.p2pmsg_sp_tap_to_reply_NORMAL;
            mInput.setHint(mInputHintResId);

            // setWindowNoLimit already applies the parameters, so the unfocused path updates the
            // layout twice.
            setWindowNoLimit(true);
            Log.d(TAG, "unpdate window not focuse");
        }

        try {
            mWindowManager.updateViewLayout(mBaseView, mMainParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default form: keeps the popup above the keyboard when a reply can be typed and the keyboard
     * is up.
     */
    private void updateWindowLayoutParams() {
        updateWindowLayoutParams(false);
    }

    /** set mMainParams.x/y, mViewLayoutParams.topMargin */
    private void updateWindowLayoutParams(boolean ignoreImeLimitation) {
        // The keyboard limit applies only when the current content can be answered and mIMEOn is
        // set.
        final boolean isImeOverlayException = isReplyingAvailableType() && getImeState();

        final int imeTop = (int) (mContext.getResources().getDimension(R.dimen.p2pmsg_ime_top));
        // maxY is the lowest top edge that keeps the popup above the keyboard. Example: keyboard
        // top 800 px and a 500 px view give maxY 300, so a popup dragged to y 450 is shown at y
        // 300.
        final int maxY = imeTop - mView.getHeight();

        mMainParams.x = mMainViewStartX;

        if (isImeOverlayException && !ignoreImeLimitation) { // cover by IME

            mMainParams.y = 0; // by default

            // In portrait without NotificationPreference support the popup is pinned to the top
            // while the keyboard is up; otherwise it keeps its own y unless that would overlap the
            // keyboard.
            if (check_landscape() || NotificationPreference.isSupported(this)) { // move up to avoid IME overlap
                if (mMainViewStartY > maxY) {
                    mMainParams.y = Math.min(maxY, mMainViewStartY);
                } else {
                    mMainParams.y = mMainViewStartY;
                }
            }
        } else { // default (no IME)

            mMainParams.y = mMainViewStartY;
        }

        // if popup is outside of screen top, hide overlapped part (plus becomes minus)
        if (mMainParams.y < 0) {
            // Example: y of -50 becomes window y 0, a top margin of -50 and a bottom margin of 50,
            // so the window stays on screen and the view's top 50 px are cut off inside it.
            mViewLayoutParams.topMargin = mMainParams.y;
            mViewLayoutParams.bottomMargin = -mMainParams.y;
            mMainParams.y = 0;
        } else {
            mViewLayoutParams.topMargin = 0;
            mViewLayoutParams.bottomMargin = 0;
        }

        Log.d(TAG, "[updateWindowLayoutParams]: " + mViewLayoutParams.topMargin);

        // During a drag the system must not pan the window for the keyboard, so ADJUST_NOTHING is
        // set just for this one update.
        if (ignoreImeLimitation) {
            mMainParams.softInputMode = LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        }

        // updateViewLayout throws if the window is not attached (before show or after close); the
        // exception is only logged.
        try {
            Log.d(TAG, "[updateWindowLayoutParams]: " + mMainParams.x + ", " + mMainParams.y);
            mWindowManager.updateViewLayout(mBaseView, mMainParams);
            mView.setLayoutParams(mViewLayoutParams);
        } catch (Exception e) {
            Log.d(TAG, "[updateWindowLayoutParams] catched");
        }

        // The pan mode is restored on mMainParams only and reaches the window at its next update.
        if (ignoreImeLimitation) {
            mMainParams.softInputMode = LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | LayoutParams.SOFT_INPUT_ADJUST_PAN;
        }
    }

    /**
     * The service is start-only and cannot be bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Both buttons first ask the keyboard to hide; only the close button passes the close flag, so
     * its hide result runs the close-specific state reset.
     */
    @Override
    public void onClick(View v) {

        if (v == mButtonSend) {
            hideInputMethod_none(mContext, false);
            replyToSender();
        } else if (v == mButtonClose) {
            hideInputMethod_none(mContext, true);
            close(CLOSE_TYPE_BUTTON);
        }
    }

    /**
     * With the editor shown, the viewer gets the fixed-area height; when hidden, the keyboard is
     * dismissed and the viewer shrinks to the minimum height (round-rect keeps the fixed height
     * and an invisible editor, so the frame size does not change).
     */
    private void showHideEditor(boolean show) {
        if (show) {
            mEditorView.setVisibility(View.VISIBLE);
            mViewerViewLayoutParams.height = (int) (mContext.getResources().getDimension(
                    (isRoundRectUi() ? R.dimen.p2pmsg_floating_fixed_area_height_vzw
                            : R.dimen.p2pmsg_floating_fixed_area_height)));
            mViewerView.setLayoutParams(mViewerViewLayoutParams);
        } else {
            if (mInput != null && getImeState()) {
                hideInputMethod(mContext);
            }
            mEditorView.setVisibility(isRoundRectUi() ? View.INVISIBLE : View.GONE);
            mViewerViewLayoutParams.height = (int) (mContext.getResources().getDimension(
                    (isRoundRectUi() ? R.dimen.p2pmsg_floating_fixed_area_height_vzw
                            : R.dimen.p2pmsg_floating_popup_min_height)));
            mViewerView.setLayoutParams(mViewerViewLayoutParams);
        }
    }

    /**
     * Clears the no-limit flag and asks for the keyboard; mShowInputResultReceiver marks the
     * keyboard as up once the system reports it shown.
     */
    private void showInputMethod(Context context) {
        if (context == null || mInput == null) {
            return;
        }

        setWindowNoLimit(false);

        InputMethodManager input = null;

        try {
            // A soft keypad hide broadcast goes out before the keyboard is requested.
            Intent broadcast = new Intent("com.lge.softkeypad.intent.HIDE");
            sendBroadcast(broadcast);
            input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (input != null) {
            Log.d(TAG, "[LGE] showInputMethod");
            input.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT, mShowInputResultReceiver);
        }

    }

    /**
     * Hide used by internal state changes, which passes no close flag.
     */
    private void hideInputMethod(Context context) {
        hideInputMethod_none(context, false);
    }

    /**
     * Hides the keyboard and routes the result to the receiver chosen by bClose; if the input
     * method reports nothing to hide, the receiver's doHide runs directly so state is reset
     * anyway.
     */
    private void hideInputMethod_none(Context context, boolean bClose) {
        if (context == null || mInput == null) {
            return;
        }

        InputMethodManager input = null;
        try {
            input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (input != null) {
            Log.d(TAG, "[LGE] hideInputMethod");

            // The close variant resets the keyboard state through setImeState, while the normal
            // variant also re-renders the current entry.
            InputResultReceiver receiver = bClose ? mHideInputResultReceiverClose
                    : mHideInputResultReceiver;
            if (!input.hideSoftInputFromWindow(mInput.getWindowToken(),
                    0, receiver)) {
                // this might occur when ime is not shown on screen, just notify
                receiver.doHide();
            }
        }
    }

    /**
     * Sends when a hardware keyboard mode is active and Enter is pressed with the send-with-Enter
     * setting at 0 or 1, or otherwise when the soft keyboard's send action fires.
     */
    private final OnEditorActionListener mActionKeyListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean bSend = false;

            if (P2PConfig.getBTKeyboardConnectMode()) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    int value = P2PConfig.getSendMsgWithEnterKeyMode();
                    if (value == 0 || value == 1) {
                        bSend = true;
                    }
                }
            } else if (actionId == EditorInfo.IME_ACTION_SEND) {
                bSend = true;
            }

            if (bSend) {
                replyToSender();
            }
            // Always returns false, so the editor still runs its default action handling after a
            // send.
            return false;
        }
    };

    /**
     * Keeps the counter, send button and stored draft in step with every edit.
     */
    private final TextWatcher mEditorWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // We handle visibility in onTextChanged().
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // not interest
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateTextCounter(s);
        }
    };

    /**
     * Helper to return whether the specified text has content to send
     *
     * @param text :text content
     *
     * @return boolean - content length is not 0/true:hasText()
     */
    private boolean hasText(CharSequence text) {
        // Text counts as sendable when it has non-whitespace or any newline. Example: "   "
        // returns false, while " \n" returns true.
        return (text != null && (TextUtils.getTrimmedLength(text) > 0
                || Enter_key_check(text)));
    }

    /**
     * Saves the draft into the current content, shows or hides the counter and send button, and
     * computes the remaining-characters figure; without current content it does nothing at all.
     */
    private void updateTextCounter(CharSequence text) {

        if (mCurrentContent != null) {
            mCurrentContent.setEditingText(text.toString());
        } else {
            return;
        }

        int msgCount = 0;
        int remainingInCurrentMessage = 0;
        // Any encoding setting other than 1 uses the global counter; 1 uses the byte count in
        // KSC5601.
        boolean forceGsm7bit = (P2PConfig.getSmsCharacterEncoding()) != 1;
        if (forceGsm7bit) {
            Log.v(TAG, "forceGsm7bit -is global ");
        } else {
            Log.v(TAG, "forceGsm7bit -is Korea ");
        }
        // Show the counter and send button only when there is text to send.
        if (hasText(text)) {
            // The send button is enabled only while there is text to send, which also stops empty
            // replies from the button.
            mTextCounter.setVisibility(View.VISIBLE);
            mButtonSend.setVisibility (View.VISIBLE);
            mButtonSend.setEnabled (true);
        } else {
            mTextCounter.setVisibility(View.GONE);
            mButtonSend.setVisibility (View.GONE);
            mButtonSend.setEnabled (false);
        }

        msgCount = text.length();
        if (forceGsm7bit) {// Counter show GLOBAL MODE
            // Once any character above 0xFF is present the limit drops to 70. Example: 50
            // characters leaves 20; 75 characters sets the limit to 75 and shows 0 instead of a
            // negative number.
            if (Unicode_check(text) == true) {// Once Unicode Character inserted -> prevent over 70
                                              // of counter bar.
                if (msgCount > GLOBAL_MIN) {
                    sMaxTextLength = msgCount;
                    remainingInCurrentMessage = 0;
                } else {
                    sMaxTextLength = GLOBAL_MIN;
                    remainingInCurrentMessage = GLOBAL_MIN - msgCount;
                }
            } else {
                // Example: 30 characters of Latin-1 text leave 140 - 30 = 110.
                sMaxTextLength = GLOBAL_MAX;
                remainingInCurrentMessage = GLOBAL_MAX - msgCount;
            }
        } else {// Counter show KOREAN MODE
            String after_text = text.toString();
            try {
                // Counts the remaining bytes out of 80 in KSC5601 plus the adjustment the length
                // filter reports; if the encoding is not available the counter shows 0.
                remainingInCurrentMessage = KSC_MAX - after_text.getBytes(mCountry_KOREA).length
                        + LgeByteLengthFilter.get_pluslength();
            } catch (Exception e) {
                Log.d(TAG, "[LGE]after_text.getBytes(KSC5601)exception ");
                remainingInCurrentMessage = 0;
            }
        }

        // Display the remaining characters and number of messages.
        String counterText = String.valueOf(remainingInCurrentMessage);
        mTextCounter.setText(counterText);
        updateMessageCounter();
    }

    /**
     * True when any character lies above 0xFF, that is outside Latin-1; an empty sequence gives
     * false.
     */
    private static boolean Unicode_check(CharSequence textcontent) {
        for (int i = 0; i < textcontent.length(); i++) {
            if (textcontent.toString().charAt(i) > 0xFF) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text holds a newline; hasText uses this so a line break alone counts as
     * content.
     */
    private static boolean Enter_key_check(CharSequence textcontent) {
        for (int i = 0; i < textcontent.length(); i++) {
            if (textcontent.toString().charAt(i) == '\n') {
                return true;
            }
        }
        return false;
    }

    /**
     * Public static access to the limit last chosen by updateTextCounter.
     */
    public static int Check_unicode() {
        return sMaxTextLength;
    }

    /**
     * Shows a position such as "2/5" only when more than one message is queued; with zero or one
     * the counter is blank.
     */
    private void updateMessageCounter() {
        if (mPopupContentArray.size() > 1) {
            mMsgCounter.setText((mCurrentIndex + 1) + "/" + mPopupContentArray.size());
            mMsgCounter.setClickable(true);
            mMsgCounter.setContentDescription(getResources().getString(
                    R.string.p2pmsg_notification_multi_count,
                    mPopupContentArray.size(), (mCurrentIndex + 1)));
        } else {
            mMsgCounter.setText("");
        }
    }

    /**
     * Sends the draft to the current content's number; a failed send keeps the message and the
     * draft so the user can try again.
     */
    private void replyToSender() {

        if (mCurrentContent != null) {
            String address = mCurrentContent.getNumber();
            String body = mInput.getText().toString();

            P2PUnit pu = new P2PUnitSendSms.Builder(mContext)
                            .setAddress(address)
                            .setBody(body)
                            .build();
            boolean success = pu.doSend(mService);
            if (!success) {
                return;
            }

            // After a successful send the answered message leaves the list; if none remain the
            // popup closes, otherwise open viewers are closed and the neighbouring message is
            // shown.
            mPopupContentArray.remove(mCurrentContent);
            if (mPopupContentArray.size() == 0) {
                close(CLOSE_TYPE_SEND);
            } else {
                sendBroadcast(new Intent(ACTION_PREVIEW_CLOSE));
                sendBroadcast(new Intent(IMG_CLOSE_ACTION));
                sendBroadcast(new Intent(VIDEO_CLOSE_ACTION));

                // When the last entry was removed, the index now equals the size and steps back
                // one. Example: 3 entries at index 2 leave 2 entries and index 1; removing index 0
                // of 3 keeps index 0, now the next message.
                if (mPopupContentArray.size() == mCurrentIndex) {
                    --mCurrentIndex;
                }
                updateUi(mCurrentIndex);
                updateBackground();
            }
        }
    }

    /**
     * Maps each broadcast to hide, unhide, a content update or close; one instance is registered
     * twice with different filters.
     */
    class CommonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                if (action != null) {
                    Log.w(TAG, "[LGE]CommonBroadcastReceiver/ " + action);

                    // Screen and unlock events do not hide or reveal the popup while an image or
                    // video viewer has asked it to stay hidden.
                    if (action.equals(ACTION_UNLOCK) && !sImg_hide && !sVid_hide) {
                        unhide();
                    } else if (action.equals(ACTION_SCREEN_ON) && !sImg_hide && !sVid_hide) {
                        unhide();
                    } else if (action.equals(ACTION_SCREEN_OFF) && !sImg_hide && !sVid_hide) {
                        hide();
                    } else if (action.equals(ACTION_OUTGOING_CALL)) {
                        // no action
                    } else if (action.equals(ACTION_PHONESTATE)) {
                        // The call state extra decides the action: idle reveals the popup, while
                        // ringing or an active call hides it.
                        String state = intent.getStringExtra("state");
                        if (state != null) {
                            Log.d(TAG, "[LGE]CommonBroadcastReceiver/ " + action + "/" + state);
                            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                                unhide();
                            } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                                hide();
                            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                                hide();
                            }
                        }
                    } else if (action.equals(ACTION_INCALL_POPUP_TYPE)) {
                        // no action
                    } else if (action.equals(ACTION_INCALL_FULL_TYPE)) {
                        hide();
                    } else if (action.equals(ACTION_HIDE_FLOATING)) {
                        Log.d(TAG, "ACTION_HIDE_FLOATING");
                        // The sender's package extra is passed on, so hide() can ignore requests
                        // from the excluded camera package.
                        hide(intent.getStringExtra("package"));
                    } else if (action.equals(ACTION_SHOW_FLOATING)) {
                        Log.d(TAG, "ACTION_SHOW_FLOATING");
                        unhide();
                    } else if (action.equals(ACTION_IMG_HIDE_FLOATING)) {
                        Log.d(TAG, "ACTION_IMG_HIDE_FLOATING");
                        // The flag is set before hiding, so a later screen-on or unlock cannot
                        // bring the popup back until the matching show action clears it.
                        sImg_hide = true;
                        hide();
                    } else if (action.equals(ACTION_IMG_SHOW_FLOATING)) {
                        Log.d(TAG, "ACTION_IMG_SHOW_FLOATING");
                        sImg_hide = false;
                        unhide();
                    } else if (action.equals(ACTION_VIDEO_HIDE_FLOATING)) {
                        Log.d(TAG, "ACTION_VIDEO_HIDE_FLOATING");
                        sVid_hide = true;
                        hide();
                    } else if (action.equals(ACTION_VIDEO_SHOW_FLOATING)) {
                        Log.d(TAG, "ACTION_VIDEO_SHOW_FLOATING");
                        sVid_hide = false;
                        unhide();
                    } else if (action.equals(ACTION_KR_CBS_HIDE_FLOATING)) {
                        hide();
                    } else if (action.equals(ACTION_KR_CBS_SHOW_FLOATING)) {
                        unhide();
                    } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                        // Re-renders the current entry and reapplies the send label and hint so
                        // they pick up strings in the new locale.
                        updateUi(mCurrentIndex);
                        if (mButtonSend instanceof Button) {
                            ((Button) mButtonSend).setText(R.string.p2pmsg_send);
                        }
                        mInput.setHint(mInputHintResId);
                    } else if (action.equals(ACTION_UPDATE)) {
                        // New content can arrive without a new start command; the boolean result
                        // is ignored here, so a bad update leaves the popup as it is.
                        updateNewContentsArrival(mContext, intent);
                    } else if (action.equals(ACTION_CLOSE)) {
                        // The close runs from the handler after this receiver returns, while the
                        // attachment cache is cleared right away.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CLOSE_POPUP), 0);

                        resetCache(mContext);
                    }
                }
            }// end if intent != null
        }// end onReceive
    }

    /**
     * Base for keyboard show/hide result receivers; mClose selects whether a hide comes from the
     * close button, and doHide/doShow hold the shared state changes.
     */
    abstract class InputResultReceiver extends ResultReceiver {

        final boolean mClose;

        public InputResultReceiver(boolean bClose) {
            // The Handler is created with the constructing thread's looper, so results arrive on
            // that thread and may touch views.
            super(new Handler() {
            });
            mClose = bClose;
        }

        /**
         * CALL THIS METHOD IN CHILD's onReceiveResult
         */
        public void doHide() {
            if (mClose) { // restore IME state only happens when triggered by close button
                setImeState(false);
            } else {
                // A hide that does not come from closing sets the flag directly and re-renders the
                // current entry, keeping the user on the same message.
                mIMEOn = false;
                updateUi(mCurrentIndex);
            }
            // Every hide drops window focus, so keyboard input goes back to the app underneath.
            updateWindowFocus(false);
        }

        /**
         * CALL THIS METHOD IN CHILD's onReceiveResult
         */
        public void doShow() {
            // Marks the keyboard as up; in landscape the editor and window position are refreshed
            // right away.
            setImeState(true);

            if (check_landscape()) {
                updateCurrentUi();
            }
        }
    }

    /**
     * Calls doHide only when the input method reports the keyboard hidden or already hidden; other
     * result codes are ignored.
     */
    class HideInputResultReceiver extends InputResultReceiver {

        public HideInputResultReceiver(boolean bClose) {
            super(bClose);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                case InputMethodManager.RESULT_HIDDEN:
                case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
                    doHide();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Calls doShow only for RESULT_SHOWN; for any other code the keyboard state stays as it was.
     */
    class ShowInputResultReceiver extends InputResultReceiver {

        public ShowInputResultReceiver() {
            super(false);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                case InputMethodManager.RESULT_SHOWN:
                    doShow();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One long-lived receiver of each kind; the BaseView key and touch handling and onClick reach
     * them through showInputMethod and hideInputMethod_none.
     */
    InputResultReceiver mShowInputResultReceiver = new ShowInputResultReceiver();
    InputResultReceiver mHideInputResultReceiver = new HideInputResultReceiver(false);
    InputResultReceiver mHideInputResultReceiverClose = new HideInputResultReceiver(true);

    /**
     * Registers the system and overlay actions without a permission, and the update and close
     * actions with one that senders must hold.
     */
    private void registerBroadcastReceiver() {
        unregisterBroadcastReceiver();

        IntentFilter broadcastFilter = new IntentFilter();

        broadcastFilter.addAction(ACTION_OUTGOING_CALL);
        broadcastFilter.addAction(ACTION_PHONESTATE);
        broadcastFilter.addAction(ACTION_SHOW_FLOATING);
        broadcastFilter.addAction(ACTION_HIDE_FLOATING);
        broadcastFilter.addAction(ACTION_IMG_SHOW_FLOATING);
        broadcastFilter.addAction(ACTION_IMG_HIDE_FLOATING);
        broadcastFilter.addAction(ACTION_VIDEO_SHOW_FLOATING);
        broadcastFilter.addAction(ACTION_VIDEO_HIDE_FLOATING);
        broadcastFilter.addAction(ACTION_KR_CBS_SHOW_FLOATING);
        broadcastFilter.addAction(ACTION_KR_CBS_HIDE_FLOATING);
        broadcastFilter.addAction(ACTION_UNLOCK);
        broadcastFilter.addAction(ACTION_SCREEN_ON);
        broadcastFilter.addAction(ACTION_SCREEN_OFF);
        broadcastFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        broadcastFilter.addAction(ACTION_VIDEO_FLOATING_COMPLETED);
        broadcastFilter.addAction(ACTION_INCALL_POPUP_TYPE);
        broadcastFilter.addAction(ACTION_INCALL_FULL_TYPE);

        mBroadcastReceiver = new CommonBroadcastReceiver();
        registerReceiver(mBroadcastReceiver, broadcastFilter);
        IntentFilter popupFilter = new IntentFilter(ACTION_UPDATE);
        popupFilter.addAction(ACTION_CLOSE);
        // The same receiver object serves both filters, so the single unregisterReceiver call
        // removes both registrations.
        registerReceiver(mBroadcastReceiver, popupFilter, PERMISSION_POPUP, null);
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and nothing else is
     * unregistered.
     */
    private void unregisterBroadcastReceiver() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Hide with no package, so the package exception never applies.
     */
    private void hide() {
        hide(null);
    }

    private void hide(String packageName) {
        // the popup stays visible while the camera is launched
        if ("com.lge.camera".equals(packageName)) {
            return;
        }

        // Only a visible popup is faded out, so repeated hide requests do not restart the fade.
        if (mBaseView.getVisibility() != View.VISIBLE) {
            return;
        }

        // Ending an earlier hide or reveal fade first lets its end listener run before the new
        // fade replaces it.
        if (mAnimationSetHide.isRunning()) {
            mAnimationSetHide.end();
        }

        // The keyboard is dismissed so it does not stay up over a hidden popup.
        hideInputMethod(mContext);

        ValueAnimator animDimm = ObjectAnimator.ofFloat(mView, View.ALPHA.getName(), 1.0f,
                0.0f); // disappears animation

        animDimm.setDuration(150);
        animDimm.setInterpolator(new DecelerateInterpolator());

        // A fresh set is needed because play() on a used set would add to the animators it already
        // holds.
        mAnimationSetHide = renewAnimatorSet(mAnimationSetHide);
        mAnimationSetHide.removeAllListeners();
        mAnimationSetHide.play(animDimm);
        mAnimationSetHide.start();

        // The popup becomes GONE only when the 150 ms fade ends; until then unhide sees it as
        // visible and does nothing.
        mAnimationSetHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mBaseView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing while the keyguard restricts input, so message content is not revealed over the
     * lock screen; otherwise fades a GONE popup back in over 150 ms.
     */
    private void unhide() {
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }

        if (mBaseView.getVisibility() == View.GONE) {

            // Ending a leftover hide fade runs its listener, which sets GONE, before the line
            // below makes the popup visible, so the order of these steps matters.
            if (mAnimationSetHide.isRunning()) {
                mAnimationSetHide.end();
            }

            mBaseView.setVisibility(View.VISIBLE);

            ValueAnimator animDimm = ObjectAnimator.ofFloat(mView, View.ALPHA.getName(),
                    0.0f, 1.0f); // appears animation

            animDimm.setDuration(150);
            animDimm.setInterpolator(new DecelerateInterpolator());

            mAnimationSetHide = renewAnimatorSet(mAnimationSetHide);
            mAnimationSetHide.removeAllListeners();
            mAnimationSetHide.play(animDimm);
            mAnimationSetHide.start();
        }
    }

    /**
     * Snapshots the popup as it is, renders the newest entry, and slides the new content down from
     * above over the snapshot for 600 ms.
     */
    private void showNewArriveAnimation() {
        // The drawing cache supplies the bitmap of the current content before updateUi replaces
        // it.
        mAllLayout.setDrawingCacheEnabled(true);
        Bitmap capturedBmp = mAllLayout.getDrawingCache();

        mCapturedView.setImageBitmap(capturedBmp);
        updateUi(0);

        // Removing the view first keeps addView from failing when an unfinished animation left the
        // snapshot attached; index 0 puts it behind the live layout.
        mFullFrame.removeView(mCapturedView);
        mFullFrame.addView(mCapturedView, 0);

        // The start offset is the negative converted measured height, so the new content starts
        // out of view above.
        int start = -GraphicUtil.dipToPx(mContext, mAllLayout.getMeasuredHeight());
        int target = 0;

        ValueAnimator anim = HORIZONTAL_ANIMATION ? ObjectAnimator.ofFloat(mAllLayout,
                View.X.getName(), start, target) : ObjectAnimator.ofFloat(mAllLayout,
                View.Y.getName(), start, target);

        anim.setDuration(600);
        anim.setInterpolator(new DecelerateInterpolator());

        mAnimationSetNew = renewAnimatorSet(mAnimationSetNew);
        mAnimationSetNew.play(anim);
        mAnimationSetNew.removeAllListeners();
        mAnimationSetNew.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleanup removes the snapshot, frees the cache and resets the layout position,
                // then refreshes the background for the new message count.
                mFullFrame.removeView(mCapturedView);
                mAllLayout.setDrawingCacheEnabled(false);
                mAllLayout.setX(0);
                mAllLayout.setY(0);
                updateBackground();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        mAnimationSetNew.start();
    }

    /**
     * Shows the next (older) entry, wrapping from the last back to the first, sliding in from the
     * right over a snapshot of the current one.
     */
    private void showNextAnimation() {
        resetAllAnimation();

        mAllLayout.setDrawingCacheEnabled(true);
        Bitmap capturedBmp = mAllLayout.getDrawingCache();

        mCapturedView.setImageBitmap(capturedBmp);

        mFullFrame.removeView(mCapturedView);
        mFullFrame.addView(mCapturedView, 0);

        // send broadcast to close mms view.
        sendBroadcast(new Intent(ACTION_PREVIEW_CLOSE));
        // Example: with 3 entries, index 2 goes to 0 and index 0 goes to 1.
        if (mCurrentIndex == mPopupContentArray.size() - 1) {
            updateUi(0);
        } else {
            updateUi(mCurrentIndex + 1);
        }

        // A positive start offset makes the new content slide in from the right to the layout's
        // current x.
        int start = GraphicUtil.dipToPx(mContext, mAllLayout.getMeasuredWidth());
        int target = (int) mAllLayout.getX();

        ValueAnimator anim = ObjectAnimator.ofFloat(mAllLayout,
                View.X.getName(), start, target); // container is sliding with animation
                                                  // like normal page slide

        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());

        // The set is renewed so only this slide runs when it starts.
        mAnimationSetPrevNext = renewAnimatorSet(mAnimationSetPrevNext);
        mAnimationSetPrevNext.play(anim);
        mAnimationSetPrevNext.removeAllListeners();
        mAnimationSetPrevNext.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFullFrame.removeView(mCapturedView);
                mAllLayout.setDrawingCacheEnabled(false);
                mAllLayout.setX(0);
                mAllLayout.setY(0);
                updateBackground();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        mAnimationSetPrevNext.start();
    }

    /**
     * Shows the previous (newer) entry, wrapping from the first to the last, sliding in from the
     * left.
     */
    private void showPrevAnimation() {
        resetAllAnimation();

        mAllLayout.setDrawingCacheEnabled(true);
        Bitmap capturedBmp = mAllLayout.getDrawingCache();

        mCapturedView.setImageBitmap(capturedBmp);

        mFullFrame.removeView(mCapturedView);
        mFullFrame.addView(mCapturedView, 0);

        // send broadcast to close mms view.
        sendBroadcast(new Intent(ACTION_PREVIEW_CLOSE));

        // Example: with 3 entries, index 0 goes to 2 and index 2 goes to 1.
        if (mCurrentIndex == 0) {
            updateUi(mPopupContentArray.size() - 1);
        } else {
            updateUi(mCurrentIndex - 1);
        }

        // A negative start makes the new content come in from the left, the mirror of
        // showNextAnimation.
        int start = -GraphicUtil.dipToPx(mContext, mAllLayout.getMeasuredWidth());
        int target = (int) mAllLayout.getX();

        ValueAnimator anim = ObjectAnimator.ofFloat(mAllLayout,
                View.X.getName(), start, target);

        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());

        mAnimationSetPrevNext = renewAnimatorSet(mAnimationSetPrevNext);
        mAnimationSetPrevNext.play(anim);
        mAnimationSetPrevNext.removeAllListeners();
        mAnimationSetPrevNext.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFullFrame.removeView(mCapturedView);
                mAllLayout.setDrawingCacheEnabled(false);
                mAllLayout.setX(0);
                mAllLayout.setY(0);

                updateBackground();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        mAnimationSetPrevNext.start();
    }

    /**
     * Raises the popup above other windows when new content arrives, in two steps that both use
     * the window token; it is skipped if the reflective lookup failed.
     */
    private void moveToTop() {
        if (sMoveWindowTokenToTopMethod != null) {
            try {
                sMoveWindowTokenToTopMethod.invoke(sIWindowManager, mMainParams.token);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // add and remove an empty window with the same token to bring it to the front
            View v = new View(mContext);
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.copyFrom(mMainParams);
            // The helper window has zero size and copies the popup's flags and token, so adding
            // and removing it at once shows nothing on screen.
            p.width = 0;
            p.height = 0;
            mWindowManager.addView(v, p);
            mWindowManager.removeView(v);
        }
    }

    /**
     * Acts only on a change: turning on refreshes the editor and position, while turning off jumps
     * the display back to entry 0, the newest message.
     */
    private void setImeState(boolean bOn) {
        boolean wasOn = mIMEOn;
        mIMEOn = bOn;
        if (wasOn == mIMEOn) {
            Log.d(TAG, "[LGE] setImeState is the same: " + mIMEOn);
        } else if (mIMEOn) {
            Log.d(TAG, "[LGE] setImeState is true");
            updateCurrentUi();
        } else {
            Log.d(TAG, "[LGE] setImeState is false");
            updateUi(0);
        }
    }

    /**
     * Broadcasts that the popup is closing, with the package and POPUP_CLOSE extras, to the input
     * method side; close() calls this before its slide-up.
     */
    private void setCloseState() {
        final Intent intent = new Intent(ACTION_OTHER_IME_NOTIFY);

        intent.putExtra("package", "com.lge.p2p");
        intent.putExtra("POPUP_CLOSE", true);
        Log.w(TAG, "[LGE]setCloseState/intentAction:" + intent.getAction());
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns mIMEOn and logs it on every call.
     */
    private boolean getImeState() {
        if (mIMEOn) {
            Log.d(TAG, "[LGE] getImeState is true");
        } else {
            Log.d(TAG, "[LGE] getImeState is false");
        }
        return mIMEOn;
    }

    /**
     * Compares the event position in BaseView coordinates with the view's position in the window,
     * using strict bounds. Example: a 400x80 view at (20,300) contains (100,350) but not (20,350),
     * which lies on the edge.
     */
    private boolean isTouchPositionInView(MotionEvent event, View view) {

        boolean retValue = false;

        if (event != null && view != null) {

            int[] location = {
                    0, 0
            };
            view.getLocationInWindow(location);
            int viewX = location[0];
            int viewY = location[1];

            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            int touchX = (int) event.getX();
            int touchY = (int) event.getY();

            if (touchX > viewX
                    && touchX < viewX + viewWidth && touchY > viewY
                    && touchY < viewY + viewHeight) {
                retValue = true;
            }
        }
        return retValue;
    }

    /**
     * Root view of the overlay window; it intercepts back, menu and touch events to manage
     * keyboard and focus state, and feeds touches to the swipe detector.
     */
    private class BaseView extends FrameLayout { // mBaseView

        public BaseView(Context context) {
            super(context);
        }

        public BaseView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BaseView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * On key-up, back and menu are consumed before the input method sees them: they hide the
         * keyboard and drop window focus instead of closing anything. Other keys and key-down
         * events pass through.
         */
        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event) {
            boolean retValue = true;

            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    hideInputMethod(mContext);
                    updateWindowFocus(false);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    hideInputMethod(mContext);
                    updateWindowFocus(false);
                } else {
                    retValue = super.dispatchKeyEventPreIme(event);
                }
            } else {
                retValue = super.dispatchKeyEventPreIme(event);
            }
            return retValue;
        }

        /**
         * Touches go to the swipe detector first; an event it reports handled (such as the up that
         * ends a fling, since onFling returns true) is consumed here and never reaches the
         * children.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            boolean retValue = true;

            if (!mGestureDetector.onTouchEvent(ev)) {

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "[LGE]dispatchTouchEvent ACTION_DOWN2 ");
                        // A press inside the reply field makes the window focusable and marks the
                        // keyboard as up before the field itself gets the touch.
                        if (isTouchPositionInView(ev, mInput)) { // on editor view
                            updateWindowFocus(true);
                            setImeState(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        if (mInput != null) {
                            mInput.setPressed(false);
                            Log.d(TAG, "[LGE]dispatchTouchEvent ACTION_UP1");
                        }

                        // Refocuses the window only if the keyboard is up and the release lies
                        // inside the field; a release elsewhere gives input back to the windows
                        // below.
                        if (mInput != null && !mInput.hasFocus()) {
                            if (getImeState() && mInput != null
                                    && isTouchPositionInView(ev, mInput)) { // on editor view
                                Log.d(TAG, "[LGE]dispatchTouchEvent ACTION_UP2-1");
                                updateWindowFocus(true);
                            } else { // on not editor view
                                Log.d(TAG, "[LGE]dispatchTouchEvent ACTION_UP2-2");
                                updateWindowFocus(false);
                            }
                            Log.d(TAG, "[LGE]dispatchTouchEvent ACTION_UP2");
                        }
                        Log.d(TAG, "[LGE]dispatchTouchEvent ACTION_UP3");
                        break;
                    // Delivered because of FLAG_WATCH_OUTSIDE_TOUCH: a touch outside the popup
                    // hides the keyboard through the handler and drops focus.
                    case MotionEvent.ACTION_OUTSIDE:
                        if (getImeState()) {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDE_INPUT_METHOD),
                                    0);
                        }
                        Log.d(TAG, "[LGE]dispatchTouchEvent ACTION_OUTSIDE ");
                        updateWindowFocus(false);
                        break;
                }
                // Events the detector did not handle go on to the normal child dispatch after the
                // state changes above.
                retValue = super.dispatchTouchEvent(ev);
            }
            return retValue;
        }
    }

    /**
     * Replies are offered only when content is set, its transport type is not one of the notice
     * types, and its number is not "Unknown".
     */
    private boolean isReplyingAvailableType() {
        boolean bRet;
        if (mCurrentContent == null) { //not yet set the content, currentContent is type of MsgPopupContent
            bRet = false;
        } else {
            String transportType = mCurrentContent.getTransportType();

            if ("noti_unknown".equals(transportType) || "noti_emergency".equals(transportType)
                    || "noti_mms".equals(transportType)) {
                bRet = false;
                Log.d(TAG, "Reply editor is false(1)");
            } else if ("Unknown".equals(mCurrentContent.getNumber())) {
                bRet = false;
                Log.d(TAG, "Reply editor is false(2)");
            } else {
                bRet = true;
                Log.d(TAG, "Reply editor is true");
            }
        }
        return bRet;
    }

    /**
     * Turns quick horizontal flings on the message area into page changes; a leftward fling maps
     * to GESTURE_TYPE_RIGHT (next) and a rightward one to GESTURE_TYPE_LEFT (previous).
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Limits in pixels: at most 150 px of vertical drift, at least 80 px of horizontal travel,
         * and a horizontal speed above 150 px per second.
         */
        private static final int SWIPE_MAX_OFF_PATH = 150;
        private static final int SWIPE_MIN_DISTANCE = 80;
        private static final int SWIPE_THRESHOLD_VELOCITY = 150;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean retValue = false;
            try {
                int touchY = (int) e1.getY();

                // Flings that start below the top of a visible editor are ignored, so dragging
                // within the reply field never changes the page.
                if (mEditorView.getVisibility() == View.VISIBLE) { // when editor is
                                                                   // showing
                    int editorTopY = mEditorView.getTop();
                    if (touchY > editorTopY) { // touch start from editor view
                        return retValue;
                    }
                }

                // Mostly vertical movement counts as scrolling, not paging, and returns false.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return retValue;
                }

                // Example: from x 500 to x 380 is 120 px leftward, more than 80; with enough speed
                // this shows the next message.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    processGesture(GESTURE_TYPE_RIGHT);
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    processGesture(GESTURE_TYPE_LEFT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true whenever the early checks pass, even if no page change fired or an
            // exception was caught, so the detector reports the fling handled.
            return true;
        }
    }

    /**
     * Reapplies widths, heights, text sizes and backgrounds from resources after a configuration
     * change, so values for the new configuration replace those set at inflation.
     */
    private void setFontAndLayoutSize() {
        Resources r = mContext.getResources();

        // 1. Layout/Size
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mFullFrame.getLayoutParams();
        // The frame always takes the standard popup width here, even in the round-rect layout.
        flp.width = r.getDimensionPixelSize(R.dimen.p2pmsg_floating_popup_width);
        mFullFrame.setLayoutParams(flp);

        mViewerViewLayoutParams.height = r.getDimensionPixelSize(R.dimen.p2pmsg_floating_fixed_area_height);
        mViewerView.setLayoutParams(mViewerViewLayoutParams);

        mTitleStartView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.p2pmsg_alerting_popup_title_text_size));
        mTitleStartView.setBackground(r.getDrawable(R.drawable.bg_floating_status_message));
        mTitleEndView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.p2pmsg_alerting_popup_title_text_size));
        mTitleEndView.setBackground(r.getDrawable(R.drawable.bg_floating_status_message));
        mSenderNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.p2pmsg_alerting_info_phone_contact_text_size));
        mSenderNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.p2pmsg_alerting_info_phone_number_text_size));
        mDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.p2pmsg_alerting_info_phone_number_text_size));
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.p2pmsg_alerting_popup_message_text_size));
        mTextCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.p2pmsg_text_counter_text_size));
        mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.p2pmsg_popup_text_normal_text_size));

        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mPopupTitleArea.getLayoutParams();
        llp.height = r.getDimensionPixelSize(R.dimen.p2pmsg_alerting_popup_title_height);
        mPopupTitleArea.setLayoutParams(llp);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mButtonClose.getLayoutParams();
        lp.width = r.getDimensionPixelSize(R.dimen.popup_close_btn_width);
        lp.height = r.getDimensionPixelSize(R.dimen.popup_close_btn_height);
        mButtonClose.setLayoutParams(lp);

        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) mInput.getLayoutParams();
        fp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        fp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        mInput.setLayoutParams(fp);

        mInput.setMinimumHeight(r.getDimensionPixelSize(R.dimen.p2pmsg_editor_layout_input_min_height));

        FrameLayout.LayoutParams fsp = (FrameLayout.LayoutParams) mButtonSend.getLayoutParams();
        fsp.width = r.getDimensionPixelSize(R.dimen.p2pmsg_send_button_width);
        fsp.height = r.getDimensionPixelSize(R.dimen.p2pmsg_send_button_height);
        mButtonSend.setLayoutParams(fsp);

        if (mButtonSend instanceof Button) {
            ((Button)mButtonSend).setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.p2pmsg_floating_button_send_text_text_size));
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                mButtonSend.setBackground(r.getDrawable(R.drawable.p2pmsg_send_button_background_noripple));
            } else {
                mButtonSend.setBackground(r.getDrawable(R.drawable.p2pmsg_send_button_background));
                ((Button)mButtonSend).setPadding(0, 0, 0, 0);
                ((Button) mButtonSend).setGravity(Gravity.CENTER); //for vertical center
            }
        }

        // Text children of the MMS view are resized too: a line starting with the subject label
        // gets the normal input size and any other text gets the secondary message size.
        if (mMmsView != null) {
            final int cv = mMmsView.getChildCount();
            final String subject = r.getString(R.string.p2pmsg_subject_label);

            for (int i = 0; i < cv; i++) {
                View v = mMmsView.getChildAt(i);
                if (v instanceof TextView) {
                    float textSize;
                    String childText = String.valueOf(((TextView) v).getText());
                    if (subject != null && childText.startsWith(subject)) {
                        textSize = r.getDimension(R.dimen.p2pmsg_popup_text_normal_text_size);
                    } else {
                        textSize = r.getDimension(R.dimen.p2pmsg_alerting_popup_message_text2_text_size);
                    }
                    ((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        }
    }
}
