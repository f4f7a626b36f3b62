/*
 * Advertises protocol version 1 in the handshake's app info. It accepts a peer whose version is at
 * least the minimum compatible version, 1, and answers lower versions with UPGRADE. When the
 * peer's verdict is UPGRADE, it is only logged.
 */
package com.lge.p2p.connection.handshake;

import android.content.Context;

import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalHandshake;
import com.lge.protocols.protobuffer.PeerHandshake;
import com.lge.protocols.protobuffer.ReturnValue;

public class ProtocolVersionPolicy extends HandshakePolicy {
  private static final String MIN_COMPATIBLE_PROTOCOL_VERSION = "1";
  private static final String KEY_PROTOCOL_VERSION = "protocol_version";
  private static final String KEY_PROTOCOL_VERSION_VALUE = "1";

  @Override
  protected PeerHandshake buildMyHandshake(Context context, PeerHandshake peerHandshake) {
    peerHandshake.addAppInfo(KEY_PROTOCOL_VERSION, KEY_PROTOCOL_VERSION_VALUE);
    return peerHandshake;
  }

  private int getLocalProtocolVersion(Context context) {
    // Always 1, parsed from the advertised constant; the context is not used.
    return Integer.parseInt(KEY_PROTOCOL_VERSION_VALUE);
  }

  /**
   * Falls back to version 1 when the peer sends no protocol version.
   */
  private String getPeerProtocolVersion(LocalHandshake localHandshake) {
    String peerProtocolVersion = localHandshake.getInfo(KEY_PROTOCOL_VERSION);
    // A missing or empty entry counts as version 1, so such a peer passes.
    if (peerProtocolVersion == null ||peerProtocolVersion.length() <= 0) {
      Logging.w("There is no peerProtocolVersion");
      peerProtocolVersion = "1";
    }
    return peerProtocolVersion;
  }
  
  @Override
  public ReturnValue checkPeerHandshake(Context context, LocalHandshake localHandshake) {
    // A non-numeric version leaves 0, which is below the minimum and yields UPGRADE. For example,
    // "1" parses to 1 and gives OK, while "0" gives UPGRADE.
    int peerProtocolVersion = 0;
    try {
    	peerProtocolVersion = Integer.parseInt(getPeerProtocolVersion(localHandshake));
    } catch (NumberFormatException e) {
    	Logging.e("Exception msg" + e);
    }
    return checkVersionCode(context, peerProtocolVersion);
  }
  private ReturnValue checkVersionCode(Context context, int peerProtocolVersionCode) {
    
	int minCompatibleProtocolVersion = Integer.parseInt(MIN_COMPATIBLE_PROTOCOL_VERSION);
	ReturnValue rvFromPeer = ReturnValue.OK;

    int localProtocolVersion = getLocalProtocolVersion(context);
    
    
    Logging.d("LocalProtocolVersion  ="+localProtocolVersion);
    Logging.d("minCompatibleProtocolVersion  ="+minCompatibleProtocolVersion);
    Logging.d("peerProtocolVersionCode       ="+peerProtocolVersionCode);    
    
    // Only the minimum is compared; the local version is logged but does not limit newer peers.
    // For example, a peer at 3 is OK.
    rvFromPeer = ( minCompatibleProtocolVersion <= peerProtocolVersionCode ) ? ReturnValue.OK : ReturnValue.UPGRADE ;

    if( ReturnValue.OK != rvFromPeer ) {
      Logging.d("Peer protocol version is low");
    }
    
    return rvFromPeer;
  }

  @Override
  public void conductPeerSuggestion(Context context, ReturnValue returnValue) {
    if (returnValue == ReturnValue.UPGRADE) {
      Logging.d("Local protocol version is low");
    }
  }
}
