/*
 * Reacts to three broadcasts: the p2p on/off state change, the p2p connection change, and a
 * request for properties. When p2p turns on, it refreshes whether the phone supports tethering,
 * starts P2pTetheringService with its start action, and enables the P2pTetheringReceiver
 * component. When p2p turns off, it shuts the hotspot or runs the tablet cleanup, then stops the
 * service and disables that component. Connection changes restart auto tethering on a tablet, or
 * turn off or reset the hotspot on disconnect.
 */
package com.lge.p2pclients.tethering;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lge.p2pclients.tethering.action.TetheringAction;

public class P2pTetheringStartReceiver extends BroadcastReceiver {
    private String mTAG = "P2pTetheringStartReceiver";
    private TetheringAction mTetheringAction;

    @Override
    public void onReceive(Context context, Intent intent) {
        mTetheringAction = TetheringAction.getInstance(context);
        String action = intent.getAction();
        // Read once before branching because both the p2p-off branch and the disconnect branch
        // decide on it.
        boolean isAutoTethering = mTetheringAction.getPreferencesIsAutoTethering();

        if ("com.lge.p2p.STATE_CHANGED".equals(action)) {
            boolean isP2pOn = intent.getBooleanExtra("com.lge.p2p.is_on", false) ;

            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The service is addressed by explicit component, so the same intent serves
            // startService and stopService; stopService matches on the component, so the action
            // set only in the on branch does not matter there.
            i.setClassName("com.lge.p2p", "com.lge.p2pclients.tethering.P2pTetheringService");

            if (isP2pOn) {
                mTetheringAction.setIsSuppotedTetheringByPhone(context);
                i.setAction("com.lge.p2pclients.tethering.start_p2p_tetheirng_service");
                Log.i(mTAG, "qpair on startService");
                context.startService(i);
                // P2pTetheringReceiver is enabled only while p2p is on and disabled again in the
                // off branch below.
                setTetheringReciverEnabled(context, true);
            } else {
                Log.i(mTAG, "qpair off stopService");
                Log.i(mTAG, "getPreferencesIsTablet :"+mTetheringAction.getPreferencesIsTablet());
                Log.i(mTAG, "getPreferencesIsAutoTethering :"+isAutoTethering);
                // A phone with auto tethering turns its hotspot off, and a tablet runs
                // actionForQpairOff; a phone without auto tethering only gets the service stopped.
                if (!mTetheringAction.getPreferencesIsTablet() && isAutoTethering) {
                    mTetheringAction.hotspotOff(context);
                } else if (mTetheringAction.getPreferencesIsTablet()) {
                    mTetheringAction.actionForQpairOff();
                }
                Log.i(mTAG, "stopService");
                context.stopService(i);
                setTetheringReciverEnabled(context, false);
            }
        } else if ("com.lge.p2p.CONNECTION_CHANGED".equals(action)) {
            Log.i(mTAG, "CONNECTION_CHANGED :"+intent.getBooleanExtra("com.lge.p2p.connected", false));
            if (intent.getBooleanExtra("com.lge.p2p.connected", false)) {
                  // On the tablet, restart auto tethering once Qpair is connected
                  if( mTetheringAction.getPreferencesIsTablet() ){     
                      mTetheringAction.setIsTetheringOnAction(false);
                      mTetheringAction.startAutoTetheringAction();
                  }
            } else {
                // Same phone check as the off branch; otherwise, for a tablet or a phone without
                // auto tethering, an always-connect preference only resets the stored hotspot
                // data.
                if (!mTetheringAction.getPreferencesIsTablet() && isAutoTethering) {
                    Log.i(mTAG, "Qpair disconnect Phone Hotspot off");
                    mTetheringAction.hotspotOff(context);
                } else if (mTetheringAction.getPreferencesIsAlwaysConnect()) {
                    mTetheringAction.resetHotspotData();
                }
            }
        } else if (action.equals("com.lge.qpair.CALL_FOR_PROPERTIES")) {
            mTetheringAction.setIsSuppotedTetheringByPhone(context);
        }
    }

    /**
     * Flips the manifest-level enabled state of P2pTetheringReceiver in this package;
     * DONT_KILL_APP keeps the running process alive, and nothing happens if there is no
     * PackageManager.
     */
    public void setTetheringReciverEnabled(Context context, boolean enabled) {
        ComponentName name = new ComponentName(context.getPackageName(),P2pTetheringReceiver.class.getName());

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            pm.setComponentEnabledSetting(name,
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
