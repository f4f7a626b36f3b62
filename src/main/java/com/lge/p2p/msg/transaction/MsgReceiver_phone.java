/*
 * Redirects every broadcast it receives to Msgphone_ReceiverService, with the receiver's result
 * code added as the "result" extra, and starts the service while holding a partial wake lock.
 * beginStartingService and finishStartingService share one static wake lock guarded by
 * mStartingServiceSync. finishStartingService stops the service for a start id and releases the
 * lock only when stopSelfResult reports that the service stopped.
 */
package com.lge.p2p.msg.transaction;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

public class MsgReceiver_phone extends BroadcastReceiver {

    /**
     * Created lazily on the first getInstance call.
     */
    private static MsgReceiver_phone sInstance = null;
    static PowerManager.WakeLock mStartingService;
    static final Object mStartingServiceSync = new Object();

    public static MsgReceiver_phone getInstance() {
        if ( sInstance == null) {
            sInstance = new MsgReceiver_phone();
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent is reused, keeping its action and extras, and is redirected to the
        // service by class.
        intent.setClass(context, Msgphone_ReceiverService.class);
        intent.putExtra("result", getResultCode());
        beginStartingService(context, intent);
    }

    /**
     * Maps the current network type to a coarse level: GPRS or EDGE give 1, UMTS and the HSPA
     * family give 2, and any other type, such as LTE, stays 0.
     */
    private int Check_network (Intent intent){
        int RAT = 0 ;

        intent.getAction();
        TelephonyManager tm = TelephonyManager.getDefault();

        int networkType = tm.getNetworkType();

        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
            RAT = 1;
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            RAT = 2;
            break;
        }
        return RAT;
    }

    // Holds a partial wake lock while the receiver service is being started.
    public static void beginStartingService(Context context, Intent intent) {
        synchronized (mStartingServiceSync) {
            if (mStartingService == null) {
                PowerManager pm =
                    (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mStartingService = pm.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "StartingAlertService");
                // Not reference-counted, so one release frees the lock however many times acquire
                // ran; a burst of broadcasts needs only one release.
                mStartingService.setReferenceCounted(false);
            }
            mStartingService.acquire();
            context.startService(intent);
        }
    }
	
    public static void finishStartingService(Service service, int startId) {
        synchronized (mStartingServiceSync) {
            if (mStartingService != null) {
                // stopSelfResult returns true only when startId is the latest start, so the lock
                // stays held until the last queued intent is finished.
                if (service.stopSelfResult(startId)) {
                    mStartingService.release();
                }
            }
        }
    }
}
