// Stand-in for the device firmware's Bluetooth device table (used below API 21), which no registry serves.
// Its presence is what callers test; a feature reads the same setting as LGBluetoothFeatureConfig.
package com.lge.bluetooth;

public class LGBluetoothDeviceConfig {
    public static boolean isDeviceSupported(String feature) {
        return LGBluetoothFeatureConfig.get(feature);
    }
}
