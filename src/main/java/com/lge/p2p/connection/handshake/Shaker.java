/*
 * Runs one handshake exchange with a peer over an IHandshakeConnection. start registers on the
 * looper bus, arms a 21-second timeout and sends the local handshake 1.5 seconds later; the peer's
 * handshake and its reply arrive as LocalMessage events. Approval needs both our OK reply and the
 * peer's OK, tracked in mSuccesses. A non-OK outcome posts Refused, cancel posts Stopped, and the
 * timeout approves only when the policies allow proceeding without a peer handshake. Each outcome
 * unregisters and removes the pending timeout.
 */
package com.lge.p2p.connection.handshake;

import android.content.Context;

import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.LooperEventBus;
import com.lge.protocols.protobuffer.LocalHandshake;
import com.lge.protocols.protobuffer.LocalMessage;
import com.lge.protocols.protobuffer.PeerHandshake;
import com.lge.protocols.protobuffer.PeerMessage;
import com.lge.protocols.protobuffer.ReturnValue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Shaker {
  private static final long TIMEOUT = 21000L;
  private final Context mContext;
  private final IHandshakeConnection mConnection;
  /**
   * Outcomes still missing; Approved is posted when this becomes empty.
   */
  Set<Success> mSuccesses;
  /**
   * True from getReady until cleanUp, so cancel posts Stopped only while a handshake is still
   * running.
   */
  private boolean mStarted = false;
  final LooperEventBus mLooperEventBus;

  private Shaker(Context context, IHandshakeConnection connection) {
    mContext = context;
    mConnection = connection;
    mLooperEventBus = LooperEventBus.getDefault();
  }

  public static Shaker createShaker(Context context, IHandshakeConnection connection) {
    return new Shaker(context, connection);
  }

  public synchronized void start() {
    Logging.d();
    getReady();
    mLooperEventBus.postDelayed(new Send(), 1500);
  }

  synchronized void getReady() {
    mStarted = true;
    mSuccesses = new HashSet<Success>(Arrays.asList(Success.values()));
    mLooperEventBus.register(this);
    mLooperEventBus.postDelayed(new TimeoutEvent(), TIMEOUT);
  }

  public void onEvent(Send message) {
    PeerHandshake peerHandshake = HandshakePolice.buildMyHandshake(mContext);
    PeerMessage wrappedHandshake = PeerMessage.getHandshakeMessage(peerHandshake);
    Logging.d("sending:" + peerHandshake);
    mConnection.sendHandshake(wrappedHandshake);
  }

  public synchronized void cancel() {
    Logging.d();
    if (mStarted) {
      stop();
    }
  }

  public synchronized void onEvent(TimeoutEvent message) {
    Logging.d("no handshake, but proceed");
    // Grants both outcomes at once, so a policy set that returns OK here approves without any
    // reply from the peer.
    if (ReturnValue.OK == HandshakePolice.checkNoPeerHandshake(mContext)) {
      succeed();
    } else {
      fail();
    }
  }

  public void onEvent(LocalMessage.HandshakeParsed message) {
    LocalHandshake localHandshake = message.handshake;
    ReturnValue rvFromPeer = HandshakePolice.checkPeerHandshake(mContext, localHandshake);
    // Our verdict is sent to the peer and also settles our own half: OK counts as I_SAY_OK,
    // anything else refuses.
    if (ReturnValue.OK != rvFromPeer) {
      reply(rvFromPeer);
    } else {
      reply(ReturnValue.OK);
    }
  }

  void reply(ReturnValue rv) {
    Logging.d();
    PeerMessage message = PeerMessage.getShakeReturnMessage(new PeerHandshake.PeerShakeReturn(rv));
    mConnection.sendHandshake(message);

    if (ReturnValue.OK == rv) {
      succeed(Success.I_SAY_OK);
    } else {
      fail();
    }
  }

  public void onEvent(LocalMessage.ShakeReturnParsed message) {
    // Only OK from the peer counts as PEER_SAYS_OK; any other value fails after the policies have
    // acted on it.
    boolean r = HandshakePolice.conductPeerSuggestion(mContext, message.shakeReturn.getReturnValue());
    if (r) {
      succeed(Success.PEER_SAYS_OK);
    } else {
      fail();
    }
  }

  private synchronized void succeed() {
    Logging.d("succeed all");
    for (Success success : Success.values()) {
      succeed(success);
    }
  }

  private synchronized void succeed(Success success) {
    Logging.d("succeed: " + success);
    mSuccesses.remove(success);

    // For example, removing I_SAY_OK leaves PEER_SAYS_OK, so approval waits until the peer's OK
    // removes the last entry.
    if (mSuccesses.isEmpty()) {
      cleanUp();
      mLooperEventBus.post(new HandshakeEvent.Approved());
    }
  }

  private synchronized void fail() {
    Logging.d();
    cleanUp();
    mLooperEventBus.post(new HandshakeEvent.Refused());
  }

  private synchronized void stop() {
    Logging.d();
    cleanUp();
    mLooperEventBus.post(new HandshakeEvent.Stopped());
  }

  private void cleanUp() {
    mStarted = false;
    // After unregistering, later handshake messages and the timeout no longer reach this instance.
    mLooperEventBus.unregister(this);
    mLooperEventBus.removeDelayedPost(TimeoutEvent.class);
  }

  private enum Success {
    PEER_SAYS_OK,
    I_SAY_OK
  }

  private class TimeoutEvent {}

  private static class Send {}
}
