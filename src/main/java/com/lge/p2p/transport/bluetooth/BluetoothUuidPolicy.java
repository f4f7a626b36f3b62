package com.lge.p2p.transport.bluetooth;

import com.lge.p2p.module.IPolicy;

import java.util.UUID;

/**
 * Policy that supplies the Bluetooth service UUID.
 */
public interface BluetoothUuidPolicy extends IPolicy {
    UUID getUuid();
}
