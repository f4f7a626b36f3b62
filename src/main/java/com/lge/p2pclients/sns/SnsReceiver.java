package com.lge.p2pclients.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * SnsReceiver is broadcast-receiver.
 */
public class SnsReceiver extends BroadcastReceiver {
    private String mTAG = "SnsReceiver";
    private static SnsReceiver sInstance;
    
    /** To check P2P power state of action */
    public static final String ACTION_P2P_STATE_CHANGED = "com.lge.p2p.STATE_CHANGED";

    /** To check P2P state of action */
    public static final String EXTRA_KEY_P2P_STATE_CHANGED = "com.lge.p2p.is_on";

    /** To ask SnsService to check itself */
    public static final String ACTION_P2P_SNS_CHECK = 
            "com.lge.p2pclients.sns.CHECK";
    
    public static final String ACTION_P2P_SNS_RESULT = 
            "com.lge.p2pclients.sns.RESULT";
    
    /** To notification from peer */
    public static final String ACTION_P2P_SNS_NOTIFICATION =
            "com.lge.p2pclients.sns.NOTIFICATION";
    
    /** To clear notification from peer */
    public static final String ACTION_P2P_SNS_CLEAR_NOTIFICATION =
            "com.lge.p2pclients.sns.CLEAR_NOTIFICATION";
    
    public static SnsReceiver getInstance() {
        if(sInstance == null) {
            sInstance = new SnsReceiver();
        }
        return sInstance;
    }    

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.i(mTAG, "onReceive : ");

        String action = intent.getAction();
        Log.i(mTAG, "action : " + action);
        
        if (ACTION_P2P_STATE_CHANGED.equals(action)) {
            if (intent.getBooleanExtra(EXTRA_KEY_P2P_STATE_CHANGED, false)) {
                Log.i(mTAG, "com.lge.p2p.is_on : true");
                /**
                 * Tablet doesn't support accessibilityclient. So send check intent only 
                 * when the device type is not tablet.
                 */
                  if (!SnsUtils.isTablet(context)) {
                      Intent i = new Intent(SnsReceiver.ACTION_P2P_SNS_CHECK);
                      i.setPackage(context.getPackageName());
                      context.startService(i);
                  }
            } else {
                Log.i(mTAG, "com.lge.p2p.is_on : false");
                /**
                 * When P2P is off, it should be clear the notification info in
                 * SnsNotification notification info queue.
                 */
                SnsNotification.clearQueue();
                SnsNotification.cancelNotification(context, SnsUtils.BASE_NOTIFICATION_ID);
            }
        }else if (ACTION_P2P_SNS_NOTIFICATION.equals(action)) {
            Log.i(mTAG, "ACTION_P2P_SNS_NOTIFICATION is received!!!");
            doNotification(context, intent);
        }else if (ACTION_P2P_SNS_CLEAR_NOTIFICATION.equals(action)){
            Log.i(mTAG, "ACTION_P2P_SNS_CLEAR_NOTIFICATION is received!!!");
            SnsNotification.clearQueue();
        }
    }
    
   /**
    * Function to do notification
    */
   private void doNotification(Context context, Intent intent) {

        Bundle extra = intent.getExtras();
        SnsNotification.notifyNotification(context, extra);
    }
}
