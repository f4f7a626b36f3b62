package com.lge.p2pclients.sns;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;

import java.util.Map;

public class SnsService extends AccessibilityService {
    private static final String TAG = "SnsNotificationService";
    private static final String KAKAOTALK = "com.kakao.talk";
    private static final String KAKAOSTORY = "com.kakao.story";
    private static final String LINE = "jp.naver.line.android";
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String FACEBOOKMESSENGER = "com.facebook.orca";
    private static final String GOOGLEPLUS = "com.google.android.apps.plus";
    private static final String TWITTER = "com.twitter.android";
    private static final String LINKEDIN = "com.linkedin.android";
    private static final String WHATSAPP = "com.whatsapp";
    private static final String QQ = "com.tencent.mobileqq";
    private static final String QQ_INT = "com.tencent.mobileqqi";
    private static final String QQ_HD = "com.tencent.hd.qq";
    private static final String WEIXIN = "com.tencent.mm";
    private static final String WEIBO = "com.sina.weibo";
    private static final String HANGOUTS = "com.google.android.talk";
    private static final String YAHOOMESSENGER = "com.yahoo.mobile.client.android.im";
    private static final String SKYPE = "com.skype.raider";
    private static final String FOURSQUARE = "com.joelapenna.foursquared";
    private static final String CIRCLE = "com.discovercircle10";
    private static final String BAND = "com.nhn.android.band";
    private static final String MYPEOPLE = "net.daum.android.air";
    
    private static final String LOCAL_CLIENT_PEER = "content://com.lge.qpair.property/peer/";
    
    public static String[] sPackages = { BAND, CIRCLE, FACEBOOK, FOURSQUARE, GOOGLEPLUS,
        HANGOUTS, KAKAOSTORY, KAKAOTALK, LINE, LINKEDIN, MYPEOPLE, SKYPE, TWITTER,
        WHATSAPP, YAHOOMESSENGER, FACEBOOKMESSENGER, QQ, QQ_INT, QQ_HD, WEIXIN, WEIBO };
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressLint("NewApi")
    @Override
    public AccessibilityNodeInfo getRootInActiveWindow() {
        return super.getRootInActiveWindow();
    }
    
    @Override
    protected void onServiceConnected() {
        Log.i(TAG, "onServiceConnected()");
        
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        
        info.notificationTimeout = 0;
        
        info.flags = AccessibilityServiceInfo.DEFAULT;
        
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_VISUAL;

        info.packageNames = sPackages;

        setServiceInfo(info);
    }

    @Override
    public void onInterrupt() {
        Log.i(TAG, "onInterrupt()");
    }
    
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        Log.i(TAG, "onAccessibilityEvent()");

        if (!SnsUtils.isTablet(getApplicationContext()) && isOnSnsNotification()) {
            if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                if (isOnProperty(event.getPackageName().toString())) {
                    onServiceConnected();
                    Log.e(TAG, "event: " + event);
                    if (event.getParcelableData() instanceof Notification) {
                        Notification notification = (Notification) event.getParcelableData();
                        Log.i(TAG, "send notification: " + notification);
                        bindService(new Intent("com.lge.qpair.api.r2.action_service")
                        .setPackage("com.lge.p2p"),
                                new NotificationServiceConnection(NotificationType.eNotificaiton, notification,
                                event.getPackageName().toString()),
                                0);
                    } else {
                        Log.e(TAG, "send default notification: it is not Notification type");
                    }
                }
            }
        }
    }
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand() is received!!!");
        super.onStart(intent, startId);
        if (intent != null) {
            Log.i(TAG, "intent:" + intent.toString());
            String action = intent.getAction();
            if (SnsReceiver.ACTION_P2P_SNS_CHECK.equals(action)) {
                Intent i = new Intent(AccessibilityService.SERVICE_INTERFACE);
                onRebind(i);
            }
        }
        return Service.START_REDELIVER_INTENT;
    }
    
    
    private boolean isOnSnsNotification() {
        return isOnProperty("enabled");
    }
    
    private boolean isOnProperty(String packagename) {
        packagename = getRepresentName(packagename);
        String url = LOCAL_CLIENT_PEER + getKey(packagename);
        String value = getPeerSnsProperty(url);

        Log.e(TAG, "packagename: " + packagename);
        Log.e(TAG, "url: " + url);
        Log.e(TAG, "value: " + value);
        
        if (value != null && ("false".equals(value) || "true".equals(value))) {
            return Boolean.valueOf(value);
        } else {
            Log.e(TAG, "value is null");
            return false;
        }
    }
    
    private String getRepresentName(String packagename) {
        if (packagename.contains("com.facebook")) {
            packagename = "com.facebook.katana";
        } else if (packagename.contains("com.tencent") && packagename.contains("qq")) {
            packagename = "com.tencent.mobileqq";
        }
        return packagename;
    }
    
    /**
     * Get SNS Property of localClient
     */
    private String getPeerSnsProperty(String uriString) {
        Uri uri = Uri.parse(uriString);
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    Log.e(TAG, "cursor.getString(0):" + cursor.getString(0));
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return "";
    }
    
    public static String getKey(String packagename) {
        return "sns_notification/" + packagename.replaceAll("\\.", "_");
    }
    
    public static enum NotificationType {
        eNotificaiton, eToast
    }
    
    private class NotificationServiceConnection implements ServiceConnection {
        private IPeerContext mIPeerContext = null;
        private static final String T = "NotificationServiceConnection";
        private NotificationType mType;
        private Notification mNotification;
         
        private NotificationServiceConnection(NotificationType type, Notification notification, String packageName) {
            mType = type;
            mNotification = notification;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIPeerContext = IPeerContext.Stub.asInterface(service);
            try {
                Log.d(T, "onServiceConnected() >>>>>>>>>>>>>>>>>>>>>>>>>>");
                if (mIPeerContext == null) {
                    Log.e(T, "onServiceConnected() >>>>>>>>>>>> iPeerContext = null");
                } else {
                    IPeerIntent i = mIPeerContext.newPeerIntent();
                    i.setAction(SnsReceiver.ACTION_P2P_SNS_NOTIFICATION);
                    i.putIntExtra("notificationId", SnsUtils.BASE_NOTIFICATION_ID);
                    Log.d(T, "NotificationType : " + mType);
                    if (NotificationType.eToast == mType) {
                        getToastIntent(i);
                    } else {
                        getNotificationIntent(i);
                    }
                    mIPeerContext.sendBroadcastOnPeer(i, null, null);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
               unbindService(this);
            }
        }

        private void getToastIntent(IPeerIntent i) throws RemoteException {
            i.putCharSequenceExtra("tickerText", getString(R.string.p2p_sns_new_message));
            i.putCharSequenceExtra(SnsUtils.NOTIFICATION_TYPE[1], getString(R.string.p2p_sns_new_message));
        }
        
        private void getNotificationIntent(IPeerIntent i) throws RemoteException {           
            if (mNotification.tickerText != null) {
                i.putCharSequenceExtra("tickerText", mNotification.tickerText);
            } else {
                i.putCharSequenceExtra("tickerText", getString(R.string.p2p_sns_new_message));
            }
            if (mNotification.contentView != null) {
                Map<String, String> text = SnsUtils.retrieveTextFromRemoteViews(mNotification.contentView);
                if (text != null) {
                    if (text.containsKey(SnsUtils.NOTIFICATION_TYPE[0])) {
                        Log.i(T, SnsUtils.NOTIFICATION_TYPE[0] + " : " + text.get(SnsUtils.NOTIFICATION_TYPE[0]));
                        i.putCharSequenceExtra(SnsUtils.NOTIFICATION_TYPE[0], text.get(SnsUtils.NOTIFICATION_TYPE[0]));
                    }
                    if (text.containsKey(SnsUtils.NOTIFICATION_TYPE[1])) {
                        Log.i(T, SnsUtils.NOTIFICATION_TYPE[1] + " : " + text.get(SnsUtils.NOTIFICATION_TYPE[1]));
                        i.putCharSequenceExtra(SnsUtils.NOTIFICATION_TYPE[1], text.get(SnsUtils.NOTIFICATION_TYPE[1]));
                    }
                }
            } else { // a Notification.Builder leaves contentView null since API 24: its texts are in the extras
                CharSequence title = mNotification.extras.getCharSequence(Notification.EXTRA_TITLE);
                CharSequence message = mNotification.extras.getCharSequence(Notification.EXTRA_TEXT);
                if (title != null) i.putCharSequenceExtra(SnsUtils.NOTIFICATION_TYPE[0], title);
                if (message != null) i.putCharSequenceExtra(SnsUtils.NOTIFICATION_TYPE[1], message);
            }
        }
         @Override
        public void onServiceDisconnected(ComponentName name) {
            mIPeerContext = null;
        }
    }
}
