package com.lge.p2p.collector;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;

/**
 * Writes this device's facts (app version, Bluetooth address, device name) to the local
 * properties, which are synchronized to the peer.
 */
public class Collector {
    private final Context mContext;

    public Collector(Context context) {
        mContext = context;
    }

    /**
     * Collects everything once. Only the version is collected again later, by AppInstallReceiver.
     */
    public void bear() {
        collectAppVersionCode(mContext);
        collectDeviceInfo(mContext);
    }

    /**
     * Nothing was started in bear, so there is nothing to stop.
     */
    public void die() {
    }

    public static void collectAppVersionCode(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            Properties.fromLocal(context).edit().putInt(Properties.VERSION, versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package cannot be found, the stored version is left as it was.
            Logging.e(e);
        }
    }

    /**
     * The name is the adapter's, or the model if the adapter has none.
     */
    public static void collectDeviceInfo(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String name = adapter.getName();
        if (TextUtils.isEmpty(name)) {
            name = Build.MODEL;
        }
        Properties.fromLocal(context).edit()
                .putString(Properties.BLUETOOTH_ADDRESS, adapter.getAddress())
                .putString(Properties.DEVICE_NAME, name)
                .apply();
    }
}
