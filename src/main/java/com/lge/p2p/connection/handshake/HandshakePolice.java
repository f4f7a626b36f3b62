/*
 * Combines every registered HandshakePolicy into one handshake decision. Policies are fetched on
 * each call and applied in the order returned. Each adds to the outgoing handshake, votes on a
 * missing or received peer handshake, and acts on the peer's verdict.
 */
package com.lge.p2p.connection.handshake;

import android.content.Context;

import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.module.Policies;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalHandshake;
import com.lge.protocols.protobuffer.PeerHandshake;
import com.lge.protocols.protobuffer.ReturnValue;

import de.greenrobot.event.EventBus;

public abstract class HandshakePolice {

  public static PeerHandshake buildMyHandshake(Context context) {
    PeerHandshake peerHandshake = new PeerHandshake();
    for (HandshakePolicy policy : Policies.getPolicies(context, HandshakePolicy.class)) {
      // Each policy receives the handshake built so far and returns the one to pass on.
      peerHandshake = policy.buildMyHandshake(context, peerHandshake);
    }
    return peerHandshake;
  }

  public static ReturnValue checkNoPeerHandshake(Context context) {
    // With no policies the result stays UNKNOWN_FAILURE, so the timeout path refuses; otherwise
    // the first non-OK vote ends the loop.
    ReturnValue rvFromPeer = ReturnValue.UNKNOWN_FAILURE;
    for (HandshakePolicy policy : Policies.getPolicies(context, HandshakePolicy.class)) {
      rvFromPeer = policy.checkNoPeerHandshake(context);
      if (ReturnValue.OK != rvFromPeer) {
        break;
      }
    }
    return rvFromPeer;
  }

  public static ReturnValue checkPeerHandshake(Context context, LocalHandshake localHandshake) {
    ReturnValue rvFromPeer = ReturnValue.OK;
    for (HandshakePolicy policy : Policies.getPolicies(context, HandshakePolicy.class)) {
      ReturnValue myRv = policy.checkPeerHandshake(context, localHandshake);
      // Every policy still runs, but only the first non-OK vote is kept. For example, OK,
      // FIND_OTHER_FRIEND, UPGRADE yields FIND_OTHER_FRIEND, and no policies yields OK.
      if (ReturnValue.OK == rvFromPeer) {
        rvFromPeer = myRv;
      }
    }
    return rvFromPeer;
  }

  public static boolean conductPeerSuggestion(Context context, ReturnValue returnValue) {
    boolean result = false;
    switch (returnValue) {
      case OK:
        result = true;
        break;
      case UNKNOWN_FAILURE:
        processUnknownFailure();
        break;
      // Any other verdict goes to every policy, and the result stays false.
      default:
        for (HandshakePolicy policy : Policies.getPolicies(context, HandshakePolicy.class)) {
          policy.conductPeerSuggestion(context, returnValue);
        }
    }

    return result;
  }

  static void processUnknownFailure() {
    Logging.d("stop PeerServiceR1 refused by peer: unknown reason");
    EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser());
  }

}
