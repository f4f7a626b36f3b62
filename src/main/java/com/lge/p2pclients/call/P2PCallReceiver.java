/*
 * Listens for peer-link on/off, peer connection, recording and Bluetooth adapter broadcasts, and
 * turns them into starts and stops of P2PCallService plus enabling or disabling the call setting
 * menu. Start and stop requests go through a ClientServices delegate: the receiver itself by
 * default, or whatever object was passed to the second constructor. On the tablet side, the
 * turn-off and disconnect paths first check that P2PCallService has been created, then call the
 * TabletSideAction singleton to cancel missed call notifications. The recording broadcasts only
 * flip a shared flag in P2PCallUtils.
 */
package com.lge.p2pclients.call;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lge.p2pclients.call.action.TabletSideAction;
import com.lge.p2pclients.call.utils.P2PCallUtils;

public class P2PCallReceiver extends BroadcastReceiver implements ClientServices {

	private String TAG = "P2PCallReceiver";
	private TabletSideAction mTs;
	private static P2PCallReceiver sInstance;
	/**
	 * Delegate that receives every startClientService and stopClientService call; the no-arg
	 * constructor points it at this receiver.
	 */
	private ClientServices services;
    
    public P2PCallReceiver() {
    	services = this;
    }
    
    public P2PCallReceiver(ClientServices cs) {
    	services = cs;
    }

    /**
     * Lazily builds one self-delegating instance on first call and returns the same object
     * afterwards.
     */
    public static P2PCallReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new P2PCallReceiver();
        }

        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	P2PCallUtils.logi(TAG, "onReceive : ");

            String action = intent.getAction();
            boolean isTablet = P2PCallUtils.getIsTablet(context);
            P2PCallUtils.logi(TAG, "action : " + action);
            if (action.equals("com.lge.p2p.STATE_CHANGED")) {
                // A missing extra defaults to false, so an intent without it takes the turn-off
                // path.
                boolean isOn = intent.getBooleanExtra("com.lge.p2p.is_on", false);

                if (isOn) {
                    P2PCallUtils.logi(TAG, "- com.lge.p2p.is_on : true");
                    services.startClientService(context);
                    
                    //BT Enable
                    P2PCallUtils.setEnableSettingMenu(context, true);
                } else {
                    P2PCallUtils.logi(TAG, "- com.lge.p2p.is_on : false");
                    
                    if (isTablet) {
                        /* If immediately stop service P2P is turning off,
                         * skip processing */
                        if (P2PCallService.getInstance() == null) {
                            P2PCallUtils.logi(TAG, "- no service context : skip");
                            return;
                        }

                        mTs = TabletSideAction.getInstance();
                        if (mTs != null)
                            mTs.cancelMissedCallNotification();
                    }
                    
                    if (services != null)
                    	services.stopClientService(context);

                    //BT disable
                    P2PCallUtils.setEnableSettingMenu(context, false);
                }
            }
            else if (action.equals("com.lge.p2p.CONNECTION_CHANGED")) {
                // Only a disconnect is handled; connected=true falls through with no action.
                boolean isConnected = intent.getBooleanExtra("com.lge.p2p.connected", false);
                
        		if (isConnected == false) {
        			P2PCallUtils.logd(TAG, "com.lge.p2p.CONNECTION_CHANGED: connected=false");
        			
                    if (isTablet) {
                        /* If immediately stop service P2P is disconnect,
                         * skip processing */
                        if (P2PCallService.getInstance() == null) {
                            P2PCallUtils.logi(TAG, "- no service context : skip");
                            return;
                        }

                        mTs = TabletSideAction.getInstance();
                        if (mTs != null) {
                            mTs.cancelMissedCallNotification();
                            // Runs after the missed-call cancel, and only when the service context
                            // exists, as in the turn-off path.
                            mTs.disconnectQPair();
                        }
                    }
        		}        		
            }
            else if (action.equals("voice_video_record_playing")) {
            	P2PCallUtils.setRecordingStatus(true);
            }
            else if (action.equals("voice_video_record_finish")) {
            	P2PCallUtils.setRecordingStatus(false);
            }
            else if (action.equals("com.lge.p2pclients.call.clear_missed_call")) {
                // Phone-side devices ignore this action entirely.
                if (isTablet) {
                    mTs = TabletSideAction.getInstance();
                    if (mTs != null)
                        mTs.cancelMissedCallNotification();
                }
            }
            else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Defaulting to ERROR means a missing extra matches neither branch; TURNING_ON and
                // TURNING_OFF are ignored too. STATE_OFF only stops the service and leaves the
                // setting menu as it was, unlike the peer turn-off path.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
	        	P2PCallUtils.logd(TAG,"state : " +state);
	        	if(state == BluetoothAdapter.STATE_OFF ){
	        		services.stopClientService(context);
	        	}else if(state == BluetoothAdapter.STATE_ON ){
	        		services.startClientService(context);
	        		//BT Enable
                    P2PCallUtils.setEnableSettingMenu(context, true);
                 }
            }
    }

	@Override
	public void startClientService(Context context) {
        P2PCallUtils.logd(TAG,"startCallService()");
        
        ComponentName cn;
        // The implicit action is limited to this app by setPackage; startService returns null when
        // no matching service is found, which is only logged here.
        cn = context.startService(new Intent("com.lge.p2pclients.call.P2PCallService").setPackage(context.getPackageName()));

        if (cn == null)
        	P2PCallUtils.logi(TAG,"P2PCallService start fail!!!");
	}

	@Override
	public void stopClientService(Context context) {
        P2PCallUtils.logd(TAG,"stopCallService()");
        
        // Uses the same package-restricted intent as the start path, so it targets the same
        // service.
        context.stopService(new Intent("com.lge.p2pclients.call.P2PCallService").setPackage(context.getPackageName()));
	}        
}
