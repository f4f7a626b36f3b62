/*
 * Client helpers for two jobs. One forwards a share string from an info intent as a broadcast to
 * one app package, but only after the package manager confirms the package has a receiver for the
 * given action. The other reports whether a package is installed and has a launch intent.
 */
package com.lge.qpairticker.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.lge.qpairticker.Logging;
import com.lge.qpairticker.TickerShareDataIntent;

import java.util.List;

public class TickerClientDataUtils {

    /**
     * Returns false when info is null, the extra under keyOfIntent is empty, or no receiver
     * matches. Otherwise it returns true once sendBroadcast is called, which does not confirm
     * delivery. Only the package of component is used, and component must be non-null.
     */
    public static boolean sendIntentforStartDataShareApp(Context context, ComponentName component,
            String action, Intent info, String keyOfIntent) {

        boolean result = false;

        if (info == null) {
            Logging.d("Info intent is null");
            return result;
        } else {
            String shareData = info.getStringExtra(keyOfIntent);
            if (TextUtils.isEmpty(shareData)) {
                Logging.d("shareData is empty");
                return result;
            } else {
                Logging.d("shareData is " + shareData);

                String packageName = component.getPackageName();
                PackageManager packageManager = context.getPackageManager();
                Intent sharingAppIntent = new Intent();
                sharingAppIntent.setAction(action);

                sharingAppIntent.setPackage(packageName);

                // GET_DISABLED_COMPONENTS includes disabled receivers in this match.
                List<ResolveInfo> resolveinfo = packageManager.queryBroadcastReceivers(
                        sharingAppIntent, PackageManager.GET_DISABLED_COMPONENTS);
                Logging.d("sendIntentforDataShareApp : " + resolveinfo.toString());

                if (resolveinfo.size() > 0) {

                    // A fresh intent is built, so only the share string reaches the app and none
                    // of info's other extras are passed on.
                    Intent receiveIntent = new Intent(action);
                    receiveIntent.setPackage(packageName);
                    receiveIntent.putExtra(TickerShareDataIntent.EXTRA_STRING_SHARE_INFO,
                            shareData);
                    Logging.d("sendIntentforDataShareApp : " + packageName + " / " + action);

                    context.sendBroadcast(receiveIntent);
                    Logging.d("sendBroadcast to share app");
                    result = true;

                }

            }

        }
        return result;
    }

    /**
     * A package with no launch intent reports false even if installed. getApplicationInfo then
     * confirms the package exists, and NameNotFoundException also gives false.
     */
    public static boolean isInstalledApp(Context context, ComponentName component) {

        PackageManager pm = context.getPackageManager();

        String packageName = component.getPackageName();

        boolean isExist = false;
        try {
            Intent info = pm.getLaunchIntentForPackage(packageName);
            if (info == null) {
                Logging.d("intent info is null so can not start App");
                return isExist;
            } else {
                pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                isExist = true;
                return isExist;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logging.d("package is NameNotFoundException ");
        }

        return isExist;
    }
}
