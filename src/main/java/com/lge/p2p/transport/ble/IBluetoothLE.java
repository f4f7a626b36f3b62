/*
 * Controls the LE scan, plus a callback that starts classic discovery.
 */
package com.lge.p2p.transport.ble;

public interface IBluetoothLE {
    public void startBleDiscovery();
    public void stopBleDiscovery();
    public interface IBluetooth {
        public void startDiscovery();
    }
}
