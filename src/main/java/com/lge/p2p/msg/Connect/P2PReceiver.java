package com.lge.p2p.msg.Connect;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class P2PReceiver extends BroadcastReceiver {

    private static P2PReceiver sInstance = null;

    public static P2PReceiver getInstance() {

        if( sInstance == null) {
            sInstance = new P2PReceiver();
        }

        return sInstance;
    }

    // A WakeLock to make sure the started service doesn't get abandoned if the
    // process is killed before the service is finished.  null means the lock has not been created yet
    static PowerManager.WakeLock sStartingService;

    // Object to use for synchronizing access to sStartingService.
    final static Object STARTING_SERVICE_SYNC = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClass(context, P2PReceiverService.class);
        // Carries the receiver's result code to the service through the started intent.
        intent.putExtra("result", getResultCode());
        beginStartingService(context, intent);
    }

    /**
     * Start the service to process the current event notifications, acquiring
     * the wake lock before returning to ensure that the service will run.
     */
    public static void beginStartingService(Context context, Intent intent) {
        synchronized(STARTING_SERVICE_SYNC) {
            // The lock is created once and reused by every later start.
            if (sStartingService == null) {
                PowerManager pm =
                        (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                sStartingService =
                        pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                "StartingAlertService");
                // Not reference counted, so one release frees it no matter how many acquires came
                // before.
                sStartingService.setReferenceCounted(false);
            }
            // Acquired before startService so the device stays awake until the service begins
            // work.
            sStartingService.acquire();
            context.startService(intent);
        }
    }

    /**
     * Called back by the service when it has finished processing notifications,
     * releasing the wake lock if the service is now stopping.
     */
    public static void finishStartingService(Service service, int startId) {
        synchronized (STARTING_SERVICE_SYNC) {
            if (sStartingService != null) {
                // Releases only when this stop request is the most recent start; a newer pending
                // start keeps the lock held.
                if (service.stopSelfResult(startId)) {
                    sStartingService.release();
                }
            }
        }
    }
}
