/*
 * Reacts to system and app broadcasts to run automatic tethering between a tablet and a phone,
 * keeping shared state and actions in the TetheringAction singleton that every onReceive call
 * fetches again. When the tablet preference is set, Wi-Fi network changes post MSG_WIFI_CHECK to
 * mHandler, which polls until Wi-Fi connects and then records whether the joined SSID is the saved
 * peer SSID. Disconnects may schedule MSG_WAIT_WIFI_CONENCT_TIMER 15 seconds later to start the
 * remote hotspot again. Otherwise, hotspot and Wi-Fi Direct changes update shared flags and pass
 * hotspot credentials to the tethering service through explicit intents. The handler needs
 * onReceive to have run first, because it reads mContext, manager and mTetheringAction, which
 * onReceive sets.
 */
package com.lge.p2pclients.tethering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lge.p2pclients.tethering.action.TetheringAction;
import com.lge.p2pclients.tethering.util.TetheringUtils;

import java.util.ArrayList;
import java.util.List;

public class P2pTetheringReceiver extends BroadcastReceiver {
	private TetheringAction mTetheringAction;
	private String mTAG = "P2pTetheringReceiver";
	
	static final int SECURITY_NONE = 0;
	static final int SECURITY_WEP = 1;
	static final int SECURITY_PSK = 2;
	static final int SECURITY_EAP = 3;
	static final int SECURITY_WAPI_PSK = 4;
	static final int SECURITY_WAPI_CERT = 5;
	
	String mITEM_KEY = "key";

	// H/W Tethering
	private Context mContext;
	private NetworkInfo.DetailedState mState;
	private ConnectivityManager manager;
	/**
	 * Static, so every receiver instance sees one value: Wi-Fi Direct connection changes set it to
	 * true or false, and a disabled hotspot resets it to false.
	 */
	public static boolean sWifiP2pEnabled = false;
	public static final int MSG_WIFI_CHECK = 1;
	public static final int MSG_WAIT_WIFI_CONENCT_TIMER = 2;
	/**
	 * 15000 ms serves two purposes: it is the delay before MSG_WAIT_WIFI_CONENCT_TIMER fires, and,
	 * divided by 1000 minus STEP_2, it caps the polling rounds at 14.
	 */
	public final static int WIFI_CEHCK_TIMEOUT_MAX = 15 * 1000;	//15sec
	public final static int STEP_2 = 1;
	/**
	 * Scan results count only when their level is strictly above this value, so a network reported
	 * at exactly -100 is ignored.
	 */
	public static final int WIFI_MINIMUM_STRENGTH = -100;
	static final int TOAST_GRAVITY = 1;

	int mCurrent_netwrok_state = WifiManager.WIFI_STATE_DISABLING;
	
	
	
	
	/*
	 checking change wifi status (enable/enable)
	
	 Automatically read the stored information 
	 after boot/then need to check the current connection. 
	*/
	private Handler mHandler = new Handler() {
		// Runs later on the Looper of the thread that built the receiver, using the fields that
		// the most recent onReceive call stored.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Read once, so every branch below for this message sees the same snapshot of the peer
			// link.
			boolean isQPairConnected = mTetheringAction.getQpairConnected();
			
			switch(msg.what) {
			case MSG_WIFI_CHECK:				
				// The first MSG_WIFI_CHECK comes from an obtainMessage call with arg1 left at 0,
				// so polling always starts from round zero.
				if (waitWifiConnected(msg.arg1)) {
					break;
				}
				
				//auto on ==> connected -> enable 
				//auto on ==> connected -> disable (reconnect)
				if(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() && 
						mTetheringAction.getPreferencesIsAutoTethering()) {
					Log.i(mTAG, "MSG_WIFI_CHECK");
									
					String cSSID = mTetheringAction.getCurrentSSID(mContext);		//current connected SSID
					String pSSID = mTetheringAction.getPreferencesSSID().toString(); 		//saved SSID
					
					// The current SSID is reported inside double quotes, while the saved SSID has
					// none, so the quotes are stripped before the two are compared.
					String tSSID = TetheringUtils.removeDoubleQuotes(cSSID); // came out with Double quote
					
					//added zero width space
					if(pSSID != null && TetheringUtils.containsHangul(pSSID)) {
						Log.i(mTAG, "save ssid contain kr");
						// Once U+200B is appended, a saved SSID containing Hangul matches only a
						// current SSID that ends with the same character.
						pSSID += "\u200B";
					}
					
					// Wi-Fi has connected by this point, so any pending connect timeout is
					// cancelled before the SSID is judged.
					mTetheringAction.removeConnectTimeOut();				
				
					if (isQPairConnected) {
						if (cSSID == null || tSSID == null ) {				
							mTetheringAction.setPreferencesIsConnectedWithPeer(false);
							Log.i(mTAG,"SSID is null");
						} else if(tSSID.equals(pSSID)){
							Log.i(mTAG,"wifi is connected with peer AP");
							
							if(isQPairConnected && !(mTetheringAction.getPreferencesIsConnectedWithPeer()) ) {
								// gravity 48 is Gravity.TOP, duration in milliseconds
								mTetheringAction.showToastWithCustomDuration(mContext.getResources().getString(R.string.p2p_client_tethering_toast_connected), 48, 3000);							
							}
							
							if(isQPairConnected) {
									// Removing first leaves at most one data check message queued
									// before CheckDataUsing runs.
									mTetheringAction.removeCheckDataMsg();		//more sure to remove data check message
									mTetheringAction.CheckDataUsing();	
							}
							
							mTetheringAction.setPreferencesIsConnectedWithPeer(true);							
							if(mTetheringAction.getPreferencesIsReady()) {
								Log.i(mTAG,"wifi is connected with peer AP auto is set");
							} else {					
								Log.i(mTAG,"wifi is connected with peer AP but not request");
							}
						} else {
							mTetheringAction.setPreferencesIsConnectedWithPeer(false);
							Log.i(mTAG,"wifi is connected with some AP");
						}
					} else {
						Log.i(mTAG,"wifi connected qpair is disconnected");					
						mTetheringAction.setPreferencesIsConnectedWithPeer(false);
					}
				}else {
					// This is also reached after 14 polling rounds if Wi-Fi never connected, which
					// clears the peer flag.
					mTetheringAction.setPreferencesIsConnectedWithPeer(false);
					Log.i(mTAG,"wifi connected but auto is off");
				}
				break;
				
			case MSG_WAIT_WIFI_CONENCT_TIMER:
				if(!(mTetheringAction.getPreferencesIsAutoTethering())) {
					Log.i(mTAG,"MSG_WAIT_WITI_CONENCT_TIMER auto tethering is off");
					break;
				}
				// no ready, not connect with peer, wifi is disconnected, not qpair is disconnect	
				if(!(mTetheringAction.getPreferencesIsReady()) && 
					!(mTetheringAction.getisWifiNetworkConnected()) && isQPairConnected) {
					//try to reconnecting
					if(mTetheringAction.getScreenStatus()){
						Log.i(mTAG, "MSG_WAIT_WITI_CONENCT_TIMER AutoTehtering Start");
						
						mTetheringAction.setIsTetheringOnAction(false);
						mTetheringAction.startRemote();
					} else {
						Log.i(mTAG, "MSG_WAIT_WITI_CONENCT_TIMER Screen Off Hotspot action pending");						
						mTetheringAction.setPendingStartAuto(true);
					}
				} else {
					Log.i(mTAG,"MSG_WAIT_WITI_CONENCT_TIMER is Ready or already connected with some ap or qpair is disconnected");
				}
				break;
			 default:
                break;
			}
		}
		
		/**
		 * Polls in 500 ms steps for at most (15000/1000) - 1 = 14 rounds, about 7 seconds, and
		 * stops early once the Wi-Fi network reports connected after a step. Each step posts the
		 * check again with the round count and returns true, so the handler's thread is not
		 * blocked.
		 */
		private boolean waitWifiConnected(int count) {
			if (count < (WIFI_CEHCK_TIMEOUT_MAX/1000)-STEP_2 ) {
				// Round 0 reposts even when Wi-Fi is already connected, so the SSID check runs at
				// least 500 ms after the CONNECTED broadcast.
				if (count == 0 || !(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())) {
					sendMessageDelayed(obtainMessage(MSG_WIFI_CHECK, count + 1, 0), 500);
					return true;
				}
				Log.i(mTAG, "wifi is connected");
			}
			return false;
		}
	};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The fields are reassigned on every broadcast, and the handler relies on them when its
		// delayed messages run later.
		mContext = context;
		manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mTetheringAction = TetheringAction.getInstance(mContext);

		mContext = context;

		final String action = intent.getAction();

		Log.d(mTAG, "In WifiReceiver: Broadcast Received = " + action);

		// isTablet decides which branches can match. Screen, Wi-Fi state, network state, scan and
		// notification actions need it true; hotspot and Wi-Fi Direct actions need it false; SIM,
		// peer-connection and error-handling actions run either way. The first matching branch
		// wins.
		boolean isTablet = mTetheringAction.getPreferencesIsTablet();
		if (Intent.ACTION_SCREEN_OFF.equals(action) && isTablet) {
			Log.d(mTAG, "lcd off");
		} else if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
			mTetheringAction.setIsSuppotedTetheringByPhone(context);
		} else if (isTablet && (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_SCREEN_ON.equals(action))) {
			Log.d(mTAG, "lcd on");

			//pending action check //already screen on status
			if(mTetheringAction.getPendingStartAuto()) {
				//auto mode status check, Qpair is already connected	
				if (mTetheringAction.getPreferencesIsAutoTethering() && mTetheringAction.getQpairConnected()) {
					Log.d(mTAG, "lcd on start startAutoTetheringAction");
					mTetheringAction.setIsTetheringOnAction(false);
					mTetheringAction.startAutoTetheringAction();
				}

				mTetheringAction.setPendingStartAuto(false);
			}
		} else if ("com.lge.p2p.CONNECTION_CHANGED".equals(action)) {
			Log.i(mTAG, "CONNECTION_CHANGED :" + intent.getBooleanExtra("com.lge.p2p.connected", false)); 
			if(!intent.getBooleanExtra("com.lge.p2p.connected", false)) {
				// Once the peer link drops, the pending reconnect timer is cancelled, so no
				// hotspot start is tried without a peer.
				mHandler.removeMessages(MSG_WAIT_WIFI_CONENCT_TIMER);
			}
		} else if (!isTablet && "android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			Log.d(mTAG, "check 1 intet hotspot : " +mTetheringAction.getFirstHotspotIntent());
			Log.d(mTAG, "check 1 intet current : "+ intent);
			Log.d(mTAG, "hotspot changed");

			// The extra's name and the failed-state default are looked up by name through
			// TetheringUtils rather than by constant.
			int state = intent.getIntExtra(TetheringUtils.getStaticStringValue("EXTRA_WIFI_AP_STATE"), TetheringUtils.getStaticIntValue("WIFI_AP_STATE_FAILED"));
			int stateBeforeStart = -1;
			// A stored first hotspot intent is compared once and then cleared. A broadcast
			// carrying the same AP state is dropped, and with nothing stored stateBeforeStart
			// stays -1.
			if (mTetheringAction.getFirstHotspotIntent() != null) {
				stateBeforeStart =  mTetheringAction.getFirstHotspotIntent().getIntExtra(TetheringUtils.getStaticStringValue("EXTRA_WIFI_AP_STATE"), TetheringUtils.getStaticIntValue("WIFI_AP_STATE_FAILED"));
			}
			mTetheringAction.setFirstHotspotIntent(null);
			if (state == stateBeforeStart) {
				Log.d(mTAG, "state == stateBeforeStart :"+state);
				return;
			}

			Log.i(mTAG, "WIFI_AP_STATE : " + state);

			if(mTetheringAction.getHospotConfigAction()) {
				String temp_hotspot_ssid= mTetheringAction.getHotspotSSID();
				String temp_hotspot_pw = mTetheringAction.getHotspotPW();
				String temp_hotspot_type = mTetheringAction.getHotspotSecurityType();
				String temp_pref_ssid = mTetheringAction.getPreferencesSSID();

				// The hotspot configuration is saved only when both SSIDs are known and the
				// hotspot SSID differs from the saved peer SSID.
				if(temp_hotspot_ssid != null && temp_pref_ssid != null && !temp_hotspot_ssid.equals(temp_pref_ssid)) {
					mTetheringAction.saveHostpotConfig(temp_hotspot_ssid,temp_hotspot_pw,temp_hotspot_type);
				}
			}

			// Hotspot On , Off 이면 무조건 peer 로 연결되어 있을때 처리한다.
			// Hotspot ON
			if(mTetheringAction.getQpairConnected()) {
				if(TetheringUtils.isHotspotOn(mContext)) {
					Log.i(mTAG, "Hotspot On");
					Log.i(mTAG,"TetheringUtils.getIsGetHotspotConfig() : "+TetheringUtils.getIsGetHotspotConfig());

					// While the utility flag is true, a hotspot-on event sends nothing to the
					// service.
					if (TetheringUtils.getIsGetHotspotConfig()) {
						Log.i(mTAG,"getIsGetHotspotConfig() is true");
					} else {
						// A pending request is answered with the complete message and then
						// cleared. Without one, the peer is sent the changed hotspot configuration
						// instead.
						if (mTetheringAction.getPreferencesIsRequest()) {
							sendIntentOnPeer("com.lge.p2pclients.tethering.complete_Hotspot_On");
							Log.i(mTAG, "1 ACTION_COMPLETE_HOTSPOT_ON");
							mTetheringAction.saveRequestPreferences(false);

						} else {
							Log.i(mTAG, "2 ACTION_SEND_CHANGED_PHONE_HOTSPOT_CONFIG");
							sendIntentOnPeer("com.lge.p2pclients.tethering.send_changed_phone_hotspot_config");
						}
					}
				} 
				// Hotspot off
				else if(state == TetheringUtils.getStaticIntValue("WIFI_AP_STATE_DISABLED")) {
					Log.i(mTAG, "Hotspot Off");
					sWifiP2pEnabled = false;
				}
			} else {
				Log.i(mTAG, "INTENT_WIFI_HOTSPOT_CONNECTED_ACTION Qpair is disconnected");				
			}
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) && isTablet) {
			Log.i(mTAG, "NETWORK_STATE_CHANGED_ACTION");
			// The default of -1 matches none of the states tested below, so a missing extra only
			// logs.
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
			Log.i(mTAG, "state:" + state);

			// wifi on -> autotethering update
			// wifi off -> call off tethering action
			if(state == WifiManager.WIFI_STATE_ENABLING) {
				Log.i(mTAG, "wifi is on");
			} else if(state == WifiManager.WIFI_STATE_DISABLED){
				Log.i(mTAG, "wifi is off");
				mTetheringAction.offAutoTethering();
			} 

		} else if (isTablet
				&& WifiManager.NETWORK_STATE_CHANGED_ACTION
				.equals(action)) {
			Log.i(mTAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION");

			// The detailed state is kept in mState, and only CONNECTED and DISCONNECTED lead to
			// any action.
			mState = ((NetworkInfo) intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO))
					.getDetailedState();
			Log.i(mTAG, "DetailedState STATE : " + mState);

			if (mState.equals(NetworkInfo.DetailedState.CONNECTED)) {
				// On CONNECTED, the SSID poll starts, any pending reconnect timer is cancelled and
				// the retry count is reset.
				Message msg1 = mHandler.obtainMessage();
				msg1.what = MSG_WIFI_CHECK;
				mHandler.sendMessage(msg1);
				mTetheringAction.setAutoHotspotOff(false);
				mHandler.removeMessages(MSG_WAIT_WIFI_CONENCT_TIMER);
				mTetheringAction.reSetRetryConnectCnt();
				mTetheringAction.setIsTetheringOnAction(false);
			} else if (mState.equals(NetworkInfo.DetailedState.DISCONNECTED)) {
				Log.i(mTAG, "disconnect isAUto : "+mTetheringAction.getPreferencesIsAutoTethering());
				Log.i(mTAG, "disconnect isAlways : "+mTetheringAction.getPreferencesIsAlwaysConnect());
				Log.i(mTAG, "disconnect lcdStatus : "+mTetheringAction.getScreenStatus());
				Log.i(mTAG, "disconnect withPeer : "+mTetheringAction.getPreferencesIsConnectedWithPeer());
				Log.i(mTAG, "disconnect getAutoHotspotOff : "+mTetheringAction.getAutoHotspotOff());
				Log.i(mTAG, "disconnect getPreferencesIsWiFiPreferred : "+mTetheringAction.getPreferencesIsWiFiPreferred());
				Log.i(mTAG, "disconnect getPreferencesIsReady() : "+mTetheringAction.getPreferencesIsReady());

				// Only with auto tethering on and the client not ready. In Wi-Fi-preferred mode,
				// the timer is scheduled if the last link was not with the peer, if always-connect
				// is set, or if autoHotspotOff is true; with none of these, auto tethering is
				// switched off. In tethering-only mode, a peer link with always-connect starts the
				// remote hotspot at once, and a peer link without it switches tethering off.
				if(mTetheringAction.getPreferencesIsAutoTethering() && (!mTetheringAction.getPreferencesIsReady())){
					if(mTetheringAction.getPreferencesIsWiFiPreferred()) {
						if(!mTetheringAction.getPreferencesIsConnectedWithPeer()) {
							mHandler.sendEmptyMessageDelayed(MSG_WAIT_WIFI_CONENCT_TIMER,WIFI_CEHCK_TIMEOUT_MAX);
						}else{
							if(mTetheringAction.getPreferencesIsAlwaysConnect()){
								mHandler.sendEmptyMessageDelayed(MSG_WAIT_WIFI_CONENCT_TIMER,WIFI_CEHCK_TIMEOUT_MAX);
							}else{
								if(!mTetheringAction.getAutoHotspotOff()) {
									Log.i(mTAG, "DISCONNECTED and no reconnect so off tethering function");
									mTetheringAction.offAutoTethering();
								}else {
									Log.i(mTAG, "DISCONNECTED by discorvered saved AP");
									mHandler.sendEmptyMessageDelayed(MSG_WAIT_WIFI_CONENCT_TIMER,WIFI_CEHCK_TIMEOUT_MAX);
								}
							}
						}												
					} else {
						Log.i(mTAG, "Tethering Only mode and off Tethering Function");
						if(mTetheringAction.getPreferencesIsConnectedWithPeer()) {
							if(mTetheringAction.getPreferencesIsAlwaysConnect()){
								if(!mTetheringAction.getPreferencesIsReady() && mTetheringAction.getQpairConnected()){
									Log.i(mTAG, "Tethering Only mode reconnect");
									mTetheringAction.startRemote();
									mTetheringAction.setIsTetheringOnAction(false);
								} else {
									Log.i(mTAG,"Tethering Only mode reconnect Ready or already connected with some ap or qpair is disconnected");
								}
							}
							else {
								Log.i(mTAG, "Tethering Only mode not reconnect");
								mTetheringAction.offAutoTethering();
							}
						} else {
							Log.i(mTAG, "Tethering Only mode pre-connection is not peer");
						}					
					}
				}

				// The peer flag is cleared only after the decision above, because those branches
				// read its value from before the disconnect.
				if(mTetheringAction.getPreferencesIsConnectedWithPeer()){
					Log.i(mTAG, "DISCONNECTED setPreferencesIsConnectedWithPeer");
					mTetheringAction.setPreferencesIsConnectedWithPeer(false);
				}

			} else {	
				Log.i(mTAG, "other case");
			}
		} else if ("com.lge.p2pclients.tethering.start_tethering_from_noti".equals(action) && isTablet) {
			Log.i(mTAG, "ACTION_START_TETHERING_FROM_NOTI");
			// The notification start turns off auto tethering and clears the pending request flag.
			mTetheringAction.offAutoTethering();
			mTetheringAction.saveRequestPreferences(false);
		///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//P2P (WiFi_Direct) receiver H/W Tethering Mode check when phone has Wi-Fi Direct Connection
		///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		} else if(!isTablet && WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) { 
				// The phone mirrors its Wi-Fi Direct connection state into the static flag and
				// then into preferences.
				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				Log.d(mTAG, "receive :: WIFI_P2P_CONNECTION_CHANGED_ACTION  state:" + networkInfo.getDetailedState());

				if (networkInfo.isConnected()) {
					Log.i(mTAG, "Connected");
					sWifiP2pEnabled = true;
				} else {
					Log.i(mTAG, "Disconnected");
					sWifiP2pEnabled = false;
				}

				mTetheringAction.setPreferencesIsDirect(sWifiP2pEnabled);	
				
				Log.i(mTAG, "mWifiP2pEnabled : " + sWifiP2pEnabled);
				Log.i(mTAG, "mWifiP2pEnabled pre : " + mTetheringAction.getPreferencesIsDirect());
				
		} else if ("com.lge.p2pclients.tethering.start_p2p_error_handling".equals(action)) {
            // handle the connection error 
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The recover flag is copied as received, defaulting to false, onto an explicit intent
            // for the tethering service.
            i.putExtra("recover", intent.getBooleanExtra("recover", false));
            i.setClassName("com.lge.p2p", "com.lge.p2pclients.tethering.P2pTetheringService");
            i.setAction("com.lge.p2pclients.tethering.start_p2p_error_handling");
            context.startService(i);
    	} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action) && isTablet) {
			if(mTetheringAction.getQpairConnected()) {
				WifiManager wfm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);       
				mResults = wfm.getScanResults();

				int wifi_scan_size = mResults.size();

				// The saved peer SSID is adjusted with the same zero width space rule as in
				// MSG_WIFI_CHECK, so it can be excluded from the match below.
				String peerSSID = mTetheringAction.getPreferencesSSID().toString();
				if( peerSSID != null && TetheringUtils.containsHangul(peerSSID)) {
					Log.i(mTAG, "save ssid contain kr");
					peerSSID += "\u200B";
				}

				if(mTetheringAction.getPreferencesIsWiFiPreferred() && mTetheringAction.getIsMyScan()) {
					ArrayList<String> saved_ssid_list = mTetheringAction.getSavedSSIDLIst();

					if(saved_ssid_list != null && saved_ssid_list.size() > 0 && peerSSID != null) {//saved SSID exists
						Log.i(mTAG, "scan peer : " + peerSSID + "/size : "+ peerSSID.length());

						// The labelled break ends both loops at the first saved SSID found strong
						// enough, so startHotspotOff runs at most once per scan. Example: a saved
						// entry "Home" becomes Home; a scan result for Home at -70 passes because
						// -70 > -100, and the hotspot is turned off. At -100 it is skipped and the
						// search continues.
						outerloop:
						for(int i=0 ; i < saved_ssid_list.size(); i++) {
							String tempPSSID = TetheringUtils.removeDoubleQuotes(saved_ssid_list.get(i));
							String current_ssid;

							if(tempPSSID.length() > 0 && wifi_scan_size > 0) {
								Log.i(mTAG, "scan temp(" +i +") : " + tempPSSID + "/size : "+ tempPSSID.length());

								for(int j=0 ; j < wifi_scan_size ; j++) {
									Log.i(mTAG, "scan SSID : " + mResults.get(j).SSID + "/size : "+ mResults.get(j).SSID.length());
									current_ssid = mResults.get(j).SSID;
									// The peer's own SSID is excluded, so seeing the peer's
									// hotspot never turns that hotspot off.
									if(current_ssid != null && tempPSSID != null && tempPSSID.equals(mResults.get(j).SSID) && !tempPSSID.equals(peerSSID)) {
										Log.i(mTAG, "temp result(" +j +") level : "+mResults.get(j).level);
										if(mResults.get(j).level > WIFI_MINIMUM_STRENGTH) {//check level
											if(mTetheringAction.getPreferencesIsWiFiPreferred()) {
												Log.i(mTAG, "startHotspotOff find saved list");
												mTetheringAction.startHotspotOff();	
											} else {
												Log.i(mTAG, "IsWiFiPreferred is false");
											}
											break outerloop;											
										} else {
											Log.i(mTAG, "level is too low");
										}
									}
								}
							}else {
								Log.i(mTAG, "no saved list item");
							}
						}
					}else {
						Log.i(mTAG, "There is no saved network list");
					}	
				}		

				mTetheringAction.setIsMyScan(false);
			} else {
				Log.i(mTAG, "SCAN : Qpair is disconnected"); 
			}
		}
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	// Hot Spot Tethering
	////////////////////////////////////////////////////////////////////////////////////////////
	List<ScanResult> mResults;

	/**
	 * Sends the current hotspot SSID, security type and password to the tethering service with the
	 * given action, and saves them first. It does nothing when getHospotConfigAction is false.
	 */
	private void sendIntentOnPeer(String action) {
		if(mTetheringAction.getHospotConfigAction()) {
			Log.i(mTAG,"sendIntentOnPeer action : "+action);
			String ssid = mTetheringAction.getHotspotSSID();
			String pw = mTetheringAction.getHotspotPW();
			String security_type = mTetheringAction.getHotspotSecurityType();
			mTetheringAction.saveHostpotConfig(ssid, pw, security_type);
			Intent intt = new Intent();
			intt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intt.putExtra("ssid", ssid);
			intt.putExtra("security_type", security_type);
			// For an OPEN network an empty password is sent in place of the stored one.
			if (security_type.equals("OPEN")) {
				intt.putExtra("password", "");
			} else {
				intt.putExtra("password", pw);
			}

			intt.setClassName("com.lge.p2p", "com.lge.p2pclients.tethering.P2pTetheringService");
			intt.setAction(action);
			mContext.startService(intt);
		} else {
			Log.i(mTAG, "WifiConfig is null");
		}
	}

	/**
	 * Starts the tethering service with only an action and no extras. The parameter shadows the
	 * mContext field, so the caller's context is the one used.
	 */
	public void callTetheringService(String action, Context mContext) {
		Intent intt = new Intent();
		intt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intt.setAction(action);

		intt.setClassName("com.lge.p2p", "com.lge.p2pclients.tethering.P2pTetheringService");
		mContext.startService(intt);
	}
	
	
	/**
	 * Launches the tethering dialog activity by its action, with the model name and dialog type 0.
	 * A RuntimeException from startActivity, for example when no activity handles the action, is
	 * logged and swallowed.
	 */
	public void callStartHotspotService(Context mContext, String mModelName) {
	    try {
            Intent mIntent = new Intent("com.lge.p2p.action_tethering_dummy_activity");
            mIntent.setFlags(0x10008000); // NEW_TASK | CLEAR_TASK
            mIntent.putExtra("model_name", mModelName);
            mIntent.putExtra("dialog_type", 0);
            mContext.startActivity(mIntent);
       } catch (RuntimeException e) {
            Log.e(mTAG, e.toString());
       }
	   
	}
	
}
