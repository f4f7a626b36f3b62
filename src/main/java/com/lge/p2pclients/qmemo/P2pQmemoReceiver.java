/*
 * Reacts to two broadcasts. A peer-link state change starts or stops the service addressed by the
 * action com.lge.p2pclients.qmemo.P2pQmemoService, depending on a boolean extra. A transfer result
 * shows a long toast, and only when the result string reports no space. The toast names the target
 * app by its installed label, or by a fallback name when that package is absent.
 */
package com.lge.p2pclients.qmemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class P2pQmemoReceiver extends BroadcastReceiver {
    private String TAG = "P2pQmemolReceiver";
    public static final String ACTION_P2P_STATE_CHANGED = "com.lge.p2p.STATE_CHANGED";
    public static final String EXTRA_KEY_P2P_STATE_CHANGED = "com.lge.p2p.is_on";

    public static final String ACK_P2P_QMEMO_TRANSFER_RESULT_ERROR_DATA = "ACK_RESULT_ERROR_DATA";    // error case  
    public static final String ACK_P2P_QMEMO_TRANSFER_RESULT_ERROR_SAVE = "ACK_RESULT_ERROR_SAVE";    // error case
    public static final String ACK_P2P_QMEMO_TRANSFER_RESULT_NOSPACE = "ACK_RESULT_NOSPACE";        // error case

    public static final String ACTION_P2P_QMEMO_TRANSFER_RESULT = "com.lge.p2pclients.qmemo.RESULT";
    public static final String EXTRA_KEY_P2P_QMEMO_TRANSFER_RESULT = "result";

    private static P2pQmemoReceiver sInstance;

    /**
     * Lazily creates the shared instance on the first call. Later calls return that same object.
     */
    public static P2pQmemoReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new P2pQmemoReceiver();
        }
        return sInstance;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive : ");
        
        String action = intent.getAction();
        Log.i(TAG, "action : " + action);
        
        if (ACTION_P2P_STATE_CHANGED.equals(action)) {
            // A missing extra defaults to false, so an intent without it stops the service rather
            // than starting it.
            boolean stateOn = intent
                    .getBooleanExtra(EXTRA_KEY_P2P_STATE_CHANGED, false);
            if (stateOn) {
                startQmemoService(context);
            } else {
                stopQmemoService(context);
            }
        } else if (ACTION_P2P_QMEMO_TRANSFER_RESULT.equals(action)) {
            Bundle extras = intent.getExtras();
            String result = null;
            // getExtras can return null when the intent carries no extras. Result then stays null
            // and no toast is shown.
            if (extras != null) {
                result = extras.getString(EXTRA_KEY_P2P_QMEMO_TRANSFER_RESULT, null);
            }

            if (result != null) {
                // Only the no-space code produces feedback here. Any other result string,
                // including the two error codes above, passes through silently.
                if (ACK_P2P_QMEMO_TRANSFER_RESULT_NOSPACE.equals(result)) {
                    // If the fixed package name is not installed, getAppName returns the given
                    // fallback label.
                    String appName = getAppName(context, "com.lge.QuickClip", "QMemo");    
                    
                    // The label is substituted as the format argument of the storage-full string
                    // resource.
                    String message = context.getResources().getString(R.string.qpair_qmemo_toast_storage_full, appName);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }    
            }
        }
    }
    
    private void startQmemoService(Context context) {
        Intent i = new Intent("com.lge.p2pclients.qmemo.P2pQmemoService");
        // Restricting the action to this app's own package makes the intent explicit, which
        // startService requires for service intents on recent Android releases.
        i.setPackage(context.getPackageName());
        context.startService(i);
    }
    
    private void stopQmemoService(Context context) {
        Intent i = new Intent("com.lge.p2pclients.qmemo.P2pQmemoService");
        i.setPackage(context.getPackageName());
        // Built the same way as in startQmemoService so that it matches the service started there.
        context.stopService(i);
    }
    
    /**
     * Looks up the installed application's label. NameNotFoundException is swallowed, so defName
     * comes back unchanged when the package is absent.
     */
    private String getAppName(Context context, String pkgName, String defName) {
        String appName = defName;    
        PackageManager pm = context.getPackageManager();    
        try {    
            appName = pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appName;
    }
}
