// Stands in for the device's DRM engine (firmware): the content of a protected file. None exists
// here, as no content is protected.
package com.lge.lgdrm;

public class DrmContent {
    public int getContentType() {
        return 0;
    }

    /** Information on the protected file at path; none. */
    public static String getContentInfo(String path, int type) {
        return null;
    }

    public static boolean isForwardlockIconVisible() {
        return false;
    }
}
