package com.lge.p2p.msg.Connect;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Handles the peer's message intents that P2PReceiver hands on: each action goes to its unit,
 * then P2PReceiver's wake lock is released.
 */
public class P2PReceiverService extends Service {
    private static final String TAG = "P2PReceiverService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is handled like an unknown action.
        String action = intent == null ? null : intent.getAction();
        Log.i(TAG, "onStartCommand " + action);
        // Passed to the unit as its second argument; 0 when the extra is absent.
        int result = intent == null ? 0 : intent.getIntExtra("result", 0);
        P2PUnit unit = null;
        if (P2PDef.ACTION_RECEIVE_SMS.equals(action)) {
            unit = new P2PUnitReceiveSms(this);
        } else if (P2PDef.ACTION_RECEIVE_NOTI.equals(action)) {
            unit = new P2PUnitReceiveNoti(this);
        } else if (P2PDef.ACTION_RECEIVE_MMS.equals(action)) {
            unit = new P2PUnitReceiveMms(this);
        } else if (P2PDef.ACTION_SEND_SMS.equals(action)) {
            unit = new P2PUnitSendSms(this);
        } else if (P2PDef.ACTION_SEND_RESULT.equals(action)) {
            unit = new P2PUnitSendResult(this);
        }
        if (unit != null) {
            unit.doSomething(intent, result);
        }
        // Runs for every action, known or not, so P2PReceiver's wake lock is released after each
        // start.
        P2PReceiver.finishStartingService(this, startId);
        // If the process is killed, the service is not restarted and the intent is not delivered
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
