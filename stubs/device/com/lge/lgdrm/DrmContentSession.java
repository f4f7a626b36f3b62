// Stands in for the device's DRM engine (firmware): a session on protected content. DrmManager
// opens none here, as no content is protected; were one opened, it would grant no right.
package com.lge.lgdrm;

import android.content.ComponentName;

public class DrmContentSession {
    /** The engine's answer to every request for a right: refused. */
    private static final int REFUSED = -1;

    public DrmContent getSelectedContent(boolean first) {
        return null;
    }

    public DrmStream openDrmStream() {
        return null;
    }

    public boolean isActionSupported(int action) {
        return false;
    }

    public int judgeRight(int permission, boolean consume) {
        return REFUSED;
    }

    public void setDecryptionInfo(boolean forward) {
    }

    public long getDrmTime() {
        return 0;
    }

    public int consumeRight(long start, long used) {
        return REFUSED;
    }

    public void destroySession() {
    }

    public int obtainNewRight(int type, ComponentName component) {
        return REFUSED;
    }
}
