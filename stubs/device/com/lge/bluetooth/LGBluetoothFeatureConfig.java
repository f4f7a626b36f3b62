// Stand-in for the device firmware's Bluetooth feature table, which no registry serves. A feature is on
// when the system property "lge.bluetooth.<name>" is "true" (set by the host or a test); off by default.
package com.lge.bluetooth;

import android.os.SystemProperties;

public class LGBluetoothFeatureConfig {
    public static boolean get(String feature) {
        return SystemProperties.getBoolean("lge.bluetooth." + feature, false);
    }
}
