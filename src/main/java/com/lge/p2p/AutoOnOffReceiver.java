/*
 * Starts or stops QPair along with the device's power cycle by posting a PeerServiceEvent on the
 * default EventBus when boot completes or shutdown begins. Other code can switch this receiver off
 * entirely.
 */
package com.lge.p2p;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.properties.Properties;

import de.greenrobot.event.EventBus;

public class AutoOnOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both broadcasts are ignored until initial setup is complete and the QPair setting is on,
        // so a device with QPair off is never turned on at boot.
        if (Properties.isInitialSetupComplete(context)
                && Properties.isQPairOn(context)) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                EventBus.getDefault().post(new PeerServiceEvent.QPairOn());
            } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                EventBus.getDefault().post(new PeerServiceEvent.QPairOff());
            }
        }
    }

    /**
     * Changes the enabled state of this receiver for the whole package, so a disabled receiver
     * gets no boot or shutdown broadcasts at all; DONT_KILL_APP keeps the app running across the
     * change.
     */
    public static void setEnabled(Context context, boolean enabled) {
        ComponentName component = new ComponentName(context.getPackageName(),
                AutoOnOffReceiver.class.getName());
        PackageManager pm = context.getPackageManager();

        if (pm != null) {
            pm.setComponentEnabledSetting(component,
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
