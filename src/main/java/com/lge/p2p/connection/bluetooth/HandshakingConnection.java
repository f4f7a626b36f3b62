/*
 * Connection state that, once the Bluetooth link is up, runs a handshake through a Shaker and
 * moves to the connected state when the handshake is approved. While it waits, outgoing data is
 * queued in mUnsentMessages. Every stop path flushes that queue as not-sent failures and cancels
 * the Shaker. Bus events about Bluetooth, availability and the handshake drive the moves to the
 * off, unavailable, connected or handshake-failed states.
 */
package com.lge.p2p.connection.bluetooth;

import android.content.Context;

import com.lge.p2p.connection.Command;
import com.lge.p2p.connection.CommandedConnection;
import com.lge.p2p.connection.handshake.HandshakeEvent;
import com.lge.p2p.connection.handshake.IHandshakeConnection;
import com.lge.p2p.connection.handshake.Shaker;
import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.transport.bluetooth.IBluetooth;
import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.LooperEventBus;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

class HandshakingConnection extends CommandedConnection implements IHandshakeConnection {
  final IBluetooth mBluetoothManager;
  final Context mContext;
  /**
   * Non-null from startHandshaking until stopHandshaking or approval; volatile so inHandshaking
   * can read it without taking the object lock.
   */
  volatile Shaker mShaker;
  /**
   * Messages waiting for the handshake to finish. Writes and flushes lock the list's own monitor,
   * and the CleanUp handler fails them all at once.
   */
  final List<PeerMessage> mUnsentMessages = new ArrayList<PeerMessage>(1);
  EventBus mEventBus = EventBus.getDefault();

  HandshakingConnection(IBluetooth bluetoothManager, Context context) {
    mBluetoothManager = bluetoothManager;
    mContext = context;
  }

  /**
   * @param firstQueuedMessage a message queued until the handshaking is done
   */
  HandshakingConnection(IBluetooth bluetoothManager, Context context, PeerMessage firstQueuedMessage) {
    this(bluetoothManager, context);
    mUnsentMessages.add(firstQueuedMessage);
  }

  @Override
  public void onEventAsync(Command.On message) {
    mBluetoothManager.onSwitch(true);
    // A queued message is waiting to go out, so the link is brought back without a separate
    // Connect command.
    if (!mUnsentMessages.isEmpty()) {
      mBluetoothManager.reconnect();
    }
  }

  @Override
  public void onEvent(Command.Stop message) {
    stopHandshaking();
    changeImpl(new OffConnection(mBluetoothManager));
  }

  @Override
  public void onEventAsync(Command.Connect message) {
    mBluetoothManager.reconnect();
  }

  @Override
  public void onEventAsync(Command.SendData message) {
    // Messages are queued only after initial setup is complete; before that they fail at once. A
    // reconnect is requested first so that a link and a handshake can follow.
    if (Properties.isInitialSetupComplete(mContext)) {
      mBluetoothManager.reconnect();
      Logging.d(message.message + " should wait for handshake.");
      synchronized (mUnsentMessages) {
        mUnsentMessages.add(message.message);
      }
    } else {
      mEventBus.post(new ConnectionEvent.MessageNotSent(message.message, new Exception("QPair is off")));
    }
  }

  public void onEvent(BluetoothEvent.TurnedOn message) {
    mEventBus.post(new ConnectionEvent.TurnedOn());
  }

  public void onEvent(BluetoothEvent.Connected message) {
    startHandshaking();
  }

  public void onEventAsync(BluetoothEvent.ConnectionFailed message) {
    // Failure is reported here only when no Shaker is running; a running Shaker is cancelled below
    // instead.
    if (!inHandshaking()) {
      mEventBus.post(new ConnectionEvent.ConnectionFailed(false));
    }
    stopHandshaking();
  }

  public void onEventAsync(BluetoothEvent.Disconnected message) {
    stopHandshaking();
  }

  public void onEvent(ConnectionEvent.AvailabilityChanged message) {
    if (!message.available) {
      changeImpl(new UnavailableConnection(mBluetoothManager));
    }
  }

  public void onEventAsync(HandshakeEvent.Approved message) {
    // The Shaker has already cleaned itself up, so it is dropped without cancel. The queue is not
    // flushed on this path and stays on this object, which is passed to the connected state.
    mShaker = null;
    changeImpl(new ConnectedConnection(this));
    mEventBus.post(new ConnectionEvent.Connected());
  }

  public void onEventAsync(HandshakeEvent.Refused message) {
    mEventBus.post(new ConnectionEvent.ConnectionFailed(true));
    // The handshake-failed state is posted on the looper bus 1000 ms after the failure event
    // above.
    LooperEventBus.getDefault().postDelayed(new HandshakeFailedConnection(mBluetoothManager, mContext), 1000);
    stopHandshaking();
  }

  public void onEventAsync(HandshakeEvent.Stopped message) {
    mEventBus.post(new ConnectionEvent.ConnectionFailed(false));
    stopHandshaking();
  }

  /**
   * Synchronized with stopHandshaking so that a second Connected event cannot create another
   * Shaker while one is live.
   */
  private synchronized void startHandshaking() {
    if (mShaker == null) {
      mShaker = Shaker.createShaker(mContext, this);
      mShaker.start();
    }
  }

  private synchronized void stopHandshaking() {
    // The queue is flushed first, so each waiting message is reported as not sent whether or not a
    // Shaker existed.
    onEventAsync(new CleanUp());
    if (mShaker != null) {
      mShaker.cancel();
      mShaker = null;
    }
  }

  private boolean inHandshaking() {
    return mShaker != null;
  }

  @Override
  public void sendHandshake(PeerMessage message) {
    mBluetoothManager.sendData(message);
  }

  /**
   * Invoked directly, not through a bus. It posts one MessageNotSent per queued message and then
   * empties the queue under the same lock.
   */
  private void onEventAsync(CleanUp message) {
    synchronized (mUnsentMessages) {
      for (PeerMessage m : mUnsentMessages) {
        mEventBus.post(new ConnectionEvent.MessageNotSent(m, new Exception("Connection is not established")));
      }
      mUnsentMessages.clear();
    }
  }

  private static class CleanUp {}
}
