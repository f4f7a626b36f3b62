/*
 * Returns one fixed Bluetooth UUID, parsed from a constant string on every call.
 */
package com.lge.qpair.policy;

import com.lge.p2p.transport.bluetooth.BluetoothUuidPolicy;

import java.util.UUID;

public class QPairBluetoothUuidPolicy implements BluetoothUuidPolicy {

	@Override
	public UUID getUuid() {
		return UUID.fromString("00004C60-0000-1000-8000-00805F9B34FB");
	}
}
