/*
 * Redirects every broadcast it receives to Msgphone_ReceiverService, with the receiver's result
 * code in the "result" extra, and starts the service while holding a partial wake lock.
 */
package com.lge.p2p.msg.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class MsgReceiver_phone2 extends BroadcastReceiver { 
	private static MsgReceiver_phone2 sInstance = null;
	 /**
	  * Static wake lock created once, shared by every call, and guarded by mStartingServiceSync.
	  */
	 static PowerManager.WakeLock sStartingService;
	 static final Object mStartingServiceSync = new Object();
	 
    public static MsgReceiver_phone2 getInstance() {
		if ( sInstance == null) {
			sInstance = new MsgReceiver_phone2();
        }
        return sInstance;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		intent.setClass(context,Msgphone_ReceiverService.class );
		intent.putExtra("result", getResultCode() );
		beginStartingService(context, intent);
    }

public static void beginStartingService(Context context, Intent intent) {
    synchronized (mStartingServiceSync) {
        if (sStartingService == null) {
            PowerManager pm =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sStartingService = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "StartingAlertService");
            // Because the lock is not reference-counted, acquiring it again on later broadcasts
            // does not stack; a single release frees it.
            sStartingService.setReferenceCounted(false);
        }
        sStartingService.acquire();
        context.startService(intent);
    }
}
}
