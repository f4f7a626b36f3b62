/*
 * Reads and writes ticker settings kept in a content provider, with one URI per property. Each
 * value is stored as text, and an empty result means the property is unset. Most getters write a
 * default the first time they find a property unset, so later reads return that stored value. The
 * device-type property picks between the /local/ and /peer/ keys, and every call to isTablet is a
 * separate provider query.
 */
package com.lge.qpairticker;

import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class TickerSetting {
    
    private static final String AUTHORITY = "content://com.lge.qpair.property";

    private static final String P2P_PEER_SHOW_STICKER = AUTHORITY + "/peer/ticker/enabled";
    private static final String P2P_SHOW_STICKER = AUTHORITY + "/local/ticker/enabled";
    private static final String P2P_STICKER_PHONE_DURATION = AUTHORITY + "/peer/ticker/duration";
    private static final String P2P_STICKER_TABLET_DURATION = AUTHORITY + "/local/ticker/duration";

    private static final String P2P_CHECK_PREVIOUS_PACKAGE = AUTHORITY
            + "/local/ticker/checkPreviousPackage";
    private static final String P2P_CHECK_PREVIOUS_PACKAGE_PHONE = AUTHORITY
            + "/peer/ticker/checkPreviousPackage";
    private static final String P2P_PREVIOUS_PACKAGE = AUTHORITY + "/local/ticker/previousPackage";

    private static final String P2P_CHECK_RUNNING_APP = AUTHORITY
            + "/local/ticker/checkRunningApp";
    private static final String P2P_CHECK_RUNNING_APP_PHONE = AUTHORITY
            + "/peer/ticker/checkRunningApp";

    private static final String P2P_DEVICE_TYPE = AUTHORITY + "/local/qpair/device_type";

    /**
     * Returns column 0 of the first row as text. A null or empty cursor yields "", and callers
     * check the result with TextUtils.isEmpty, which treats both "" and null as unset.
     */
    private static String getP2pProperty(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Returns true only when the provider reports at least one changed row. The result is logged,
     * but no caller in this class uses it.
     */
    private static boolean updateP2pProperty(Context context, String uriString,
            boolean value) {
        Uri uri = Uri.parse(uriString);

        ContentValues cv = new ContentValues();
        cv.put("", value);

        int result = context.getContentResolver().update(uri, cv, null, null);
        Logging.d("updateP2pProperty uriString: " + uriString + " value: " + value
                + " result: " + result);
        return (result > 0);
    }

    /**
     * String overload with the same behaviour, used for the duration and the previous-package
     * text.
     */
    private static boolean updateP2pProperty(Context context, String uriString, String value) {
        Uri uri = Uri.parse(uriString);

        ContentValues cv = new ContentValues();
        cv.put("", value);

        int result = context.getContentResolver().update(uri, cv, null, null);
        Logging.d("updateP2pProperty uriString: " + uriString + " value: " + value
                + " result: " + result);
        return (result > 0);

    }

    /**
     * True when the provider reports that at least one row was removed.
     */
    private static boolean deleteP2pProperty(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
        int result = context.getContentResolver().delete(uri, null, null);
        return (result > 0);
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * An unset value is written back as false, so the setting becomes initialised. A stored value
     * reads as true only if it equals "true" ignoring case, following Boolean.valueOf.
     */
    public static boolean isShowTicker(Context context) {
        String uriString;
        if (isTablet(context)) {
            uriString = P2P_SHOW_STICKER;
        } else {
            uriString = P2P_PEER_SHOW_STICKER;
        }
        
        String value = getP2pProperty(context, uriString);

        boolean showSticker = false;
        if (TextUtils.isEmpty(value)) {
            updateP2pProperty(context, uriString, false);
        } else {
            showSticker = Boolean.valueOf(value);
        }

        // isTablet is called again here only for the log, which costs one more provider query.
        Logging.d(" isTablet : " + isTablet(context) +" context " + context.getPackageName() +  " showSticker:" + showSticker);

        return showSticker;
    }

    /**
     * The stored duration is in seconds and the result is in milliseconds: "5" gives 5000. If
     * unset, "5" is stored first. A non-numeric value throws NumberFormatException, and "3000000"
     * overflows int to -1294967296.
     */
    public static int getTickerLifeTime(Context context) {
        int time;

        String uriString;
        if (isTablet(context)) {
            uriString = P2P_STICKER_TABLET_DURATION;
        } else {
            uriString = P2P_STICKER_PHONE_DURATION;
        }
        
        String duration = getP2pProperty(context, uriString);
        if (TextUtils.isEmpty(duration)) {
            updateP2pProperty(context, uriString, "5");

            duration = "5";
        }
        Logging.d("duration :" + duration);

        time = Integer.valueOf(duration) * 1000;
        return time;
    }

    /**
     * A null context, or a missing KeyguardManager, is reported as unlocked.
     */
    public static boolean isLockScreen(Context context) {
        boolean locked = false;
        if (context == null) {
            Logging.d("context is null");
        } else {
            KeyguardManager keyguardManager = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null)
                locked = keyguardManager.isKeyguardLocked();
        }
        return locked;
    }

    public static boolean isSupportQslideShare() {
        return false;
    }

    /**
     * Only "tablet", ignoring case, counts as a tablet. An unset type falls through to the phone
     * (/peer/) keys.
     */
    public static boolean isTablet(Context context) {
        String deviceType = getP2pProperty(context, P2P_DEVICE_TYPE);
        boolean isTablet = false;
        if (TextUtils.isEmpty(deviceType)) {
            Logging.d("deviceType is none");
        } else {
            isTablet = "tablet".equalsIgnoreCase(deviceType);
        }

        return isTablet;
    }

    /**
     * After this, the next isSamePreviousPackageInfo call finds nothing stored and returns false.
     */
    public static boolean deletePreviousPackageInfo(Context context) {
        return deleteP2pProperty(context, P2P_PREVIOUS_PACKAGE);
    }

    /**
     * Reads the stored name before overwriting it with packageString, so each call both compares
     * and records. For example, stored "a/B" and a new "A/b" give true. The first call, with
     * nothing stored, gives false. If the check is disabled, it returns false without reading or
     * storing anything.
     */
    public static boolean isSamePreviousPackageInfo(Context context, String packageString) {
        boolean same = false;

        // Passing true means an unset flag is stored as true and the check runs.
        if (!isSupportedSamePreviousPackageCheck(context, true)) {
            Logging.d("SamePreviousPackageInfoCheck is not Supported");
            return same;
        }

        String previousPackage = getP2pProperty(context, P2P_PREVIOUS_PACKAGE);
        updateP2pProperty(context, P2P_PREVIOUS_PACKAGE, packageString);

        if (!TextUtils.isEmpty(previousPackage)) {
            same = previousPackage.equalsIgnoreCase(packageString);
        }

        return same;

    }

    /**
     * isSet is both the fallback and the value written when the flag is unset. Once a value is
     * stored, it wins: if unset with isSet false, false is stored and returned.
     */
    public static boolean isSupportedSamePreviousPackageCheck(Context context, boolean isSet) {

        String uriString;
        if (isTablet(context)) {
            uriString = P2P_CHECK_PREVIOUS_PACKAGE;
        } else {
            uriString = P2P_CHECK_PREVIOUS_PACKAGE_PHONE;
        }
        String checkPreviousPackage = getP2pProperty(context, uriString);

        if (TextUtils.isEmpty(checkPreviousPackage)) {
            updateP2pProperty(context, uriString, isSet);
        } else {
            isSet = Boolean.valueOf(checkPreviousPackage);
        }

        return isSet;

    }

    /**
     * Same pattern as isSupportedSamePreviousPackageCheck, applied to the running-app keys.
     */
    public static boolean isSupportedRunningAppCheck(Context context, boolean isSet) {
        String uriString;
        if (isTablet(context)) {
            uriString = P2P_CHECK_RUNNING_APP;
        } else {
            uriString = P2P_CHECK_RUNNING_APP_PHONE;
        }
        String checkRunningApp = getP2pProperty(context, uriString);

        if (TextUtils.isEmpty(checkRunningApp)) {
            updateP2pProperty(context, uriString, isSet);
        } else {
            isSet = Boolean.valueOf(checkRunningApp);
        }

        return isSet;

    }

}
