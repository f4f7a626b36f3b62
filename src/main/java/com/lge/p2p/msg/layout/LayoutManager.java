package com.lge.p2p.msg.layout;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen area a slideshow is laid out in, for SMIL documents that give no root size.
 */
public class LayoutManager {
    private static LayoutManager sInstance;
    private final LayoutParameters mLayoutParams;

    public static class LayoutParameters {
        private final int mWidth;
        private final int mHeight;

        LayoutParameters(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    private LayoutManager(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The shorter side is the width, so the area is portrait whatever the orientation: 1920 x
        // 1080 gives 1080 x 1920.
        mLayoutParams = new LayoutParameters(Math.min(dm.widthPixels, dm.heightPixels),
                Math.max(dm.widthPixels, dm.heightPixels));
    }

    /**
     * Only the first call measures. Later calls, even with another context, keep the first result.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new LayoutManager(context);
        }
    }

    /**
     * null until init has run.
     */
    public static LayoutManager getInstance() {
        return sInstance;
    }

    public LayoutParameters getLayoutParameters() {
        return mLayoutParams;
    }
}
