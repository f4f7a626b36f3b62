/*
 * Connection state for when the service is off: connect and send requests fail at once through bus
 * events, Stop does nothing, and a Bluetooth disconnect is reported as a connection disconnect.
 */
package com.lge.p2p.connection.bluetooth;

import com.lge.p2p.connection.Command;
import com.lge.p2p.connection.CommandedConnection;
import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.transport.bluetooth.IBluetooth;

import de.greenrobot.event.EventBus;

class OffConnection extends CommandedConnection {
  IBluetooth mBluetoothManager;

  OffConnection(IBluetooth bluetoothManager) {
    mBluetoothManager = bluetoothManager;
  }

  OffConnection() {}

  @Override
  public void onEventAsync(Command.On message) {
    // The no-argument constructor leaves the manager null, so the switch call is skipped in that
    // case.
    if (mBluetoothManager != null) {
      mBluetoothManager.onSwitch(false);
    }
  }

  @Override
  public void onEvent(Command.Stop message) {
  }

  @Override
  public void onEventAsync(Command.Connect message) {
    EventBus.getDefault().post(new ConnectionEvent.ConnectionFailed(false));
  }

  @Override
  public void onEventAsync(Command.SendData message) {
    EventBus.getDefault().post(new ConnectionEvent.MessageNotSent(message.message, new Exception("QPair is off")));
  }

  public void onEvent(BluetoothEvent.Disconnected event) {
    EventBus.getDefault().post(new ConnectionEvent.Disconnected());
  }
}
