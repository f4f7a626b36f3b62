package com.lge.p2p.transport.bluetooth;

import com.lge.p2p.module.IPolicy;

/**
 * Policy for the Bluetooth name shown during setup and for recognising discovered peers.
 */
public interface SetupDeviceNamePolicy extends IPolicy {
    String getSetupDeviceName(String originalName);

    String getOriginalDeviceName(String setupName);

    boolean isDiscoveredNameCompatible(String discoveredName);

    String getDisplayableDiscoveredName(String discoveredName, String address);
}
