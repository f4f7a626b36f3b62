/*
 * Connection state for when the link is unavailable. Sends fail, connects are ignored, Stop moves
 * to the off state, and a return of availability starts a new handshaking state.
 */
package com.lge.p2p.connection.bluetooth;

import com.lge.p2p.connection.Command;
import com.lge.p2p.connection.CommandedConnection;
import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.transport.bluetooth.BluetoothManager;
import com.lge.p2p.transport.bluetooth.IBluetooth;

import de.greenrobot.event.EventBus;

class UnavailableConnection extends CommandedConnection {
  IBluetooth mBluetoothManager;

  UnavailableConnection(IBluetooth bluetoothManager) {
    mBluetoothManager = bluetoothManager;
  }

  UnavailableConnection() {
  }

  @Override
  public void onEventAsync(Command.On message) {
    if (mBluetoothManager != null) {
      mBluetoothManager.onSwitch(false);
    }
  }

  @Override
  public void onEvent(Command.Stop message) {
    // The off state is built without a Bluetooth manager.
    changeImpl(new OffConnection());
  }

  @Override
  public void onEventAsync(Command.Connect message) {
  }

  @Override
  public void onEventAsync(Command.SendData message) {
    EventBus.getDefault().post(new ConnectionEvent.MessageNotSent(message.message, new Exception("Connection is not available")));
  }

  public void onEvent(BluetoothEvent.Disconnected event) {
    EventBus.getDefault().post(new ConnectionEvent.Disconnected());
  }

  public void onEvent(ConnectionEvent.AvailabilityChanged message) {
    if (message.available) {
      // The manager comes from BluetoothManager.getInstance with the event's context, not from
      // this state's field, which may be null.
      changeImpl(new HandshakingConnection(BluetoothManager.getInstance(message.context), message.context));
    }
  }
}
