/*
 * Reads and writes this device's settings and flags in the preference files opened through the
 * inherited PropertiesHelper accessors, mostly the local qpair_pref file, and reads the peer's
 * copy for values such as its device name. Most accessors are one-line get or put calls on
 * SharedPreferences with a fixed key and default, written synchronously with commit, except the
 * revoke and softphone entries, which use apply. clearProperties wipes every file but carries the
 * first-setup state across the wipe. Writes to a local file fire the change listeners, so such
 * values also reach the peer.
 */
package com.lge.p2p.properties;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.p2p.utils.Logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Properties extends PropertiesHelper {
    /**
     * Each key is one flat SharedPreferences key even when it contains a slash; a provider URI
     * ending in local/call/enabled resolves to the key call/enabled in client_pref.
     */
    public static final String BATTERY_LEVEL = "battery_remaining_percent";
    public static final String BLUETOOTH_ADDRESS = "bluetooth_address";
    public static final String BUILD_VERSION_SDK = "build_version_sdk";
    public static final String CALL_ENABLED = "call/enabled";
    public static final String CONNECTION_MODE_NUM = "connection_mode_num";
    public static final String DEVICE_MANUFACTURER = "device_manufacturer";
    public static final String DEVICE_NAME = "device_name";
    public static final String HOTSPOT_AUTO_ENABLED = "hotspot_auto/enabled";
    public static final String HOTSPOT_AUTO_IS_CONNECTED_WITH_PEER = "hotspot_auto/isconnectedwithpeer";
    public static final String HOTSPOT_IS_ON = "hotspot/is_on";
    public static final String HOTSPOT_IS_SUPPORTED_BY_PHONE = "hotspot/is_supported_by_phone";
    public static final String IS_CONNECTED = "is_connected";
    public static final String IS_FIRST_CALL_BACKUP_CLIENT = "is_first_call_backup_client";
    public static final String IS_FIRST_CHECK_NOTI_ACCESS = "is_first_check_noti_access";
    public static final String IS_FIRST_GUIDE = "is_first_guide";
    public static final String IS_FIRST_SETUP = "is_first_setup";
    public static final String IS_ON = "is_on";
    public static final String IS_ONCE_PAIRED = "is_once_paired";
    public static final String MESSAGE_ENABLED = "message/enabled";
    public static final String NOTIFICATION_ACTION_SWITCH = "notification_action_switch";
    public static final String NOTIFICATION_CLOUD_CHECKBOX = "notification_cloud_checkbox";
    public static final String PACKAGE_NAME = "package_name";
    public static final String PEER_BLUETOOTH_ADDRESS = "peer_bluetooth_address";
    public static final String QMEMO_ENABLED = "qmemo/enabled";
    public static final String QMEMO_FIRST_USE = "qmemo/firstUse";
    public static final String REVOKE_PERMISSION = "revoke";
    public static final String RINGMYPEER_IS_PLAY = "ring/is_play";
    public static final String RINGMYPEER_POPUP_CHECKED = "ring/checked";
    public static final String SETUP_COMPLETE = "setup_complete";
    public static final String SET_WATCH_MODEM_ON = "wm/set_watch_modem_on";
    public static final String SNS_NOTIFICATION_ENABLED = "sns_notification/enabled";
    public static final String SOFTPHONE_IS_LOG_ON = "softphone_log_on";
    public static final String TICKER_DURATION = "ticker/duration";
    public static final String TICKER_ENABLED = "ticker/enabled";
    public static final String VERSION = "version";
    public static final String WIFI_DIRECT_ADDRESS = "wifi_direct_address";

    /**
     * Returns false until SETUP_COMPLETE has been stored, and logs every read.
     */
    public static boolean isInitialSetupComplete(Context context) {
        boolean isSetupComplete = fromLocal(context).getBoolean(Properties.SETUP_COMPLETE, false);
        Logging.d("isInitialSetupComplete >>> " + isSetupComplete);
        return isSetupComplete;
    }

    /**
     * An absent IS_ON entry reads as off.
     */
    public static boolean isQPairOn(Context context) {
        return fromLocal(context).getBoolean(Properties.IS_ON, false);
    }

    /**
     * The peer file is filled by PropertiesSynchronizer from the other device's local entries, so
     * the caller's default is returned until a DEVICE_NAME has been received.
     */
    public static String getPeerName(Context context, String defaultValue) {
        return fromPeer(context).getString(DEVICE_NAME, defaultValue);
    }

    /**
     * Returns an empty string, not null, when no name is stored.
     */
    public static String getLocalName(Context context) {
        return fromLocal(context).getString(DEVICE_NAME, "");
    }

    /**
     * Clears all five preference files, and in the local file restores the setup and guide flags
     * when first setup had been done.
     */
    public static void clearProperties(Context context) {
        // Read before clearing, because the clear erases it.
        boolean first_setup_done = getQpairFirstSetup(context);

        SharedPreferences.Editor preferences = fromLocal(context).edit();
        preferences.clear();
        preferences.commit();

        // Only the setup flag decides, so the guide flag comes back as true even if it was unset;
        // for example, setup true and guide unset gives both true after the wipe.
        if(first_setup_done == true) {
            setQpairFirstSetup(context);
            setQpairFirstGuide(context);
        }

        preferences = fromPeer(context).edit();
        preferences.clear();
        preferences.commit();

        preferences = fromLocalClient(context).edit();
        preferences.clear();
        preferences.commit();

        preferences = fromPeerClient(context).edit();
        preferences.clear();
        preferences.commit();

        // The notification file is cleared too, although no listener watches it and it is never
        // synced.
        preferences = fromLocalNotiClient(context).edit();
        preferences.clear();
        preferences.commit();
    }

    /**
     * This flag, like the guide, call-backup and noti-access flags below, can only be set to true
     * here; it goes away only when clearProperties removes it.
     */
    public static void setQpairFirstSetup(Context context){
        fromLocal(context)
                .edit()
                .putBoolean(IS_FIRST_SETUP, true)
                .commit();

    }
    public static boolean getQpairFirstSetup(Context context){
        return fromLocal(context).getBoolean(Properties.IS_FIRST_SETUP, false);
    }

    public static void setQpairFirstGuide(Context context){
        fromLocal(context)
                .edit()
                .putBoolean(IS_FIRST_GUIDE, true)
                .commit();

    }
    public static boolean getQpairFirstGuide(Context context){
        return fromLocal(context).getBoolean(Properties.IS_FIRST_GUIDE, false);
    }

    public static void setQpairIsOncePaired(Context context, boolean paired) {
        fromLocal(context)
                .edit()
                .putBoolean(IS_ONCE_PAIRED, paired)
                .commit();
    }

    public static boolean getQpairIsOncePaired(Context context) {
        // The default is true, so a device with no stored value reads as once paired; only an
        // explicit setQpairIsOncePaired(false) makes this return false.
        return fromLocal(context).getBoolean(IS_ONCE_PAIRED, true);
    }

    public static void setFirstCallBackupClient(Context context) {
        fromLocal(context)
                .edit()
                .putBoolean(IS_FIRST_CALL_BACKUP_CLIENT, true)
                .commit();
    }

    public static boolean getFirstCallBackupClient(Context context) {
        return fromLocal(context).getBoolean(IS_FIRST_CALL_BACKUP_CLIENT, false);
    }

    public static int getConnectionMode(Context context) {
        // Returns 0 when the key was never stored; nothing in this class writes it.
        return fromLocal(context).getInt(CONNECTION_MODE_NUM, 0);
    }

    public static void setWatchModemOn(Context context, boolean isOn) {
        // Stored in client_pref rather than qpair_pref; that file is still local, so a change is
        // forwarded to the peer.
        fromLocalClient(context)
                .edit()
                .putBoolean(Properties.SET_WATCH_MODEM_ON, isOn)
                .commit();
    }

    public static boolean getWatchModemOn(Context context) {
        return fromLocalClient(context).getBoolean(Properties.SET_WATCH_MODEM_ON, false);
    }

    public static void setFirstCheckNotiAccess(Context context) {
        fromLocal(context)
                .edit()
                .putBoolean(IS_FIRST_CHECK_NOTI_ACCESS, true)
                .commit();
    }

    public static boolean getFirstCheckNotiAccess(Context context) {
        return fromLocal(context).getBoolean(IS_FIRST_CHECK_NOTI_ACCESS, false);
    }

    public static void setBatteryLevel(Context context, int value) {
        // Lives in the local file, so each changed level is pushed to the peer by the change
        // listener and PropertiesSynchronizer.
        fromLocal(context)
                .edit()
                .putInt(BATTERY_LEVEL, value)
                .commit();
    }

    public static String getFromSystemProperties(String key, String defValue) {
        // Reaches the platform's SystemProperties.get by reflection; any of the caught failures
        // falls through to return defValue.
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, defValue);
        } catch (ClassNotFoundException | LinkageError | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | ClassCastException ignore) {
        }
        return defValue;
    }

    public static void setUserDenyFixedPermission(Context context, String Permission) {
        // The permission name is stored as both key and value; only the key's presence matters to
        // the readers below.
        fromLocal(context)
                .edit()
                .putString(Permission, Permission)
                .commit();
    }

    /**
     * Counts how many of the given names have an entry; for names A, B and C with only A and C
     * stored, the result is 2.
     */
    public static int getUserDenyFixedPermissionSize(Context context, String[] Permissions) {
        String permission;
        int size  = 0;
        for (String item : Permissions) {
            permission = fromLocal(context).getString(item, null);
            if (permission != null) {
                size++;
            }
        }
        return size;
    }

    public static void resetUserDenyFixedPermission(Context context, String Permission) {
        // Removing the key makes the permission stop counting in the size and list readers.
        fromLocal(context)
                .edit()
                .remove(Permission)
                .commit();
    }

    /**
     * Same lookup as the size method, but returns the stored names in the order of the input
     * array, so its size equals that method's result for the same array.
     */
    public static ArrayList<String> getUserDenyFixedPermissions(Context context, String[] Permissions) {
        ArrayList<String> permissions = new ArrayList<>();
        String permission;
        for (String item : Permissions) {
            permission = fromLocal(context).getString(item, null);
            if (permission != null) {
                permissions.add(permission);
            }
        }
        return permissions;
    }

    public static void setRevokePermission(Context context) {
        // apply writes to disk in the background; readers in this process see the new value at
        // once, but no success result comes back.
        fromLocal(context).edit().putBoolean(REVOKE_PERMISSION, true).apply();
    }

    public static void removeRevokePermission(Context context) {
        fromLocal(context).edit().remove(REVOKE_PERMISSION).apply();
    }

    public static boolean getRevokePermission(Context context) {
        return fromLocal(context).getBoolean(REVOKE_PERMISSION, false);
    }

    public static void setSoftphoneStatus(Context context, boolean on) {
        fromLocal(context).edit().putBoolean(SOFTPHONE_IS_LOG_ON, on).apply();
    }

    public static boolean getSoftPhoneStatus(Context context) {
        return fromLocal(context).getBoolean(SOFTPHONE_IS_LOG_ON, false);
    }
}
