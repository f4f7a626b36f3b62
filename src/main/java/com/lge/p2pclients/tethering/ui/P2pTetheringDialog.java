/*
 * Activity with no content of its own that shows one alert, chosen by the int extra dialog_type,
 * and finishes once the user answers. Every button and cancel ends in one of three paths.
 * startRemote sends the start intent to P2pTetheringService plus an ok broadcast, stopRemote turns
 * auto tethering off, and resetRemote resets it; each sets mDialog_dismiss_nomal and calls finish.
 * onPause reads that flag: leaving the activity without any of these having run counts as a
 * cancel, with types 6 and 7 resetting instead of stopping.
 */
package com.lge.p2pclients.tethering.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lge.p2pclients.tethering.R;
import com.lge.p2pclients.tethering.action.TetheringAction;

public class P2pTetheringDialog extends Activity {
    private String mTAG = "P2pTetheringWifiDirectDialog";
    private Context mContext;
    private TetheringAction mTetheringAction;
    private String mOk = "";
    private String mNo = "";
    /**
     * Set by each of the three outcome paths so that the onPause triggered by their own finish
     * does not run a second stop or reset.
     */
    private boolean mDialog_dismiss_nomal = false;
    /**
     * Defaults to 0 when the extra is missing, so the auto tethering dialog is shown.
     */
    private int mType = 0;
    /**
     * Kept so onPause can dismiss the dialog before the activity goes away.
     */
    private AlertDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(mTAG, "onCreate");
        // The application context is used for TetheringAction and startService, while the dialogs
        // are built on this activity, since an AlertDialog needs an activity window.
        mContext = getApplicationContext();
        mTetheringAction = TetheringAction.getInstance(mContext);
        setContentView(R.layout.p2p_noti_dialog_dummy_activity);
        // Must run before showPopup, which switches on mType; the button labels are likewise
        // loaded first because the builders read mOk and mNo.
        getIntentData(getIntent());
        mOk = getResources().getString(R.string.p2p_client_tethering_dialog_ok_SHORT);
        mNo = getResources().getString(R.string.p2p_client_tethering_dialog_cancel_SHORT);

        showPopup();
    }

    private void getIntentData(Intent intent){
        mType = intent.getIntExtra("dialog_type", 0);
    }

    @Override
    protected void onPause() {
        dismissDialog();
        // Example: the user presses Home while the type 0 dialog is showing, so no button ran, the
        // flag is still false and stopRemote turns auto tethering off.
        if(!mDialog_dismiss_nomal ){
            Log.i(mTAG, "stop_remote is false ");
            // Leaving the activity by Home or by another app counts as a cancel: auto tethering is
            // turned off, or reset for types 6 and 7.
            if(mType == 6 || mType == 7) {
                resetRemote();
            } else {
                stopRemote();
            }
        }
        Log.i(mTAG, "onPause");
        super.onPause();
    }

    private void dismissDialog(){
        Log.i(mTAG, "dismissDialog");
        if(mDialog != null && mDialog.isShowing()){
            Log.i(mTAG, "dismissDialog is null");
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /*dialog_type
    0 : AUTO TETHERING
    2 : NO SIM
    3 : PHONE DATA DISABLED
    5 : not support
    6 : not support, reset auto tethering
    7 : need to set ssid
    */
    public void showPopup(){
        // Types 1 and 4 and any unknown value show nothing; the activity stays on the dummy
        // layout, and when it is paused onPause runs stopRemote.
        switch(mType){
            case 0:
                // Assigned before show so dismissDialog can find the showing dialog.
                mDialog = startHotspotOnDialog();
                mDialog.show();
                break;
            case 2:
                mDialog = noSimDialog();
                mDialog.show();
                break;
            case 3:
                mDialog = phonDataDisableDialog();
                mDialog.show();
                break;
            case 5:
                mDialog = notSupportDialog();
                mDialog.show();
                break;
            case 6:
                mDialog = notSupportNADialog();
                mDialog.show();
                break;
            case 7:
                mDialog = ssidEmptyDialog();
                mDialog.show();
                break;
            default:
                break;
        }
    }


    /**
     * The only two-button dialog: the positive button starts tethering, while the negative button
     * and a back-key cancel both stop it.
     */
    private AlertDialog startHotspotOnDialog(){
        Log.i(mTAG, "startHotspotOnDialog");
        String dialog_title  = getResources().getString(R.string.p2p_client_tethering_dialog_title);
        String dialog_msg = getResources().getString(R.string.p2p_client_tethering_dialog_start_new_msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(dialog_title)
        .setMessage(dialog_msg)
        .setNegativeButton(mNo , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel
                stopRemote();
            }
        })
        .setPositiveButton(mOk , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // mType is 0 for this dialog, so startRemote picks the start auto tethering
                // action.
                startRemote(mType);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i(mTAG, "OnCancelListener");
                stopRemote();
            }
        });
        return builder.create();
    }
    /**
     * Informational only: OK and cancel both lead to stopRemote.
     */
    private AlertDialog noSimDialog(){
        Log.i(mTAG, "noSimDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.p2p_client_tethering_dialog_no_sim_title))
        .setMessage(getResources().getString(R.string.p2p_client_tethering_dialog_no_sim_msg))
        .setPositiveButton(mOk , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ok
                stopRemote();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopRemote();
            }
        });
        return builder.create();
    }

    private AlertDialog phonDataDisableDialog(){
        Log.i(mTAG, "phonDataDisableDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.p2p_client_tethering_dialog_title))
        .setMessage(getResources().getString(R.string.p2p_client_tethering_dialog_data_unavailable_msg))
        .setPositiveButton(mOk , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ok
                stopRemote();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopRemote();
            }
        });
        return builder.create();
    }

    /**
     * Type 6 resets rather than stops, on OK and on cancel, matching the onPause rule for this
     * type.
     */
    private AlertDialog notSupportNADialog(){
        Log.i(mTAG, "notSupportNADialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.p2p_client_tethering_dialog_title))
        .setMessage(getString(R.string.p2p_client_tethering_dialog_unavailable_common_msg))
        .setPositiveButton(mOk , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ok
                resetRemote();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetRemote();
            }
        });
        return builder.create();
    }

    private AlertDialog notSupportDialog(){
        Log.i(mTAG, "notSupportDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.p2p_client_tethering_dialog_title))
        .setMessage(getString(R.string.p2p_client_tethering_dialog_unavailable_common_msg))
        .setPositiveButton(mOk , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ok
                stopRemote();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopRemote();
            }
        });
        return builder.create();
    }

    /**
     * Type 7 follows the same reset path as type 6.
     */
    private AlertDialog ssidEmptyDialog(){
        Log.i(mTAG, "notSupportNADialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.p2p_client_tethering_dialog_title))
        .setMessage(getString(R.string.p2p_client_tethering_dialog_empty_ssid_msg))
        .setPositiveButton(mOk , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ok
                resetRemote();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetRemote();
            }
        });
        return builder.create();
    }

    /**
     * Type 0 sets the start auto tethering action and type 1 the turn off wifi direct action; any
     * other type sends the service intent with no action.
     */
    private void startRemote(int type){
        Intent intt = new Intent();
        intt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(type == 0) {
            intt.setAction("com.lge.p2pclients.tethering.start_auto_tethering_action");
        } else if(type == 1) {
            intt.setAction("com.lge.p2pclients.tethering.turn_off_wifi_direct");
        }
        intt.setClassName("com.lge.p2p", "com.lge.p2pclients.tethering.P2pTetheringService");
        mContext.startService(intt);
        Intent start_ok = new Intent();
        start_ok.setAction("com.lge.p2pclients.tethering.start_ok_hotspot_action");
        // The ok broadcast goes out after the service has been asked to start.
        getApplicationContext().sendBroadcast(start_ok);
        // Must be set before finish, because finishing pauses the activity and onPause would
        // otherwise call stopRemote and undo the start.
        mDialog_dismiss_nomal = true;
        finish();
    }

    private void stopRemote(){
        Log.i(mTAG, "stopRemote");
        // The pending connect timeout is removed before auto tethering is switched off.
        mTetheringAction.removeConnectTimeOut();
        mTetheringAction.offAutoTethering();
        mDialog_dismiss_nomal = true;
        finish();
    }
    private void resetRemote(){
        Log.i(mTAG, "stopRemote");
        mTetheringAction.removeConnectTimeOut();
        // Differs from stopRemote only in calling resetAutoTethering instead of offAutoTethering.
        mTetheringAction.resetAutoTethering();
        mDialog_dismiss_nomal = true;
        finish();
    }
    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
