/*
 * Reports whether Build.MODEL equals one fixed model string.
 */
package com.lge.p2pclients.call.utils;

import android.os.Build;

public class P2PCallDeviceInfo {

    public static boolean is070Model() {
        return "LG-V507L".equals(Build.MODEL);
    }
}
