/*
 * Accepts a peer only when both sides are in initial setup, or, once this device is set up, when
 * the peer's Bluetooth address matches the stored friend's address. The outgoing handshake carries
 * this device's address and setup state.
 */
package com.lge.p2p.connection.handshake;

import android.content.Context;

import com.lge.p2p.collector.Collector;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalHandshake;
import com.lge.protocols.protobuffer.PeerHandshake;
import com.lge.protocols.protobuffer.ReturnValue;

public class FriendPolicy extends HandshakePolicy {

  @Override
  protected PeerHandshake buildMyHandshake(Context context, PeerHandshake peerHandshake) {
    Collector.collectDeviceInfo(context);
    // Empty when no local address is stored.
    peerHandshake.setBluetoothMacAddress(Properties.fromLocal(context).getString("bluetooth_address", ""));
    peerHandshake.setInInitialSetup(!Properties.isInitialSetupComplete(context));
    return peerHandshake;
  }

  @Override
  protected ReturnValue checkPeerHandshake(Context context, LocalHandshake localHandshake) {
    ReturnValue rvFromPeer = ReturnValue.FIND_OTHER_FRIEND;
    // A handshake missing either field is answered with FIND_OTHER_FRIEND.
    if (localHandshake.hasInInitialSetup() && localHandshake.hasBluetoothMacAddress()) {
      boolean iAmInInitialSetup = !Properties.isInitialSetupComplete(context);
      boolean peerIsInInitialSetup = localHandshake.getInInitialSetup();

      Logging.d("iAmInInitialSetup = " + iAmInInitialSetup);
      Logging.d("peerIsInInitialSetup = " + peerIsInInitialSetup);

      if (iAmInInitialSetup && peerIsInInitialSetup) {
        rvFromPeer = ReturnValue.OK;
      } else if (iAmInInitialSetup) {
        rvFromPeer = ReturnValue.FIND_OTHER_FRIEND;
      } else {
        // The peer's setup flag is not considered here; a set-up device accepts only its stored
        // friend. For example, a stored address equal to the peer's gives OK, and a missing one
        // gives NO_FRIEND, which does not match.
        String friendAddress = Properties.fromPeer(context).getString("bluetooth_address", "NO_FRIEND");
        String peerAddress = localHandshake.getBluetoothMacAddress();

        Logging.d("friendAddress = " + friendAddress);
        Logging.d("peerAddress = " + peerAddress);

        rvFromPeer = friendAddress.equals(peerAddress) ? ReturnValue.OK : ReturnValue.FIND_OTHER_FRIEND;
      }
    }
    return rvFromPeer;
  }

}
