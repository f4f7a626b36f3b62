/*
 * State after a failed handshake, whose manager is switched off on entry. A Connect starts a new
 * HandshakingConnection, and so does a message to send, which is passed to the new state. Stop
 * moves to off and lost availability moves to unavailable.
 */
package com.lge.p2p.connection.bluetooth;

import android.content.Context;

import com.lge.p2p.connection.Command;
import com.lge.p2p.connection.CommandedConnection;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.transport.bluetooth.IBluetooth;
import com.lge.p2p.utils.Logging;

class HandshakeFailedConnection extends CommandedConnection {
    /* pkg */ IBluetooth mBluetoothManager;
    /* pkg */ Context mContext;

    HandshakeFailedConnection(IBluetooth btMgr, Context context) {
        mBluetoothManager = btMgr;
        mContext = context;
    }

    @Override
    public void onEventAsync(Command.On command) {
        // Command.On follows installation of this state, so entering it turns the manager's switch
        // off.
        mBluetoothManager.onSwitch(false);
    }

    @Override
    public void onEvent(Command.Stop command) {
        changeImpl(new OffConnection());
    }

    @Override
    public void onEventAsync(Command.Connect command) {
        changeImpl(new HandshakingConnection(mBluetoothManager, mContext));
    }

    @Override
    public void onEventAsync(Command.SendData command) {
        Logging.d(command.message + " should wait for handshake.");
        changeImpl(new HandshakingConnection(mBluetoothManager, mContext, command.message));
    }

    public void onEvent(ConnectionEvent.AvailabilityChanged event) {
        if (!event.available) {
            changeImpl(new UnavailableConnection());
        }
    }
}
