/*
 * Relays tethering commands between this device and a paired peer device over a bound peer-context
 * service. Each start command is held in its own connection object and triggers a bind. When that
 * bind completes, handleTetheringAction dispatches the intent by action: it either acts locally
 * through the shared TetheringAction singleton or forwards a new action to the peer with
 * startServiceOnPeer, and then the connection unbinds itself. A tablet flag stored in preferences
 * decides which role-specific actions are accepted. Both sides run this same service, so one
 * side's outgoing action becomes the other side's incoming branch.
 */
package com.lge.p2pclients.tethering;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.lge.p2pclients.tethering.action.TetheringAction;
import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs only as a started service; onBind returns null, so clients cannot bind to it.
 */
public class P2pTetheringService extends Service {

    /**
     * Proxy built from the most recent bind. It is shared by all connections, so the latest
     * onServiceConnected replaces it; it is cleared when the hosting process dies and in
     * onDestroy.
     */
    private IPeerContext mPeerService = null;
    private Context mContext = null;
    /**
     * Process-wide helper obtained in onCreate. It holds the role, request, auto-tethering and
     * retry preferences and does the local Wi-Fi and hotspot work.
     */
    private TetheringAction mTetheringAction = null;
    /**
     * Listens for screen on and off; registered in onCreate and unregistered in onDestroy.
     */
    private P2pTetheringReceiver mP2pTetheringReceiver;
    /**
     * Passed as the callback argument of every startServiceOnPeer call. Its action is set to
     * start_p2p_error_handling, and some branches add a recover extra.
     */
    private IPeerIntent mCallbackIntent;
    /**
     * Outgoing command addressed to this service class on the peer. Each forwarding branch sets
     * its action and extras just before sending. It is rebuilt at the start of each dispatch, so
     * extras from an earlier command do not carry over.
     */
    private IPeerIntent mPeerIntent;

    int mStartFlags;
    int mStartId;
    Intent mStartIntent;

    /**
     * Connections whose bind has not completed yet. onStartCommand, onServiceConnected and
     * onDestroy all touch it, so every access synchronizes on the list itself.
     */
    private List<ServiceConnection> mServiceConnectionList = new ArrayList<ServiceConnection>();

    boolean mBound = false;
    boolean mConnecting = false;
    boolean mFirstStart = false;
    /**
     * Wi-Fi enabled state captured when a hotspot start is requested from the phone; in this class
     * it is only written and logged.
     */
    boolean mOriginalWifiStatus = false;
    private String mTAG = "P2pTetheringService";

    @Override
    public void onCreate() {
        Log.i(mTAG, "onCreate");
        // TetheringAction must exist before registTetheringReicever runs, because the initial
        // hotspot intent is handed to it only when mTetheringAction is non-null.
        mContext = getApplicationContext();
        mTetheringAction = TetheringAction.getInstance(mContext);
        registTetheringReicever();
    }

    /**
     * Registers the screen receiver, then reads the current hotspot state once without subscribing
     * to later changes.
     */
    public void registTetheringReicever() {
        mP2pTetheringReceiver = new P2pTetheringReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mP2pTetheringReceiver, mIntentFilter);

        IntentFilter mIntentFilter_hotspot = new IntentFilter();
        mIntentFilter_hotspot.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // With a null receiver, registerReceiver only returns the last sticky broadcast for the
        // filter, or null if there is none. It gives TetheringAction the hotspot state as it stood
        // when the service was created.
        Intent temIntent = registerReceiver(null, mIntentFilter_hotspot);
        if (temIntent != null && mTetheringAction != null) {
            mTetheringAction.setFirstHotspotIntent(temIntent);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(mTAG, "onStartCommand");

        // A null intent arrives when the system restarts a sticky service after its process was
        // killed. There is no command to relay then, and the service is not asked to restart
        // again.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        Log.i(mTAG, "bindService");
        // Each command gets its own connection object, so several commands can be in flight at
        // once and each is handled when its own bind completes.
        ServiceConnection sc = new TServiceConnection(intent, flags, startId);
        // The connection is added before bindService so that onServiceConnected can remove it and
        // onDestroy can unbind it if the bind never completes.
        synchronized (mServiceConnectionList) {
            mServiceConnectionList.add(sc);
        }

        // The package is set because newer Android versions reject binding with an implicit
        // service intent. Flag 0 omits BIND_AUTO_CREATE, so onServiceConnected fires only once the
        // target service is running. The bind result is kept in mConnecting.
        mConnecting = bindService(new Intent("com.lge.qpair.api.r2.action_service").setPackage("com.lge.p2p"),
                sc, 0);

        return START_STICKY;
    }

    /**
     * Carries one start command from onStartCommand until the peer-context binder arrives, then
     * handles it once and releases the binding.
     */
    public class TServiceConnection implements ServiceConnection {
        Intent mIntent;
        int mFlags;
        int mStartId;

        TServiceConnection(Intent intent, int flags, int startId) {
            mIntent = intent;
            mFlags = flags;
            mStartId = startId;
        }

        @SuppressLint("NewApi")
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            // Called on the main thread once the bind succeeds.
            Log.i(mTAG, "onServiceConnected");

            synchronized (mServiceConnectionList) {
                // Removed first, so onDestroy will not try to unbind a connection that this method
                // unbinds itself.
                mServiceConnectionList.remove(this);
            }

            // one-shot binding: handle the queued command, then release the connection
            try {
                // Overwrites the shared field, which is also passed explicitly to the handler
                // below.
                mPeerService = IPeerContext.Stub.asInterface(obj);

                if (mIntent != null) {
                    String action = mIntent.getAction();
                    // errorCode is read only for the log line; dispatch does not depend on it.
                    int error = mIntent.getIntExtra("errorCode", 0);
                    Log.i(mTAG, "handleMessage action: " + action + " error: " + error);
                    handleTetheringAction(mIntent, action, mPeerService);
                }

            } finally {
                Log.i(mTAG, "unbindService");
                // Runs even if the handler throws. After a deliberate unbind the platform does not
                // call onServiceDisconnected, so mPeerService keeps pointing at this proxy.
                P2pTetheringService.this.unbindService(this);
            }
        }

        /**
         * Called only when the hosting process of the bound service dies. Clearing the field makes
         * later dispatches skip peer work.
         */
        public void onServiceDisconnected(ComponentName classname) {
            Log.i(mTAG, "onServiceDisconnected");
            mPeerService = null;
        }
    }

    /**
     * The parameter shadows the field of the same name, and every use below reads the parameter.
     * The ssid, password and security_type extras are read up front for the branches that forward
     * or save a hotspot configuration. Exactly one branch runs: the first whose condition matches.
     * Earlier branches compare actions case-insensitively and later ones compare exactly.
     */
    private void handleTetheringAction(Intent intent, String action, IPeerContext mPeerService) {
        String i_ssid = intent.getStringExtra("ssid");
        String i_pw = intent.getStringExtra("password");
        String i_type = intent.getStringExtra("security_type");

        if (mPeerService == null) {
            Log.i(mTAG, "mPeerService is null");
        } else {
            try {
                // Both outgoing intents are recreated from the live proxy before any branch uses
                // them. If either call throws RemoteException, the fields keep whatever the last
                // successful dispatch built.
                setPeerIntentClassName(mPeerService);
                setCallbackIntentAction(mPeerService);
            } catch (RemoteException e1) {
                Log.e(mTAG, "peerIntent error: " + e1);
                e1.printStackTrace();
            }

            // Role gate: branches that test this flag run only on the tablet (true) or only on the
            // phone (false), and the others run on either. The flag is written by the
            // start_show_remote_hotspot_action and request_get_phone_hotspot_config branches from
            // their IsTablet extra.
            boolean isTabletFromPreference = mTetheringAction.getPreferencesIsTablet();
            if (isTabletFromPreference
                    && action.equalsIgnoreCase("com.lge.p2pclients.tethering.start_p2p_tetheirng_service")) {
                Log.i(mTAG, "ACTION_START_P2P_TETHERING_SERVICE");
            } else if (action.equalsIgnoreCase("com.lge.p2pclients.tethering.start_show_remote_hotspot_action")) {
                Log.i(mTAG, "ACTION_START_SHOW_REMOTE_HOTSPOT_ACTION");
                // The default is replaced by the model_name extra, which may be null;
                // showTetheringDialog then leaves the name out and shows dialog type 0.
                String model_name = "Phone";
                if (intent != null) {
                    model_name = intent.getStringExtra("model_name");
                    mTetheringAction.saveIsTabletPreferences(intent.getBooleanExtra("IsTablet", false));
                }
                showTetheringDialog("com.lge.p2p.action_tethering_dummy_activity",
                        0, model_name);
            } else if (isTabletFromPreference && action.equalsIgnoreCase("com.lge.p2pclients.tethering.startRemote")) {
                Log.i(mTAG, "startRemote");
                if (mPeerService != null) {
                    try {
                        mTetheringAction.saveRequestPreferences(true);
                        mTetheringAction.setConnectTimeOut();
                        mOriginalWifiStatus = mTetheringAction.isWifiEnabled();
                        Log.i(mTAG, "mOrgWifiStatus :" + mOriginalWifiStatus);
                        mPeerIntent.setAction("com.lge.p2pclients.tethering.start_hotspot_to_phone");
                        mCallbackIntent.putBooleanExtra("recover", true);
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (!isTabletFromPreference
                    && action.equalsIgnoreCase("com.lge.p2pclients.tethering.start_hotspot_to_phone")) {
                Log.i(mTAG, "start_hotspot_to_phone");
                if (mPeerService != null) {
                    Log.i(mTAG, "mPeerService is not null");
                    Log.i(mTAG, "start_hotspot_to_phone saveRequestPreferences is true");
                    mTetheringAction.saveRequestPreferences(true);
                    mTetheringAction.startTetheringActionPhone();
                }
            } else if (!isTabletFromPreference
                    && action.equalsIgnoreCase("com.lge.p2pclients.tethering.complete_Hotspot_On")) {
                Log.i(mTAG, "TetheringIntentCommand.Action.ACTION_COMPLETE_HOTSPOT_ON");
                if (mPeerService != null) {
                    try {
                        if (i_ssid != null) {
                            if (i_ssid.length() > 0) {
                                mPeerIntent
                                        .setAction("com.lge.p2pclients.tethering.complete_get_HospotOn_phone");
                                mPeerIntent.putStringExtra("ssid", i_ssid);
                                mPeerIntent
                                        .putStringExtra("security_type", i_type);
                                // An OPEN security type always sends an empty password, whatever
                                // the password extra holds. For other types, a null password is
                                // left out.
                                if (i_type.equals("OPEN")) {
                                    mPeerIntent.putStringExtra("password", "");
                                } else {
                                    if (i_pw != null) {
                                        mPeerIntent.putStringExtra("password", i_pw);
                                    }
                                }
                            } else {
                                mPeerIntent.setAction("com.lge.p2pclients.tethering.send_phone_ssid_empty");
                                mTetheringAction.hotspotOff(getApplicationContext());
                            }
                        } else {
                            mPeerIntent.setAction("com.lge.p2pclients.tethering.send_phone_ssid_error");
                            mTetheringAction.hotspotOff(getApplicationContext());
                        }
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equalsIgnoreCase("com.lge.p2pclients.tethering.complete_get_HospotOn_phone")) {
                Log.i(mTAG, "completeHospotOn_phone");
                if (mPeerService != null) {
                    Log.i(mTAG, "mPeerService is not null");
                    mTetheringAction.saveHostpotConfig(i_ssid, i_pw, i_type);
                    mTetheringAction.startTetheringActionTablet(i_ssid, i_pw, i_type);
                }
            } else if (action
                    .equalsIgnoreCase("com.lge.p2pclients.tethering.request_get_phone_hotspot_config")) {
                // The role flag is saved from the extra before anything else, so this command also
                // sets the role for later dispatches on this device.
                mTetheringAction.saveIsTabletPreferences(intent.getBooleanExtra("IsTablet", false));
                Log.i(mTAG, "request_get_phone_hostpot_config");
                if (mPeerService != null) {
                    try {
                        mPeerIntent.setAction("com.lge.p2pclients.tethering.get_phone_hotspot_config");
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equalsIgnoreCase("com.lge.p2pclients.tethering.get_phone_hotspot_config")) {
                Log.i(mTAG, "get_phone_hostpot_config");
                if (mPeerService != null) {
                    if (mTetheringAction.getHospotConfigAction()) {
                        mTetheringAction.startGetHotspotConfigActionPhone(getApplicationContext());
                    }
                }
            } else if (action
                    .equalsIgnoreCase("com.lge.p2pclients.tethering.complete_HospotOn_get_Hotspot_Config")) {
                Log.i(mTAG, "ACTION_SEND_GET_HOTSPOT_CONFIG");
                if (mPeerService != null) {
                    if (mTetheringAction.getHospotConfigAction()) {
                        try {
                            mPeerIntent
                                    .setAction("com.lge.p2pclients.tethering.complete_get_phone_hostpot_config");
                            if (i_ssid != null) {
                                mPeerIntent.putStringExtra("ssid", i_ssid);
                            }
                            mPeerIntent.putStringExtra("security_type", i_type);
                            if (i_type.equals("OPEN")) {
                                mPeerIntent.putStringExtra("password", "");
                            } else {
                                if (i_pw != null) {
                                    mPeerIntent.putStringExtra("password", i_pw);
                                }
                            }
                            mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                            sendHotspotBroadcast(i_ssid);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (action
                    .equalsIgnoreCase("com.lge.p2pclients.tethering.complete_get_phone_hostpot_config")) {
                Log.i(mTAG, "ACTION_COMPLETE_GET_HOTSPOT_CONFIG");
                if (mPeerService != null) {
                    mTetheringAction.saveHostpotConfig(i_ssid, i_pw, i_type);
                    Intent hotspotIntent = new Intent();
                    hotspotIntent
                            .setAction("com.lge.p2pclients.tethering.complete_got_hotspot_config");
                    Log.i(mTAG, "i_ssid :" + i_ssid);
                    if (i_ssid != null) {
                        if (i_ssid.length() > 0) {
                            hotspotIntent.putExtra("hotspot_config_result", true);
                        } else {
                            hotspotIntent.putExtra("hotspot_config_result", false);
                        }
                    } else {
                        hotspotIntent.putExtra("hotspot_config_result", true);
                        Log.i(mTAG, "i_ssid is null");
                    }
                    getApplicationContext().sendBroadcast(hotspotIntent);
                }
            } else if (action.equalsIgnoreCase("com.lge.p2pclients.tethering.send_hotspot_current_step")) {
                // Progress report only; current_step defaults to 0 when absent.
                Log.i(mTAG,
                        "ACTION_SEND_HOTSPOT_CURRENT_STEP :"
                                + intent.getIntExtra("current_step", 0));
            } else if (action.equalsIgnoreCase("com.lge.p2pclients.tethering.send_changed_phone_hotspot_config")) {
                if (mPeerService != null) {
                    try {
                        Log.i(mTAG, "ACTION_SEND_CHANGED_PHONE_HOTSPOT_CONFIG");
                        mPeerIntent
                                .setAction("com.lge.p2pclients.tethering.changed_phone_hotspot_config");
                        if (i_ssid != null) {
                            mPeerIntent.putStringExtra("ssid", i_ssid);
                            mPeerIntent.putStringExtra("security_type", i_type);
                            if (i_type.equals("OPEN")) {
                                mPeerIntent.putStringExtra("password", "");
                            } else {
                                if (i_pw != null) {
                                    mPeerIntent.putStringExtra("password", i_pw);
                                }
                            }
                            mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                        } else {
                            Log.i(mTAG, "changed ssid is null");
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("com.lge.p2pclients.tethering.changed_phone_hotspot_config")) {
                Log.i(mTAG, "ACTION_CHANGE_PHONE_HOTSPOT_CONFIG");
                // Peer side of the change push: only stores the new credentials.
                mTetheringAction.saveHostpotConfig(i_ssid, i_pw, i_type);
            } else if (action.equals("com.lge.p2pclients.tethering.changed_tablet_wifi_network")) {
                Log.i(mTAG, "ACTION_CHANGED_TABLET_WIFI_STATUS");
            } else if (action.equals("com.lge.p2pclients.tethering.disconnect_hotspot")) {
                Log.i(mTAG, "disconnect_hotspot_tablet");
                if (mPeerService != null) {
                    try {
                        mPeerIntent.setAction("com.lge.p2pclients.tethering.disconnect_hotspot_to_phone");
                        mTetheringAction.saveRequestPreferences(false);
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("com.lge.p2pclients.tethering.disconnect_hotspot_to_phone")) {
                Log.i(mTAG, "disconnect_hotspot_phone");
                if (mPeerService != null) {
                    Log.i(mTAG, "mPeerService is not null");
                    mTetheringAction.hotspotOff(getApplicationContext());
                    try {
                        mPeerIntent.setAction("com.lge.p2pclients.tethering.complete_hotspot_off");
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("com.lge.p2pclients.tethering.complete_hotspot_off")) {
                Log.i(mTAG, "ACTION_COMPLETE_DISCONNECT_HOTSPOT");
                if (mPeerService != null) {
                    Log.i(mTAG, "mPeerService is not null");
                }
            } else if (action.equals("com.lge.p2pclients.tethering.send_no_sim_result")) {
                Log.i(mTAG, "ACTION_SEND_NO_SIM_RESULT");
                if (mPeerService != null) {
                    Log.i(mTAG, "mPeerService is not null");
                    try {
                        mPeerIntent.setAction("com.lge.p2pclients.tethering.result_no_sim");
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("com.lge.p2pclients.tethering.result_no_sim")) {
                Log.i(mTAG, "ACTION_REUSLT_NO_SIM");
                showTetheringDialog("com.lge.p2p.action_tethering_dummy_activity",
                        2, null);
                mTetheringAction.offAutoTethering();
            } else if (action.equals("com.lge.p2pclients.tethering.phone_network_data_disable")) {
                Log.i(mTAG, "ACTION_SEND_PHONE_NETWORK_DATA_DSIABLE");
                if (mPeerService != null) {
                    Log.i(mTAG, "mPeerService is not null");
                    try {
                        mPeerIntent
                                .setAction("com.lge.p2pclients.tethering.result_phone_network_data_disable");
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("com.lge.p2pclients.tethering.result_phone_network_data_disable")) {
                Log.i(mTAG, "ACTION_REUSLT_PHONE_NETWORK_DATA_DSIABLE");
                showTetheringDialog("com.lge.p2p.action_tethering_dummy_activity",
                        3, null);
                mTetheringAction.offAutoTethering();
            } else if (action.equals("com.lge.p2pclients.send_hotspot_off")) {
                Log.i(mTAG, "ACTION_SEND_HOTSPOT_STATUS_OFF");
                if (mPeerService != null) {
                    Log.i(mTAG, "mPeerService is not null");
                    try {
                        mPeerIntent.setAction("com.lge.p2pclients.hotspot_off");
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("com.lge.p2pclients.hotspot_off")) {
                Log.i(mTAG, "ACTION_HOTSPOT_STATUS_OFF");
            } else if (action.equals("com.lge.p2pclients.tethering.result_connect_time_out_fail")) {
                Log.i(mTAG, "ACTION_CONNECT_TIMEOUT_FAIL");
                mTetheringAction.resetHotspotData();

                if (mTetheringAction.getRetryConnectCnt() < 4) {
                    if (mTetheringAction.getPreferencesIsAutoTethering()) {
                        mTetheringAction.startAutoTetheringAction();
                        mTetheringAction.addRetryConnectCnt();
                        Log.i(mTAG, "retried for always connect cnt :" + mTetheringAction.getRetryConnectCnt());
                    } else {
                        Log.i(mTAG, "retry for always connect auto is off");
                        mTetheringAction.reSetRetryConnectCnt();
                    }
                } else {
                    if (!mTetheringAction.getPreferencesIsAlwaysConnect()) {
                        mTetheringAction.offAutoTethering();
                        Log.i(mTAG, "retried fail offAutoTethering");
                    } else {
                        Log.i(mTAG, "retried and fail again and not off");
                        mTetheringAction.setPendingStartAuto(true);
                        mTetheringAction.resetHotspotData();
                    }
                    mTetheringAction.reSetRetryConnectCnt();
                }
                // The toast appears only when auto tethering still reads as on and the count is 0.
                // For example, at count 2 with auto on, a restart bumps the count and no toast
                // shows; after the reset at 4 or more, the toast can show.
                if (mTetheringAction.getPreferencesIsAutoTethering()
                        && mTetheringAction.getRetryConnectCnt() == 0) {
                    Toast.makeText(
                            mContext,
                            mContext.getResources().getString(
                                    R.string.p2p_client_tethering_toast_disable_error_msg),
                            Toast.LENGTH_LONG).show();
                } else {
                    Log.i(mTAG, "ACTION_CONNECT_TIMEOUT_FAIL auto is off or retyring");
                }
            } else if (action.equals("com.lge.p2pclients.tethering.direct_is_on")) {
                Log.i(mTAG, "ACTION_DIRECT_IS_ON");
                if (mPeerService != null) {
                    Log.i(mTAG, "mPeerService is not null");
                    try {
                        mPeerIntent.setAction("com.lge.p2pclients.tethering.send_direct_is_on");
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("com.lge.p2pclients.tethering.send_direct_is_on")) {
                Log.i(mTAG, "ACTION_SEND_DIRECT_IS_ON");
                showTetheringDialog("com.lge.p2p.action_tethering_dummy_activity",
                        1, null);
            } else if (action.equals("com.lge.p2pclients.tethering.turn_off_wifi_direct")) {
                Log.i(mTAG, "ACTION_SEND_TURN_OFF_WIFI_DIRECT");
                if (mPeerService != null) {
                    Log.i(mTAG, "mPeerService is not null");
                    try {
                        mPeerIntent.setAction("com.lge.p2pclients.tethering.turn_off_wifi_direct_to_phone");
                        mCallbackIntent.putBooleanExtra("recover", true);
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (!isTabletFromPreference
                    && action.equals("com.lge.p2pclients.tethering.turn_off_wifi_direct_to_phone")) {
                Log.i(mTAG, "ACTION_SEND_TURN_OFF_WIFI_DIRECT_TO_PHONE");
                mTetheringAction.turnOffWifiDirect();
            } else if (!isTabletFromPreference
                    && action.equals("com.lge.p2pclients.tethering.result_finish_turn_off_wifi_direct")) {
                if (mPeerService != null) {
                    Log.i(mTAG, "mPeerService is not null");
                    try {
                        mPeerIntent
                                .setAction("com.lge.p2pclients.tethering.finish_turn_off_wifi_direct");
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action
                    .equals("com.lge.p2pclients.tethering.finish_turn_off_wifi_direct")) {
                Log.i(mTAG, "ACTION_FINISH_TURN_OFF_WIFI_DIRECT");
                if (mPeerService != null) {
                    try {
                        mPeerIntent.setAction("com.lge.p2pclients.tethering.start_hotspot_to_phone");
                        mTetheringAction.saveRequestPreferences(true);
                        mCallbackIntent.putBooleanExtra("recover", true);
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                        mOriginalWifiStatus = mTetheringAction.isWifiEnabled();
                        Log.i(mTAG, "mOrgWifiStatus :" + mOriginalWifiStatus);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("com.lge.p2pclients.tethering.start_p2p_error_handling")) {
                // Action carried by every callback intent; on arrival it is only logged.
                Log.i(mTAG, "ACTION_START_P2P_ERROR_HANDLING");
            } else if (action.equals("com.lge.p2pclients.tethering.start_auto_tethering_action")) {
                Log.i(mTAG, "ACTION_START_AUTO_TETHERING_ACTION");
                mTetheringAction.tetheringFunctionTrigger();
            } else if (action
                    .equals("com.lge.p2pclients.tethering.off_auto_tethering_action")) {
                Log.i(mTAG, "ACTION_OFF_AUTO_TETHERING_ACTION");
                mTetheringAction.setPreferencesIsAutoTethering(false);
                if (mPeerService != null) {
                    try {
                        mPeerIntent.setAction("com.lge.p2pclients.tethering.disconnect_hotspot_to_phone");
                        mTetheringAction.saveRequestPreferences(false);
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (!isTabletFromPreference
                    && action
                            .equals("com.lge.p2pclients.tethering.send_turn_off_auto_tethering_action")) {
                Log.i(mTAG, "ACTION_SEND_TURN_OFF_HOTSPOT_ACTION");
                if (mPeerService != null && mTetheringAction.getQpairConnected()) {
                    Log.i(mTAG, "mPeerService is not null");
                    try {
                        mPeerIntent
                                .setAction("com.lge.p2pclients.tethering.turn_off_auto_tethering_action");
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (isTabletFromPreference
                    && action
                            .equals("com.lge.p2pclients.tethering.turn_off_auto_tethering_action")) {
                Log.i(mTAG, "ACTION_TURN_OFF_HOTSPOT_ACTION a");
                Log.i(mTAG, "auto: " + mTetheringAction.getPreferencesIsAutoTethering());
                Log.i(mTAG, "always: " + mTetheringAction.getPreferencesIsAlwaysConnect());
                Log.i(mTAG, "connect_peer: " + mTetheringAction.getPreferencesIsConnectedWithPeer());
                Log.i(mTAG, "wifi_connect: " + mTetheringAction.getisWifiNetworkConnected());
                Log.i(mTAG, "isready: " + mTetheringAction.getPreferencesIsReady());
                Log.i(mTAG, "getAutoHotspotOff: " + mTetheringAction.getAutoHotspotOff());
                if (mTetheringAction.getQpairConnected()) {
                    if (!mTetheringAction.getAutoHotspotOff()) {
                        mTetheringAction.resetHotspotData();
                        if (!mTetheringAction.getPreferencesIsAlwaysConnect()) {
                            if (mTetheringAction.getPreferencesIsAutoTethering()) {
                                mTetheringAction.setPreferencesIsAutoTethering(false);
                            }
                            if (mPeerService != null) {
                                try {
                                    mPeerIntent
                                            .setAction("com.lge.p2pclients.tethering.disconnect_hotspot_to_phone");
                                    mTetheringAction.saveRequestPreferences(false);
                                    mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    Log.i(mTAG, "ACTION_TURN_OFF_HOTSPOT_ACTION Qpair is disconnected");
                }
            } else if (isTabletFromPreference
                    && action.equals("com.lge.p2pclients.tethering.start_wifi_scan")) {
                Log.i(mTAG, "ACTION_START_WIFI_SCAN");
                mTetheringAction.CheckDataUsing();
            } else if (isTabletFromPreference
                    && action.equals("com.lge.p2pclients.tethering.save_current_connected_ap")) {
                Log.i(mTAG, "ACTION_SAVE_CURRENT_CONNECTED_AP");
                Log.i(mTAG, "get ssdi : " + i_ssid);
            } else if (isTabletFromPreference
                    && action.equals("com.lge.p2pclients.tethering.send_auto_pref_to_phone")) {
                if (mPeerService != null) {
                    Log.i(mTAG, "mPeerService is not null");
                    try {
                        mPeerIntent
                                .setAction("com.lge.p2pclients.tethering.get_auto_pref_from_tablet");
                        mPeerIntent.putBooleanExtra("is_auto_tethering_data", intent
                                .getBooleanExtra("is_auto_tethering_data", false));
                        mPeerService.startServiceOnPeer(mPeerIntent, null, mCallbackIntent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (!isTabletFromPreference
                    && action.equals("com.lge.p2pclients.tethering.get_auto_pref_from_tablet")) {
                // A missing extra stores false, which turns auto tethering off on the phone.
                mTetheringAction.setPreferencesIsAutoTethering(intent.getBooleanExtra("is_auto_tethering_data", false));
            } else if (isTabletFromPreference
                    && action.equals("com.lge.p2pclients.tethering.send_phone_ssid_empty")) {
                Log.i(mTAG, "ACTION_SEND_PHONE_SSID_EMPTY");
                showTetheringDialog("com.lge.p2p.action_tethering_dummy_activity",
                        7, null);
            } else if (isTabletFromPreference
                    && action.equals("com.lge.p2pclients.tethering.send_phone_ssid_error")) {
                Log.i(mTAG, "ACTION_SEND_PHONE_SSID_ERROR");
                showTetheringDialog("com.lge.p2p.action_tethering_dummy_activity",
                        5, null);
            } else if (isTabletFromPreference
                    && action.equals("com.lge.p2pclients.tethering.check_saved_list")) {
                Log.i(mTAG, "ACTION_CHECK_SAVED_LIST");
                mTetheringAction.refreshRegistedSsid(true);
            } else if (isTabletFromPreference
                    && action.equals("com.lge.p2pclients.tethering.send_use_hotspot")) {
                Log.i(mTAG, "ACTION_SEND_START_USE_HOTSPOT");
                if (!mTetheringAction.getPreferencesIsConnectedWithPeer()) {
                    mTetheringAction.setIsTetheringOnAction(false);
                    mTetheringAction.startAutoTetheringAction();
                }
            } else if (action.equals("com.lge.p2pclients.tethering.send_not_support_tethering")) {
                // Dialog type 6 is shown only when the sender marks this device as a tablet with
                // the IsTablet extra.
                if (intent.getBooleanExtra("IsTablet", false)) {
                    Log.i(mTAG, "ACTION_SEND_NOT_SUPPORT_TETHERING");
                    showTetheringDialog("com.lge.p2p.action_tethering_dummy_activity",
                            6, null);
                } else {
                    Log.i(mTAG, "this is phone");
                }
            }
        }
    }

    /**
     * Local result broadcast after the phone sends its config. A non-empty or null ssid gives true
     * and an empty ssid gives false; for example, ssid "" gives false.
     */
    private void sendHotspotBroadcast(String i_ssid) {
        Intent hotspotIntent = new Intent();
        hotspotIntent.setAction("com.lge.p2pclients.tethering.complete_send_hotspot_config_to_p2p");
        if (i_ssid != null) {
            if (i_ssid.length() > 0) {
                hotspotIntent.putExtra("send_hotspot_config_result", true);
            } else {
                hotspotIntent.putExtra("send_hotspot_config_result", false);
            }
        } else {
            hotspotIntent.putExtra("send_hotspot_config_result", true);
            Log.i(mTAG, "i_ssid is null");
        }
        getApplicationContext().sendBroadcast(hotspotIntent);
    }

    /**
     * Launches the dialog activity with the dialog type as an extra. FLAG_ACTIVITY_NEW_TASK is
     * needed to start an activity from a service context, and CLEAR_TASK replaces any task already
     * showing. RuntimeException, such as a missing activity, is only logged. A null or empty model
     * name is left out.
     */
    private void showTetheringDialog(String action, int dialogType, String model_name) {
        try {
            Intent mIntent = new Intent(action);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mIntent.putExtra("dialog_type", dialogType);
            if (model_name != null && !model_name.isEmpty()) {
                mIntent.putExtra("model_name", model_name);
            }
            getApplicationContext().startActivity(mIntent);
        } catch (RuntimeException e) {
            Log.e(mTAG, e.toString());
        }
    }

    /**
     * A fresh callback is made for each dispatch, so extras such as recover do not carry over from
     * an earlier command.
     */
    private void setCallbackIntentAction(IPeerContext mPeerService) throws RemoteException {
        mCallbackIntent = mPeerService.newPeerIntent();
        mCallbackIntent.setAction("com.lge.p2pclients.tethering.start_p2p_error_handling");
    }

    /**
     * Addresses the peer intent by explicit class name to this same service, so commands sent to
     * the peer arrive in its handleTetheringAction.
     */
    private void setPeerIntentClassName(IPeerContext mPeerService) throws RemoteException {
        mPeerIntent = mPeerService.newPeerIntent();
        mPeerIntent.setClassName("com.lge.p2p",
                "com.lge.p2pclients.tethering.P2pTetheringService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Broadcasts always-connected as off, then unbinds connections whose bind never completed,
     * then unregisters the screen receiver. Connections that already ran have unbound themselves
     * and left the list.
     */
    @Override
    public void onDestroy() {
        Log.i(mTAG, "onDestroy");
        // always off send
        mTetheringAction.sendBroadcastAlwaysConnectedWithPeer("off");

        synchronized (mServiceConnectionList) {
            for (ServiceConnection sc : mServiceConnectionList) {
                Log.i(mTAG, "unbindService remain serviceConnection");
                unbindService(sc);
            }
        }

        if (mP2pTetheringReceiver != null) {
            Log.i(mTAG, "unregisterReceiver(mP2pTetheringReceiver)");
            unregisterReceiver(mP2pTetheringReceiver);
        }

        if (mPeerService != null) {
            mPeerService = null;
        }
        super.onDestroy();
    }

    /**
     * Only delegates to the superclass; no cached state is released here.
     */
    public void onLowMemory() {
        super.onLowMemory();
    }

}
