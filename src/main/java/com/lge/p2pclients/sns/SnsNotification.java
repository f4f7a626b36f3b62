package com.lge.p2pclients.sns;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SnsNotification {

    private static final int MAX_INBOX_MESSAGE_NUMBER = 7;
    private static final int NOTIFICATION_BACKLIGHT_TIME_OUT = 10000;
    private static final int NOTIFICATION_VIBRATE_TIME  = 800;    
    public static NotificationManager sNotiManager;
    private static String sTAG = SnsNotification.class.getSimpleName();
    private static PowerManager sPowerManager;
    private static PowerManager.WakeLock sWakeLock;
    
    /** Queue to Inbox style line */    
    static Queue<String> sInboxMessage = new LinkedList<String>();
    
    private static void pushQueue(String message) {
        /** If size is over than MAX_INBOX_MESSAGE_NUMBER, */
        if (sInboxMessage.size() >= MAX_INBOX_MESSAGE_NUMBER) {
            sInboxMessage.remove(); // remove first sInboxMessage
        }
        
        sInboxMessage.add(message); // Add sInboxMessage to end of queue
    }
    
    public static void clearQueue() {
        sInboxMessage.clear();
    }

    private static int getQueueSize() {
        return sInboxMessage.size();
    }
    
    private static PendingIntent getDeleteIntent(Context context) {
        Intent delIntent = new Intent(context, SnsReceiver.class);
        delIntent.setAction(SnsReceiver.ACTION_P2P_SNS_CLEAR_NOTIFICATION);
        return PendingIntent.getBroadcast(context, 0,
                delIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    
    private static String getMessage(Context context, String title, String message, CharSequence tickerText) {
        String inboxMsg = context.getString(R.string.p2p_sns_default_noti_message);
        
        if (title != null || message != null || tickerText != null) {
            if (title != null && message != null) {
               inboxMsg = title + " : " + message;
            } else if (tickerText != null) {
                inboxMsg = tickerText.toString();
            } else if (message != null) {
                inboxMsg = message;
            } else if (title != null) {
                inboxMsg = title;
            }
        }
        return inboxMsg;
    }
    
    public static void notifyNotification(final Context context, Bundle extra) {
        int notificationId = extra.getInt("notificationId");
        CharSequence tickerText = extra.getCharSequence("tickerText", null);
        byte[] bLargeIcon = extra.getByteArray("largeIcon");
        Bitmap largeIcon = SnsUtils.DrawBarcode(bLargeIcon);
        String title = extra.getString(SnsUtils.NOTIFICATION_TYPE[0], null);
        String message = extra.getString(SnsUtils.NOTIFICATION_TYPE[1], null);
        Log.e(sTAG, "notificationId : " + notificationId);
        Log.e(sTAG, "title : " + title);
        Log.e(sTAG, "message : " + message);
        Log.e(sTAG, "tickerText : " + tickerText);
        String contents = getMessage(context, title, message, tickerText);
        pushQueue(contents);
        sNotiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        sNotiManager.cancel(notificationId);
        Uri soundUri = getRingtoneStr(context);
        Notification notification = getNotification(context, tickerText, largeIcon, soundUri);
        turnOnBacklight(context);
        playVibratorViaSetting(context);
        sNotiManager.notify(notificationId, notification);
        Log.e(sTAG, "notifyNotification   mNotiManager.notify");
    }
    
    private static Notification getNotification(Context context, CharSequence tickerText, 
            Bitmap largeIcon, Uri soundUri) {
        Notification.Builder notification = new Notification.Builder(context);
        String title = context.getString(R.string.p2p_sns_default_noti_title);
        String message = context.getString(R.string.p2p_sns_default_noti_message);
        
        notification.setSmallIcon(R.drawable.sns_indicator).setTicker(tickerText)
                .setContentTitle(title).setContentText(message).setNumber(getQueueSize())
                .setAutoCancel(true).setDeleteIntent(getDeleteIntent(context));
        
        if (soundUri != null) {
            notification.setSound(soundUri);
        }
        
        Notification.InboxStyle inboxStyle = getInboxStyle(title);
        notification.setStyle(inboxStyle);

        return notification.build();
    }

    @SuppressLint("NewApi")
    private static Notification.InboxStyle getInboxStyle(String title) {
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        Iterator<Object> iterator = ArrayUtils.reverse(sInboxMessage.toArray());
        while (iterator.hasNext()) {
            String value = (String) iterator.next();
            Log.i(sTAG, "Queue Next Value :" + value);
            inboxStyle.addLine(value);
        }
        
        return inboxStyle;
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    public static Uri getRingtoneStr(Context context) {
        return RingtoneManager.getDefaultUri(RingtoneManager.getDefaultType(Settings.System.DEFAULT_NOTIFICATION_URI));
    }

    public static void playVibratorViaSetting(Context context) {
        SnsNotification.playVibrator(context, false);
    }
    
    public static void playVibrator(Context context, boolean bforce) {
        if (isVibrateAvailableForNotification(context) || bforce) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(NOTIFICATION_VIBRATE_TIME);
        }
    }

    public static class ArrayUtils {
        public static Iterator<Object> reverse(final Object[] arr) 
        {
            List<Object> list = Arrays.asList(arr);
            Collections.reverse(list);
            return list.iterator();
        }
    }
    
    public static void turnOnBacklight(Context context) {
        
        if (sPowerManager == null) {
            sPowerManager
                = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        }
        
        if (sWakeLock != null) {
            if (!sPowerManager.isScreenOn() && sWakeLock.isHeld()) {
                sWakeLock.release();
            }
            sWakeLock = null;
        }
        
        if (sWakeLock == null) {
            sWakeLock = sPowerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK 
                    | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE),
                    "Sns Noti");
        }
        
        if (sWakeLock != null) {
            try {
                sWakeLock.setReferenceCounted(false);
                sWakeLock.acquire(NOTIFICATION_BACKLIGHT_TIME_OUT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private static boolean isVibrateAvailableForNotification(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAlways = false;
        boolean isOnlySilent = false;
        boolean isVibrateAvailable = false;
        
        if (prefs != null) {
            String vibrate;
            
            if (prefs.contains("pref_key_vibrateWhen")) { //Check Vibration setting.
                vibrate = prefs.getString("pref_key_vibrateWhen", null);
            } else {
                vibrate = "silent";
            }

            if (!TextUtils.isEmpty(vibrate)) {
                isAlways = vibrate.equals("always");
                isOnlySilent = vibrate.equals("silent");
            }
            
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                int soundMode = am.getRingerMode();
                if ((soundMode == AudioManager.RINGER_MODE_NORMAL) && isAlways) {
                    isVibrateAvailable = true;
                } else if ((soundMode == AudioManager.RINGER_MODE_VIBRATE) && (isAlways || isOnlySilent)) {
                    isVibrateAvailable = true;
                }
            }
        }
        
        return isVibrateAvailable;
    }
}
