/*
 * Relays two incoming broadcasts to this package's own service. Receive-play becomes send-play and
 * receive-stop becomes send-stop, each sent as an intent restricted to the app's package. Any
 * other action, including receive-dismiss, leaves i null and nothing is started.
 */
package com.lge.p2pclients.ringmypeer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RingMyPeerReceiver extends BroadcastReceiver {
    private String mTAG = RingMyPeerReceiver.class.getSimpleName();

    /**** RECEIVE INTENT ****/
    public static final String ACTION_R_SEND_RING_MY_PEER_PLAY =
            "com.lge.p2p.r.RING_MY_PEER.play";
    public static final String ACTION_R_SEND_RING_MY_PEER_STOP =
            "com.lge.p2p.r.RING_MY_PEER.stop";
    public static final String ACTION_R_RING_MY_PEER_DISMISS =
            "com.lge.p2p.r.RING_MY_PEER.dismiss";

    /**** SEND INTENT ******/
    public static final String ACTION_S_RING_MY_PEER_PLAY =
            "com.lge.p2p.s.RING_MY_PEER.play";
    public static final String ACTION_S_RING_MY_PEER_STOP =
            "com.lge.p2p.s.RING_MY_PEER.stop";
    public static final String ACTION_S_RING_MY_PEER_DISMISS =
            "com.lge.p2p.s.RING_MY_PEER.dismiss";

    /**** DELIVER INTENT ******/
    public static final String ACTION_A_RING_MY_PEER_PLAY =
            "com.lge.p2p.a.RING_MY_PEER.play";
    public static final String ACTION_A_RING_MY_PEER_STOP =
            "com.lge.p2p.a.RING_MY_PEER.stop";

    public static boolean sWasScreenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(mTAG, "onReceive : ");
        String action = intent.getAction();
        Log.i(mTAG, "action : " + action);
        Intent i = null;

        // The send actions started here are the ones RingMyPeerService matches to open a peer
        // connection.
        if (ACTION_R_SEND_RING_MY_PEER_PLAY.equals(action)) {        
            i = new Intent(ACTION_S_RING_MY_PEER_PLAY);
            // Setting the package makes the service intent explicit, so it resolves only within
            // this app.
            i.setPackage(context.getPackageName());
            context.startService(i);
        } else if (ACTION_R_SEND_RING_MY_PEER_STOP.equals(action)) {
            i = new Intent(ACTION_S_RING_MY_PEER_STOP);
            i.setPackage(context.getPackageName());
            context.startService(i);
        }
    }
}
