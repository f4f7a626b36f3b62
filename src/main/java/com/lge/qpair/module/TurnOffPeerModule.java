/*
 * Forwards a local reset-and-turn-off to the paired device. When a QPairOffByUser event did not
 * come from the peer and carries the reset flag, it builds a peer intent with the turn_off action
 * and the reset extra. It then posts that intent as a broadcast message through FlowEvent.Send.
 */
package com.lge.qpair.module;

import android.os.RemoteException;

import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.module.PrivateModule;
import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

public class TurnOffPeerModule extends PrivateModule {

    public void onEvent(PeerServiceEvent.QPairOffByUser event) {
        // broadcast to peer
        if (!event.fromPeer && event.doReset) {
            final PeerIntent peerIntent = new PeerIntent();
            try {
                peerIntent.setAction("com.lge.qpair.turn_off");
                peerIntent.putBooleanExtra("com.lge.qpair.reset", event.doReset);
                PeerMessage message = PeerMessage.getBroadcastMessage(peerIntent, getClass().getName());
                EventBus.getDefault().post(new FlowEvent.Send(message));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
