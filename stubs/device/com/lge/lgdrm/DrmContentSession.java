// Stands in for the device's DRM engine (firmware): a session on protected content. DrmManager
// opens none here, as no content is protected.
package com.lge.lgdrm;

import android.content.ComponentName;

public class DrmContentSession {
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
        return 0;
    }

    public void setDecryptionInfo(boolean forward) {
    }

    public long getDrmTime() {
        return 0;
    }

    public int consumeRight(long start, long used) {
        return 0;
    }

    public void destroySession() {
    }

    public int obtainNewRight(int type, ComponentName component) {
        return 0;
    }
}
