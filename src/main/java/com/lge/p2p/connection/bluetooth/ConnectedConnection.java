/*
 * State for a live Bluetooth link, built from a HandshakingConnection and taking over its manager
 * and unsent-message list. Commands go straight to the manager. Through changeImpl, a disconnect
 * moves back to handshaking, Stop moves to off and lost availability moves to unavailable. When
 * the manager reports TurnedOn, the messages buffered earlier are sent first, then
 * ConnectionEvent.TurnedOn is posted.
 */
package com.lge.p2p.connection.bluetooth;

import com.lge.p2p.connection.Command;
import com.lge.p2p.connection.CommandedConnection;
import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.transport.bluetooth.IBluetooth;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

class ConnectedConnection extends CommandedConnection {
    /* pkg */ IBluetooth mBluetoothManager;

    /* pkg */ List<PeerMessage> mUnsentMessages;

    ConnectedConnection(HandshakingConnection shakerImpl) {
        mBluetoothManager = shakerImpl.mBluetoothManager;
        // Takes the handshaking state's list object itself, so the messages it buffered are sent
        // on TurnedOn.
        mUnsentMessages = shakerImpl.mUnsentMessages;
    }

    @Override public synchronized void onEventAsync(Command.On command) {
        mBluetoothManager.onSwitch(true);
    }

    @Override public void onEvent(Command.Stop command) {
        changeImpl(new OffConnection(mBluetoothManager));
    }

    @Override public void onEventAsync(Command.Connect command) {
        mBluetoothManager.reconnect();
    }

    @Override public void onEventAsync(Command.SendData command) {
        mBluetoothManager.sendData(command.message);
    }

    public void onEvent(BluetoothEvent.TurnedOn event) {
        //Send the messages buffered before the connection was up
        for(PeerMessage msg : mUnsentMessages) {
            mBluetoothManager.sendData(msg);
        }
        mUnsentMessages.clear();
        EventBus.getDefault().post(new ConnectionEvent.TurnedOn());
    }

    public void onEvent(BluetoothEvent.Connected event) {
        EventBus.getDefault().post(new ConnectionEvent.Connected());
    }

    public void onEvent(BluetoothEvent.Disconnected event) {
        EventBus.getDefault().post(new ConnectionEvent.Disconnected());
        // Starts a fresh handshake with the same manager, using the context carried by the event.
        changeImpl(new HandshakingConnection(mBluetoothManager, event.context));
    }

    public void onEvent(ConnectionEvent.AvailabilityChanged event) {
        if (!event.available) {
            changeImpl(new UnavailableConnection(mBluetoothManager));
        }
    }
}
