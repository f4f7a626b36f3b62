/*
 * Turns a send-play, send-stop or send-dismiss start request into a binding to the peer service in
 * another package. Once connected, dismiss broadcasts the receive-dismiss action on the peer. Play
 * and stop instead start the deliver-play or deliver-stop activity there, with flags chosen by
 * mode and peer version. Each request gets its own connection object that carries its mode string
 * and unbinds after its one call.
 */
package com.lge.p2pclients.ringmypeer;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;

public class RingMyPeerService extends Service {

    private static final String TAG = RingMyPeerService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand() is received!!!");
        if (intent != null) {
            Log.i(TAG, "intent:" + intent.toString());
            // For an unrecognised action rsc stays null, and nothing is bound.
            RingMyPeerServiceConnection rsc = null;
            String action = intent.getAction();

            if (RingMyPeerReceiver.ACTION_S_RING_MY_PEER_PLAY.equals(action)) {
                rsc = new RingMyPeerServiceConnection(this, "play");
            } else if (RingMyPeerReceiver.ACTION_S_RING_MY_PEER_STOP.equals(action)) {
                rsc = new RingMyPeerServiceConnection(this, "stop");
            } else if (RingMyPeerReceiver.ACTION_S_RING_MY_PEER_DISMISS.equals(action)) {
                rsc = new RingMyPeerServiceConnection(this, "dismiss");
            }

            // With flags 0, this bind does not create the remote service, so onServiceConnected
            // fires only once that service exists.
            Intent mIntent =
                    new Intent("com.lge.qpair.api.r2.action_service")
                            .setPackage("com.lge.p2p");
            if (rsc != null) bindService(mIntent, rsc, 0);
        }
        // Not restarted if killed, so a request lost that way is not redelivered.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class RingMyPeerServiceConnection implements ServiceConnection {
        private IPeerContext mIPeerContext = null;
        private Context mContext = null;
        private String mPlayOrStop;

        /**
         * The mode string is one of "play", "stop" or "dismiss", fixed for the life of this
         * connection.
         */
        public RingMyPeerServiceConnection(Context context, String playOrStop) {
            mContext = context;
            mPlayOrStop = playOrStop;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIPeerContext = IPeerContext.Stub.asInterface(service);
            if (mIPeerContext != null) {
                serviceConnected();
            } else {
                Log.e(TAG, "iPeerContext is null!!!");
            }
            // Unbinds straight after the call, whether or not the interface was obtained, so each
            // connection serves one request.
            mContext.unbindService(this);
        }

        private void serviceConnected() {
            try {
                IPeerIntent peerIntent = mIPeerContext.newPeerIntent();
                if ("dismiss".equals(mPlayOrStop)) {
                    peerIntent.setAction(
                            RingMyPeerReceiver.ACTION_R_RING_MY_PEER_DISMISS);
                    Log.e(TAG, "Send to Peer a intent :: "
                            + RingMyPeerReceiver.ACTION_R_RING_MY_PEER_DISMISS);
                    mIPeerContext.sendBroadcastOnPeer(peerIntent, null, null);
                } else {
                    // The version is read only for play and stop, and it only affects the stop
                    // flags.
                    int peerVersion = RingMyPeerProperty.getInstance(
                            getApplicationContext()).getVersion();
                    Log.d(TAG, "onServiceConnected() : peerVersion : "
                            + peerVersion);
                    peerIntent.setAction(getAction());
                    peerIntent.setFlags(getFlags(peerVersion));
                    mIPeerContext.startActivityOnPeer(peerIntent, null, null);
                }
            } catch (RemoteException e) {
                // A remote failure is only printed, so the request is dropped without a retry.
                e.printStackTrace();
            }
        }

        private String getAction() {
            String result = "play".equals(mPlayOrStop) ? RingMyPeerReceiver.ACTION_A_RING_MY_PEER_PLAY
                    : RingMyPeerReceiver.ACTION_A_RING_MY_PEER_STOP;
            Log.e(TAG, "Send to Peer a intent :: " + result);
            return result;
        }

        /**
         * Play combines reorder-to-front with a fixed flag mask. Stop to a peer below the version
         * threshold uses clear-task with another mask; newer peers get single-top, so a player
         * already on top receives it through onNewIntent. For example, stop with peerVersion 0
         * (property missing) takes the clear-task branch.
         */
        private int getFlags(int peerVersion) {

            int result = "play".equals(mPlayOrStop) ? (
                    android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            | 0x60000000
                    )
                    : (
                            peerVersion < RingMyPeerProperty.VER_PAUSE_RING_DURING_CALLING ?
                                    (
                                            android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                    | 0x24000000) :
                                    android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
                            );
            Log.e(TAG, "Send to Peer a intent :: " + result);
            return result;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The connection has already unbound itself in onServiceConnected, so only the
            // reference is cleared here.
            mIPeerContext = null;
        }
    }
}
