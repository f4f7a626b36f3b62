// Stands in for the device firmware's resources (com.lge.internal.R): its white theme is the app's
// own light settings theme here.
package com.lge.internal;

public final class R {
    public static final class style {
        public static final int Theme_LGE_White = com.lge.p2p.R.style.p2pmsg_settings_theme;
    }
}
