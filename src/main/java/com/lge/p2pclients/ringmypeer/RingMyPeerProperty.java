/*
 * A singleton whose getVersion fetches the peer's "version" property as an int. A missing value
 * counts as 0, which is below VER_PAUSE_RING_DURING_CALLING.
 */
package com.lge.p2pclients.ringmypeer;

import android.content.Context;
import android.util.Log;

public class RingMyPeerProperty extends Properties {
    public static final int VER_PAUSE_RING_DURING_CALLING = 4200060;

    private static RingMyPeerProperty sRingMyPeerProperty = null;

    /**
     * Synchronized so racing first calls build one instance. The first caller's context is kept
     * for every later call.
     */
    public synchronized static RingMyPeerProperty getInstance(Context context) {
        if (sRingMyPeerProperty == null) {
            Log.d("RingMyPeerProperty", "make new instance!!!");
            sRingMyPeerProperty = new RingMyPeerProperty(context);
        }
        return sRingMyPeerProperty;
    }

    private RingMyPeerProperty(Context context) {
        super(context);
    }

    @Override
    public int getVersion() {
        String result = getProperty("version");
        // A non-numeric value makes parseInt throw NumberFormatException.
        return result == null ? 0 : Integer.parseInt(result);
    }
}
