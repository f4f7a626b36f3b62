/*
 * Contract for launching an activity by package and class name in a qslide. Start and close
 * results are reported back per package through QslideCallback.
 */
package com.lge.qpairticker.client;

import android.content.Intent;

public interface InterfaceQslide {

    public interface QslideCallback {

        public void onGetCloseQslideAppResult(String packageName);

        public void onGetStartQslideAppResult(String packageName);

    }

    public boolean startQSlideApp(String packageName, String activityClassName,
            int[] predefineWidthHeight, QslideCallback qslideCallback, Intent broadcastIntent,
            String intentExtraKey);
}
