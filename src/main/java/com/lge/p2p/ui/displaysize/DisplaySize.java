/*
 * Compares the device's LCD density from DeviceProperties with the current display density, logs
 * the result, and can send an activity to the display-size screen through an intent action.
 */
package com.lge.p2p.ui.displaysize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.p2p.utils.Logging;

public class DisplaySize {
    public static boolean isSupported(Context ctx) {
        int orgDensity = DeviceProperties.getLcdDensity();
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int curDensity = dm.densityDpi;

        // The comparison only feeds the log line; the method returns true whatever the two
        // densities are.
        boolean notSupported = (curDensity > orgDensity);

        Logging.d("isSupported() orgDensity : " + orgDensity + " curDensity : "
                + curDensity + " notSupported : " + notSupported + " caller : "
                + ctx.getClass().getSimpleName());

        return true;
    }

    public static boolean startActivityIfNotSupported(Activity activity) {
        boolean isStarted = false;

        Logging.d("startActivityIfNotSupported() caller : " + activity.getClass().getSimpleName());

        int orgDensity = DeviceProperties.getLcdDensity();

        // A negative configured density skips the check, so isSupported is consulted only when
        // that value is 0 or more.
        if (orgDensity >= 0 && !isSupported(activity)) {
            Intent intent = new Intent("com.lge.p2p.action.display_size");
            activity.startActivity(intent);

            // The caller is finished after the launch, and the true result lets the caller tell
            // that the redirect happened.
            activity.finish();
            isStarted = true;
        }

        return isStarted;
    }
}
