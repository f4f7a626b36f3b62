/*
 * Static helpers that answer call-feature questions by reading string or integer properties from a
 * content provider, either for the local device or for the paired peer, plus checks on SDK level,
 * Bluetooth config, accessibility settings and a framework resource. Most public getters build a
 * key and pass it to queryP2PPropertyStringValue or queryP2PPropertyIntValue. Those helpers turn a
 * missing row, null cursor or read error into null or -1, so callers compare with "true" or a
 * threshold and fall back to false. Several checks first read the softphone-log-on property and
 * return false while it is set. The one writer, updateP2PPropertyValue, always targets the local
 * path.
 */
package com.lge.p2pclients.call.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lge.bluetooth.LGBluetoothDeviceConfig;
import com.lge.bluetooth.LGBluetoothFeatureConfig;
import com.lge.p2pclients.call.P2PCallService;

public class P2PCallDevUtils {
    private static final String TAG = "P2PCallDevUtils";

    private static final String LOCAL_PATH = "/local/";

    private static final String PEER_PATH = "/peer/";

    public static final int O = 26;

    /**
     * Reads the local connection flag, using the call service instance as the context; if that
     * instance is null the query helper returns null and this yields false.
     */
    public static boolean getIsP2PConnectionState() {
        String key = "qpair/is_connected";

        P2PCallUtils.logd(TAG, "getIsP2PConnectionState");

        String connectionStateStr = queryP2PPropertyStringValue(P2PCallService.getInstance(),true, key);

        return "true".equals(connectionStateStr);
    }

    /**
     * Only the exact string "true" counts, so a missing row, null context or read error all give
     * false.
     */
    public static boolean getIsSoftPhoneLogOn() {
        String key = "qpair/softphone_log_on";

        P2PCallUtils.logd(TAG, "getIsSoftPhoneLogOn");

        String softPhoneLogOnStr = queryP2PPropertyStringValue(P2PCallService.getInstance(),true, key);

        return "true".equals(softPhoneLogOnStr);
    }

    public static boolean getIsRevokePermission() {
        String key = "qpair/revoke";

        P2PCallUtils.logd(TAG, "getIsRevokePermission");

        String revokedStr = queryP2PPropertyStringValue(P2PCallService.getInstance(),true, key);

        return "true".equals(revokedStr);
    }

    /**
     * Returns the raw stored string, or null when the context is null, no row exists or the read
     * fails.
     */
    public static String getPeerAddress(Context context) {
        String key = "qpair/peer_bluetooth_address";

        P2PCallUtils.logd(TAG, "getPeerAddress");

        return queryP2PPropertyStringValue(context,true, key);
    }

    public static boolean isSupportHFPClient(Context ctx, boolean local) {
            P2PCallUtils.logd(TAG, "isSupportHFPClient");
            boolean isSupportHFPClientFeature = false;
            boolean isLowerAPIVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
            // Below Lollipop the device config is used, otherwise the feature config.
            try {
                // If the LG Bluetooth config class cannot be loaded, the ClassNotFoundException is
                // swallowed and the answer stays false.
                if (Class.forName("com.lge.bluetooth.LGBluetoothDeviceConfig") != null) {
                    isSupportHFPClientFeature = isLowerAPIVersion ?
                            LGBluetoothDeviceConfig.isDeviceSupported("HFP_CLIENT")
                            : LGBluetoothFeatureConfig.get("BT_SUPPORT_HFP_CLIENT");
                }
            } catch (ClassNotFoundException e) {
                // LG Bluetooth config classes are not available on this device.
            }
            P2PCallUtils.logd(TAG, "isSupportHFPClient() : " + isSupportHFPClientFeature);
            return isSupportHFPClientFeature;
    }

    /**
     * True only for an HFP-client device below Lollipop, while isSupportQCHFPClient covers
     * Lollipop and above, so on a given device at most one of the two is true.
     */
    public static boolean isSupportLGHFPClient(Context ctx, boolean local) {
        boolean isLGHFPClient = false;
        if (isSupportHFPClient(ctx, local) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            isLGHFPClient = true;

            P2PCallUtils.logd(TAG, "sdk_int : " + Build.VERSION.SDK_INT);
        }

        return isLGHFPClient;
    }

    public static boolean isSupportQCHFPClient(Context ctx, boolean local) {
        boolean isQCHFPClient = false;
        if (isSupportHFPClient(ctx, local) && Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            isQCHFPClient = true;
            P2PCallUtils.logd(TAG, "sdk_int : " + Build.VERSION.SDK_INT);
        }
        return isQCHFPClient;
    }

    public static boolean isQPair20Version(Context context, boolean local) {
        P2PCallUtils.logd(TAG, "isQPair20Version");

        String key = "qpair/version";

        // queryP2PPropertyIntValue yields -1 when there is no row or the read fails, so a missing
        // version fails this threshold.
        boolean isSupport = queryP2PPropertyIntValue(context, local, key) >= 10324;

        return isSupport;
    }

    public static boolean queryCallNotificationEnable(Context context, boolean local) {
        boolean notificationEnable = false;

        P2PCallUtils.logd(TAG, "queryCallNotificationEnable");

        // A logged-on softphone forces false without reading the call/enabled property at all.
        if (getIsSoftPhoneLogOn()) {
            P2PCallUtils.logd(TAG, "isSoftPhoneLogOn");

            return notificationEnable;
        }

        String key = "call/enabled";

        String notificationEnableStr = queryP2PPropertyStringValue(context, local, key);

        if ("true".equals(notificationEnableStr)) {
            notificationEnable = true;
        }

        return notificationEnable;
    }

    public static void updateCallNotificationEnable(Context context, boolean value) {
        P2PCallUtils.logd(TAG, "updateCallNotificationEnable() : value_int is " + value);

        String key = "call/enabled";

        // Writes go to the local property path only; there is no peer variant.
        updateP2PPropertyValue(context, key, value);
    }

    /**
     * Returns true whatever the arguments.
     */
    public static boolean isSupportAnswerFunc(Context context, boolean local) {
        return true;
    }

    public static boolean queryUseVibrationEnable(Context context, boolean local) {
        boolean vibrationEnable = true;

        int value = P2PCallUtils.queryCallSettingValueByKey(context, "use_vibration");

        // Only a stored 1 enables vibration; 0, -1 or any other value gives false, overriding the
        // initial true.
        vibrationEnable = value == 1;

        P2PCallUtils.logd(TAG, "queryUseVibrationEnable() : " + vibrationEnable);

        return vibrationEnable;
    }

    public static boolean queryUseAnswerEnable(Context context, boolean local) {
        return true;
    }

    public static boolean getEnableSettingMenu(Context context, boolean local) {
        boolean enableSettingValue = false;

        P2PCallUtils.logd(TAG, "getEnableSettingMenu");

        // Same softphone short-circuit as queryCallNotificationEnable, after which the qpair/is_on
        // flag decides.
        if (getIsSoftPhoneLogOn()) {
            P2PCallUtils.logd(TAG, "isSoftPhoneLogOn");

            return enableSettingValue;
        }

        String key = "qpair/is_on";

        String enableSettingStr = queryP2PPropertyStringValue(context, local, key);

        if ("true".equals(enableSettingStr)) {
            enableSettingValue = true;
        }

        return enableSettingValue;
    }

    /**
     * Builds a content URI from the provider authority, the local or peer path and the key, so key
     * qpair/version with local true reads the /local/qpair/version entry. Returns column 0 of the
     * first row, or null for a null context, a null or empty cursor, or an exception while
     * reading.
     */
    private static String queryP2PPropertyStringValue(Context context, boolean local, String key) {
        String value = null;

        if (context == null) {
            P2PCallUtils.logd(TAG, "[queryP2PPropertyStringValue] context is null");

            return value;
        }

        Uri QPAIR_URI;

        if (local) {
            QPAIR_URI = Uri.parse("content://com.lge.qpair.property" + LOCAL_PATH + key);
        } else {
            QPAIR_URI = Uri.parse("content://com.lge.qpair.property" + PEER_PATH + key);
        }

        Cursor c = context.getContentResolver().query(QPAIR_URI, null, null, null,null);
        try {
            if (c != null && c.moveToFirst()) {
                value = c.getString(0);
            }
        } catch (Exception e) {
            P2PCallUtils.loge(TAG, e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }

        P2PCallUtils.logd(TAG, "queryP2PPropertyStringValue() : local : " + local + "key : " + key + "value is " + value);

        return value;
    }

    /**
     * Integer counterpart of queryP2PPropertyStringValue, where -1 stands for no cursor, no row or
     * a read error.
     */
    private static int queryP2PPropertyIntValue(Context context, boolean local, String key) {
        int value = -1;

        Uri QPAIR_URI;

        if (local) {
            QPAIR_URI = Uri.parse("content://com.lge.qpair.property" + LOCAL_PATH + key);
        } else {
            QPAIR_URI = Uri.parse("content://com.lge.qpair.property" + PEER_PATH + key);
        }

        Cursor c = context.getContentResolver().query(QPAIR_URI, null, null, null,null);

        try {
            if (c != null && c.moveToFirst()) {
                value = c.getInt(0);
            }
        } catch (Exception e) {
            P2PCallUtils.loge(TAG, e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }

        P2PCallUtils.logd(TAG, "queryP2PPropertyStringValue() : local : " + local + "key : " + key + "value is " + value);

        return value;
    }

    private static void updateP2PPropertyValue(Context context, String key, boolean value) {
        Uri QPAIR_URI = Uri.parse("content://com.lge.qpair.property" + LOCAL_PATH + key);
        ContentValues cv = new ContentValues();
        cv.put("", value);
        try {
            context.getContentResolver().update(QPAIR_URI, cv, null, null);
        } catch (SQLiteException e) {

        }
    }

    public static boolean isTalBackServiceEnabled(Context context) {
        // The secure setting holds the enabled accessibility components as one string, null when
        // none are set; TalkBack counts as on when its full component name appears anywhere in it.
        String accessibilityService = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (accessibilityService == null) {
            return false;
        }

        return accessibilityService.contains("com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService");
    }

    public static boolean hasVoiceCapability(Context ctx) {
        Resources res = ctx.getResources();
        // Looks up the framework's config_voice_capable boolean resource by name, telling whether
        // this device itself can place voice calls.
        return res.getBoolean(res.getIdentifier("config_voice_capable", "bool", "android"));
    }

    public static boolean shouldBlockCallNotification(Context ctx) {
        // The || short-circuits, so the resource lookup is skipped while the softphone flag is
        // true.
        return getIsSoftPhoneLogOn() || hasVoiceCapability(ctx);
    }

    public static boolean isSupportNewQCTerminateCall() {
        boolean isQCHFPClient = false;
        // True on API level 26 (Android O) and above, with no Bluetooth config involved.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            isQCHFPClient = true;
            P2PCallUtils.logd(TAG, "sdk_int : " + Build.VERSION.SDK_INT);
        }
        return isQCHFPClient;
    }

}
