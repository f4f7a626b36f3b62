/*
 * Defines what a peer transport offers: sending peer messages, connecting and listening, finding
 * devices, and control of the adapter's power, visibility and name. Bluetooth supplies the classic
 * implementation.
 */
package com.lge.p2p.transport;

import com.lge.protocols.protobuffer.PeerMessage;

public abstract class Transport {
    public abstract void send(PeerMessage peerMessage);

    public abstract void connect(String address);
    public abstract void disconnect();

    public abstract void listen();
    public abstract void listenStop();
    public abstract void startDiscovery();
    public abstract void stopDiscovery();
    public abstract void getBondedDevices();

    public abstract boolean isEnabled();

    public abstract void setEnable(boolean enable);

    public abstract void updateDeviceInfo();

    public abstract void discoverable(boolean discoverable);

    public abstract String getName();

    public abstract void setName(String name);
}
