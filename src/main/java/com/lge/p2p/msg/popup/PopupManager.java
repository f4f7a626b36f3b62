/*
 * Decides whether a new-message notification may appear as a floating popup, and hands it to
 * MsgPopupFloatingService. The public entry point checks the overlay permission, the foreground
 * app, and the notification and popup switches. It then picks one of two private overloads. The
 * text variant sends the body as an extra; the PDU variant parks the bytes in the service under a
 * time-based key and sends only the key. Each overload broadcasts an update if the service is
 * already running, or otherwise starts it with the same extras.
 */
package com.lge.p2p.msg.popup;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.lge.p2p.msg.R;
import com.lge.p2p.msg.config.P2PConfig;
import com.lge.p2p.msg.util.NotificationInfo.NotificationInfo;

import java.util.List;

/**
 * This class manages popup notifications.
 */

public class PopupManager {

    private static final String TAG = "PopupManager";

    public static boolean sPopupOTAMode = false;

    public static final String ACTION_MSG_POPUP_ENABLE = "com.lge.p2p.msg.message_popup_enable";
    public static final String ACTION_MSG_POSTER_CLOSE = "com.lge.p2p.msg.msgposter.CLOSE_MSG_POSTER";

    /**
     * Broadcasts the close action as an implicit intent with no package set, so any receiver
     * registered for that action can get it. A null context is ignored, and an exception from
     * sending is only printed, not rethrown.
     */
    public static void closeNewMessagePopup(Context context) {

        if (context == null) {
            return;
        }

        try{
            Intent intent = new Intent(ACTION_MSG_POSTER_CLOSE);
            context.sendBroadcast(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Matches the floating popup service among the running services by its fully qualified class
     * name. Returns false for a null context or a missing ActivityManager. The result decides
     * whether the overloads below update a live service or start a new one.
     */
    private static boolean isFloatingMessageRunning(Context context) {
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                // Integer.MAX_VALUE asks for every running service rather than capping the list.
                List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                    if (serviceInfo != null) {
                        if (serviceInfo.service != null) {
                            if ("com.lge.p2p.msg.popup.MsgPopupFloatingService".equals(serviceInfo.service.getClassName())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

	/*
	 * Blocks the pop-up while certain apps are in the foreground
	 * (ex. com.lge.carhome, com.drivemode.activity.DriveModeOn)
	 */
    public static boolean isAppDeniedPopup(Context context) {
    	boolean isDenyedPopup = false;
    	
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(2) asks for up to two tasks, but only the first, most recent one is
        // read, and its top activity is what gets tested.
        ComponentName componentName = activityManager.getRunningTasks(2).get(0).topActivity;
        String pkgClassName = componentName.getPackageName();
        String clsClassName = componentName.getClassName();
        // The rules run in order and only the first match is logged. The package rule blocks any
        // activity of that package, while the next rule matches any class whose name contains
        // NavigationActivity, whatever its package.
        if("com.lge.carhome".equals(pkgClassName)){
            isDenyedPopup = true;
            Log.d(TAG, "[LGE] Popup denied because of com.lge.carhome");
        }else if(clsClassName.contains("NavigationActivity")){
        	isDenyedPopup = true;
        	Log.d(TAG, "[LGE] Popup denied because of NavigationActivity");
        }else if(P2PConfig.checkBuildOperator(P2PConfig.BUILD_OP.US_ATT) && 
        		"com.drivemode".equals(pkgClassName) && "com.drivemode.activity.DriveModeOn".equals(clsClassName)){
        	// This rule applies only on builds where P2PConfig reports the US_ATT operator, and it
        	// needs both the package and the class to match exactly.
        	Log.d(TAG, "[LGE] Popup denied because of com.drivemode.activity.DriveModeOn");
        	isDenyedPopup = true;
        }
    	
        return isDenyedPopup;
    }
    
    public static void startFloatingMessagePopup(Context context, NotificationInfo notificationInfo) {

        // On API 23 and later, drawing over other apps needs the overlay permission; without it
        // the notification is dropped with no popup and no error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                return;
            }
        }
        
        {
        /* Pop-up should not be displayed during navigation. */
        boolean isDenyedPopup = isAppDeniedPopup(context);
        
        // A denied foreground app suppresses this popup entirely; nothing is queued to show it
        // later.
        if (isDenyedPopup) {
        	return ;
        }
        }
       
        // A null notificationInfo ends here, before any of its fields are read.
        if (context == null || notificationInfo == null) {
            return;
        }

        boolean isPopupEnabled;

        // Both the app-wide notification switch and the popup preference must be on. The
        // preference defaults to true when never set, and &= makes false from either one block the
        // popup.
        isPopupEnabled = P2PConfig.getNotificationOnOff(context);
        isPopupEnabled &= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_enable_popup", true);
        
        if (isPopupEnabled) {

			// With preview off, the body becomes a generic new-message string and the subject is
			// null. Even an MMS goes through the text overload here, so no content reaches the
			// popup.
			if (!P2PConfig.getPreviewCondition(context)) {
                startFloatingMessagePopup(context,
                        notificationInfo.mType,
                        notificationInfo.mMsgId,
                        notificationInfo.getAddress(),
                        notificationInfo.getName(),
                        context.getString(R.string.p2pmsg_receive_new_message),
                        notificationInfo.mTimeMillis,
                        null, 
                        notificationInfo.mCountryIso);
            }
			else {
                // With preview on, a missing PDU selects the text path, with body and subject
                // taken from notificationInfo. Otherwise the raw PDU goes to the PDU overload, and
                // no body or subject is sent.
                if (notificationInfo.getPdu() == null) {
                    startFloatingMessagePopup(context,
                            notificationInfo.mType,
                            notificationInfo.mMsgId,
                            notificationInfo.getAddress(),
                            notificationInfo.getName(),
                            notificationInfo.getMessageTextBody(context),
                            notificationInfo.mTimeMillis,
                            notificationInfo.getSubject(),
                            notificationInfo.mCountryIso);
                }
				else {
					//for MMS
                    startFloatingMessagePopup(context,
                            notificationInfo.mType,
                            notificationInfo.mMsgId,
                            notificationInfo.getAddress(),
                            notificationInfo.getName(),
                            notificationInfo.getPdu(),
                            notificationInfo.mTimeMillis, 
                            notificationInfo.mCountryIso);
                }
            }
        }
    }

    /**
     * Text variant: the same eight extras go either in an UPDATE_FLOATING_NOTI broadcast when the
     * service is live, or in a startService intent addressed to MsgPopupFloatingService.
     * mmsSubject may be null, as on the no-preview path.
     */
    private static void startFloatingMessagePopup(Context context,
            String type,
            long msgId,
            String address,
            String name,
            String messageBody,
            long date,
            String mmsSubject, 
            String countryIso) {

        if (isFloatingMessageRunning(context)) {
            Intent intent = new Intent("com.lge.p2p.msg.UPDATE_FLOATING_NOTI");
            // setPackage limits the update broadcast to receivers inside this app.
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", type);
            intent.putExtra("msgId", msgId);
            intent.putExtra("date", date);
            intent.putExtra("messageBody", messageBody);
            intent.putExtra("mmsSubject", mmsSubject);
            intent.putExtra("address", address);
            intent.putExtra("name", name);
            intent.putExtra("countryIso", countryIso);
            context.sendBroadcast(intent);
        }
        else {
            Intent intent = new Intent(context, MsgPopupFloatingService.class);
            intent.putExtra("type", type);
            intent.putExtra("msgId", msgId);
            intent.putExtra("date", date);
            intent.putExtra("messageBody", messageBody);
            intent.putExtra("mmsSubject", mmsSubject);
            intent.putExtra("address", address);
            intent.putExtra("name", name);
            intent.putExtra("countryIso", countryIso);
            context.startService(intent);
        }
    }
    /**
     * PDU variant: the bytes never travel in the intent. They are stored in the service through
     * pushPdu, and both intents carry only pduKey to look them up.
     */
    private static void startFloatingMessagePopup(Context context,
            String type,
            long msgId,
            String address,
            String name,
            byte[] pdu,
            long date,
            String countryIso) {

        // The key is the current epoch time in milliseconds written as a decimal string.
        String key = Long.toString(System.currentTimeMillis());

        // Stored before either intent is sent, so the PDU is already held under the key when the
        // broadcast or start arrives.
        MsgPopupFloatingService.pushPdu(key, pdu);

        if (isFloatingMessageRunning(context)) {
            Intent intent = new Intent("com.lge.p2p.msg.UPDATE_FLOATING_NOTI");
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", type);
            intent.putExtra("msgId", msgId);
            intent.putExtra("date", date);
            intent.putExtra("pduKey", key);
            intent.putExtra("address", address);
            intent.putExtra("name", name);
            intent.putExtra("countryIso", countryIso);
            context.sendBroadcast(intent);
        }
        else {
            Intent intent = new Intent(context, MsgPopupFloatingService.class);
            intent.putExtra("type", type);
            intent.putExtra("msgId", msgId);
            intent.putExtra("date", date);
            intent.putExtra("pduKey", key);
            intent.putExtra("address", address);
            intent.putExtra("name", name);
            intent.putExtra("countryIso", countryIso);
            context.startService(intent);
        }
    }
}
