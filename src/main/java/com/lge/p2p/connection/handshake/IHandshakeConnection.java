/*
 * Lets a Shaker send handshake messages without knowing the transport.
 */
package com.lge.p2p.connection.handshake;

import com.lge.protocols.protobuffer.PeerMessage;

public interface IHandshakeConnection {
  void sendHandshake(PeerMessage peerMessage);
}
