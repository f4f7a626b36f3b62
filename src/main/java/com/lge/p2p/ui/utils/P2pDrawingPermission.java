/*
 * Reports whether this app may draw over other apps by checking the SYSTEM_ALERT_WINDOW app op for
 * its own uid and package. MODE_ALLOWED gives true, and MODE_DEFAULT falls back to the permission
 * check. Any other mode, a failed package lookup or an API level below 19 gives false. A null
 * context throws IllegalArgumentException only on API 19 and up, and each call logs the result.
 */
package com.lge.p2p.ui.utils;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.Log;

public class P2pDrawingPermission {

    public static boolean isAllowedSystemAlertWindow(Context context) {

        boolean returnValue = false;

        if (Build.VERSION.SDK_INT >= 19) {
            if (context != null) {
                AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                PackageManager pm = context.getPackageManager();

                String packageName = context.getPackageName();
                ApplicationInfo applicationInfo = null;

                try {
                    // The own package's uid is needed by checkOpNoThrow; NameNotFoundException
                    // leaves the result false.
                    applicationInfo = pm.getApplicationInfo(packageName, 0);

                    int appOpResult = aom.checkOpNoThrow(
                            AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                            applicationInfo.uid, packageName);
                    // MODE_IGNORED, MODE_ERRORED and any other mode match no case and keep false.
                    switch (appOpResult) {
                        case AppOpsManager.MODE_ALLOWED:
                            returnValue = true;
                            break;
                        case AppOpsManager.MODE_DEFAULT:
                            if (context.checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED) {
                                returnValue = true;
                            }
                            break;
                    }
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                throw new IllegalArgumentException("context is null");
            }
        }
        Log.d("RequestPermission", "returnValue : " + returnValue);
        return returnValue;
    }
}
