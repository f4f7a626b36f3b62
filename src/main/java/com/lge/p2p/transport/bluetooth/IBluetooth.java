package com.lge.p2p.transport.bluetooth;

import com.lge.protocols.protobuffer.PeerMessage;

/**
 * The Bluetooth link as the connection states drive it.
 */
public interface IBluetooth {
    void start();

    void onSwitch(boolean on);

    void sendData(PeerMessage message);

    void reconnect();

    boolean isConnected();

    void setDiscoverableMode(boolean isDiscoverableMode);

    void stopBleDiscovery();

    void setPreName();
}
