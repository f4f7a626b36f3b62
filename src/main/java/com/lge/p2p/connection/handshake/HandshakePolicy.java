/*
 * Base for a handshake policy. By default it leaves the outgoing handshake unchanged, allows
 * proceeding without a peer handshake and ignores the peer's verdict; only the peer check must be
 * supplied.
 */
package com.lge.p2p.connection.handshake;

import android.content.Context;

import com.lge.p2p.module.IPolicy;
import com.lge.protocols.protobuffer.LocalHandshake;
import com.lge.protocols.protobuffer.PeerHandshake;
import com.lge.protocols.protobuffer.ReturnValue;

public abstract class HandshakePolicy implements IPolicy {

  protected PeerHandshake buildMyHandshake(Context context, PeerHandshake peerHandshake) {
    return peerHandshake;
  }

  protected ReturnValue checkNoPeerHandshake(Context context) {
    return ReturnValue.OK;
  }

  protected abstract ReturnValue checkPeerHandshake(Context context, LocalHandshake localHandshake);

  protected void conductPeerSuggestion(Context context, ReturnValue returnValue) {}
}
