// Stands in for the device's DRM engine (firmware, no registry serves it): on this host no content
// is DRM-protected, so no session is ever opened.
package com.lge.lgdrm;

import android.content.Context;

public final class DrmManager {
    private DrmManager() {
    }

    /** A session for protected content at path; none, as nothing here is protected. */
    public static DrmContentSession createContentSession(String path, Context context) {
        return null;
    }

    /** The DRM type of the file at path: 0, not protected. */
    public static int isDRM(String path) {
        return 0;
    }

    /** The media type inside a protected object; none. */
    public static String getObjectMediaMimeType(byte[] data) {
        return null;
    }

    public static boolean isSupportedAgent(int agent) {
        return false;
    }
}
