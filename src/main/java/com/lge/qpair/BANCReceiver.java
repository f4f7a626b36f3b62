/*
 * Passes a request to turn call notifications on or off to the paired device, or applies it
 * locally. On a device that is not an LG tablet, it binds to the peer service in the com.lge.p2p
 * package. Once that service connects, it broadcasts the same action on the peer and then unbinds.
 * On an LG tablet it writes the call/enabled local property directly instead.
 */
package com.lge.qpair;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.p2p.utils.Logging;
import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;

public class BANCReceiver extends BroadcastReceiver {

    private final String TURN_ON_CALL_NOTI = "com.lge.qpair.request_turn_on_call_notification";
    private final String TURN_OFF_CALL_NOTI = "com.lge.qpair.request_turn_off_call_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored, so nothing is bound or written for it.
        if (TURN_ON_CALL_NOTI.equals(action) || TURN_OFF_CALL_NOTI.equals(action)) {
            changeCallNotiProperty(context, action);
        }
    }

    private void changeCallNotiProperty(Context context, String action) {
        if (!DeviceProperties.isLgTablet()){
            // The application context is used for both the bind and the connection because a
            // receiver's own context cannot bind services. Flags 0 means the bind does not create
            // the service, so the connection fires only once the service is running.
            boolean isSuccessBind = context.getApplicationContext().bindService(
                    new Intent("com.lge.qpair.api.r2.action_service").setPackage("com.lge.p2p"),
                    new CallNotiServiceConnection(context.getApplicationContext(), action), 0);
            // When bindService returns false the connection is never called, so the request is
            // dropped after logging.
            if (!isSuccessBind) {
                Logging.i("Error Bind QPair Service");
            }
        } else {
            // Any action other than turn-on reaching here is turn-off, which stores false.
            if (TURN_ON_CALL_NOTI.equals(action)) {
                Properties.fromLocalClient(context).edit().putBoolean("call/enabled", true).commit();
            } else {
                Properties.fromLocalClient(context).edit().putBoolean("call/enabled", false).commit();
            }
        }
    }

    /**
     * Holds the requested action until the service connects; each instance makes one send and then
     * unbinds itself.
     */
    private class CallNotiServiceConnection implements ServiceConnection {

        private final Context mContext;
        private final String mAction;

        public CallNotiServiceConnection(Context context, String action) {
            mContext = context;
            mAction = action;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IPeerContext peerContext = IPeerContext.Stub.asInterface(service);
            // A null interface means nothing can be sent, so the binding is released at once.
            if (peerContext == null) {
                mContext.unbindService(this);
                return;
            }
            IPeerIntent peerIntent = null;
            try {
                peerIntent = peerContext.newPeerIntent();
                peerIntent.setAction(mAction);
                peerContext.sendBroadcastOnPeer(peerIntent, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                // Unbinding in finally releases the connection whether or not a remote call threw.
                mContext.unbindService(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

}
