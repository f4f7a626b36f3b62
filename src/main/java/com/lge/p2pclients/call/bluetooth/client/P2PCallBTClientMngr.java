/*
 * Runs the tablet side of a Bluetooth hands-free client link to the paired peer phone. It binds
 * P2PCallBTProfileService, takes either an LGBluetoothHandsfreeClient or a BluetoothHeadsetClient
 * from it, and passes connection, call and audio events to P2PCallModeler and TabletSideAction.
 * One lazily created instance is built by getInstance, and init sets up the headset proxy, the
 * event listener, the service binding and the receivers. Events arrive through mHfpClientListener
 * or mHfpClientReceiver, depending on whether isSupportLGHFPClient or isSupportQCHFPClient holds.
 * The call-control methods dispatch the same way, always testing the LG check first. Retries are
 * paced by mHandler, and unBindProfileService tears everything down and clears the singleton.
 */
package com.lge.p2pclients.call.bluetooth.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothHeadsetClientCall;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lge.bluetooth.hfpclient.LGBluetoothHandsfreeClient;
import com.lge.bluetooth.hfpclient.LGBluetoothHandsfreeClientCall;
import com.lge.bluetooth.hfpclient.LGBluetoothHandsfreeClientEventHandler;
import com.lge.p2pclients.call.action.TabletSideAction;
import com.lge.p2pclients.call.bluetooth.P2PCallBTManager;
import com.lge.p2pclients.call.session.P2PCallModeler;
import com.lge.p2pclients.call.utils.P2PCallDevUtils;
import com.lge.p2pclients.call.utils.P2PCallUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

/**
 * Implements connect, disconnectBT and unBindProfileService for P2PCallBTManager, and adds call
 * control (accept, end, reject) and audio routing on top of the bound profile service.
 */
public class P2PCallBTClientMngr extends P2PCallBTManager {

    private static final String TAG = "P2PCallBTClientMngr";

    /**
     * Message codes handled by mHandler. Each case first removes any other pending copy of its own
     * code, so several posts of the same code made close together collapse into one run.
     */
    private static final int EVENT_CONNECT_BT = 1;
    private static final int EVENT_RETRY_BT = 2;
    private static final int EVENT_SET_AUDIO = 3;
    private static final int EVENT_DISCONNECT_BT = 4;
    /**
     * Limit shared by mConnectTimes and mRetryTimes. A counter is reset once it exceeds this
     * value. With 5, an outside connect() call plus handler retries counted 1 to 5 all proceed,
     * and the retry counted 6 sees 6 > 5, resets to zero and stops.
     */
    private static final int MAX_CONNECT_TIMES = 5;

    /**
     * Delay in milliseconds for connect retries and for the delayed EVENT_DISCONNECT_BT.
     */
    private static final int TIME_CONNTECT_BT_DELAY = 200;

    /**
     * Singleton instance. unBindProfileService sets it back to null, so the next getInstance
     * builds and re-initialises a new manager.
     */
    private static P2PCallBTClientMngr mBTClient = null;
    /**
     * Counts handler-driven connect attempts. It is incremented in the EVENT_CONNECT_BT case
     * before connect() runs, and set to zero when connect() reaches the service or gives up.
     */
    private int mConnectTimes = 0;
    /**
     * Incremented by the EVENT_RETRY_BT case. It is reset to zero by connection-state events other
     * than CONNECTING, or when it passes MAX_CONNECT_TIMES after a failed connect.
     */
    private int mRetryTimes = 0;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Headset-profile proxy delivered asynchronously to mBluetoothProfileServiceListener.
     * connect() treats null as not ready yet, and getAnotherHfpState reads its connected devices.
     */
    private BluetoothHeadset mBluetoothHeadset;

    /**
     * Last call received through ACTION_CALL_CHANGED. The BluetoothHeadsetClient path of endCall
     * terminates this call object, so it must be kept current.
     */
    private BluetoothHeadsetClientCall mForegroundCall;

    /**
     * Client objects taken from the profile service; the first serves the LG listener path, the
     * second the BluetoothHeadsetClient broadcast path. Both are cleared when the service
     * disconnects.
     */
    LGBluetoothHandsfreeClient mBluetoothHandsfreeClient = null;
    BluetoothHeadsetClient mQCBluetoothHandsfreeClient = null;

    private Context mContext;
    /**
     * Bound service set in onServiceConnected. The call and audio methods do nothing while it is
     * null.
     */
    P2PCallBTProfileService mProfileService = null;
    /**
     * Supplied from outside through setCallModelr. The receivers and the listener read its call
     * state to decide whether audio events matter.
     */
    P2PCallModeler mModeler = null;

    /**
     * True only when bindService returned true, so unbindService is called only for a binding that
     * exists.
     */
    private boolean mIsBound = false;
    /**
     * Set by both registerQCReceiver and registerClientReceiver, so it does not on its own say
     * which mechanism is active. unregisterClientReceiver checks the client object and
     * mIsRegisterQCReceiver for that.
     */
    private boolean mIsRegisterReceiver = false;
    private boolean mIsRegisterHeadsetReceiver = false;
    private boolean mIsRegisterQCReceiver = false;

    /**
     * Cached peer device. getDevice fills it lazily from the bonded devices, and updateDevice
     * refreshes it when the service connects.
     */
    BluetoothDevice mDevice = null;

    /**
     * On connect, the device is pushed to the service first, so the service already has the peer
     * when setHandsfreeClient asks it for a client and logs that client's connection state.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            P2PCallUtils.logd(TAG, "onServiceConnected : className = " + className.getClassName());
            mProfileService = ((P2PCallBTProfileService.LocalBinder) service).getService();
            P2PCallUtils.logd(TAG, "profile : " + mProfileService);
            updateDevice();
            setHandsfreeClient();
        }

        public void onServiceDisconnected(ComponentName className) {
            P2PCallUtils.logd(TAG, "onServiceConnected : className = " + className.getClassName());
            // Unregistration has to come before mBluetoothHandsfreeClient is nulled, because
            // unregisterClientReceiver calls unregisterEventHandler on that object.
            unregisterClientReceiver();
            mProfileService = null;
            mBluetoothHandsfreeClient = null;
            mQCBluetoothHandsfreeClient = null;
        }
    };

    /**
     * Listens for headset-profile connection changes for any device. It is registered once by
     * bindProfileService and removed in unBindProfileService.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            P2PCallUtils.logd(TAG, "[OnReceive] action : " + intent.getAction());
            if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                P2PCallUtils.logd(TAG, "mReceiver: HEADSET_STATE_CHANGED_ACTION");
                onChangeConnectionState(intent);
            }
        }
    };

    /**
     * Receives BluetoothHeadsetClient broadcasts after registerQCReceiver has run. Missing state
     * extras read as 0, which matches STATE_DISCONNECTED.
     */
    private final BroadcastReceiver mHfpClientReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            P2PCallUtils.logd(TAG, "mHfpClientReceiver action : " + action);
            if (action.equals(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED)) {
                int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, 0);
                int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                onReceiveActionConnectionStateChanged(device, prevState, newState, intent.getExtras());
            } else if (action.equals(BluetoothHeadsetClient.ACTION_CALL_CHANGED)) {
                P2PCallUtils.logd(TAG, "onCallStateChange()");
                BluetoothHeadsetClientCall call =  (BluetoothHeadsetClientCall) intent.getParcelableExtra(BluetoothHeadsetClient.EXTRA_CALL);
                onCallChanged(call);
            } else if (action.equals(BluetoothHeadsetClient.ACTION_AUDIO_STATE_CHANGED)) {
                int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, 0);
                int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                onReceiveAudioStateChange(device, prevState, newState);
            }
        }

        // Caches the call so endQCBluetoothCall can terminate it, then forwards it to the modeler
        // when one is set.
        private void onCallChanged(BluetoothHeadsetClientCall call) {
            mForegroundCall = call;
            if (mModeler != null) {
                mModeler.updateCallState(call);
            }
        }

        // Synchronized on the receiver, so overlapping broadcasts are handled one at a time.
        // Repeated states are dropped. A real transition always stops ringing, but further
        // handling happens only while the modeler reports a non-idle call.
        private synchronized void onReceiveAudioStateChange(BluetoothDevice device, int prevState, int newState) {
            P2PCallUtils.logd(TAG, "onReceiveAudioStateChange (" + prevState + " -> "
                    + newState + ")");
            if (prevState == newState)
                return;

            // Placed before the idle check, so ringing stops on any audio transition even when no
            // call is tracked.
            TabletSideAction.getInstance().stopRing();

            if (mModeler == null || mModeler.getState() == TelephonyManager.CALL_STATE_IDLE)
                return;

            // Audio loss cancels any pending EVENT_SET_AUDIO, so the mode is not switched back to
            // MODE_IN_CALL after being set to MODE_NORMAL here.
            if (newState == BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED) {
                mHandler.removeMessages(EVENT_SET_AUDIO);
                TabletSideAction.getInstance().dismissPopup();
                P2PCallUtils.setAudioMode(mContext, AudioManager.MODE_NORMAL);
                return;
            }
            else {

                P2PCallUtils.logd(TAG, "isoutgoing : " + mModeler.getIsOutgoingDisconnect());
                // The outgoing-disconnect flag is used once. The first audio change after it is
                // set schedules the link teardown 200 ms later and clears the flag, so later audio
                // changes take the normal branches.
                if (mModeler != null && mModeler.getIsOutgoingDisconnect()) {
                    mHandler.removeMessages(EVENT_SET_AUDIO);
                    mHandler.sendEmptyMessageDelayed(EVENT_DISCONNECT_BT, TIME_CONNTECT_BT_DELAY);
                    mModeler.setIsOutgoingDisconnect(false);

                } else if (newState == BluetoothHeadsetClient.STATE_AUDIO_CONNECTED) {
                    // Unlike the listener path, this broadcast path only starts the floating view
                    // on audio connect and does not change the audio mode here.
                    TabletSideAction.getInstance().startCallFloatingViewService();
                } else {
                    mHandler.removeMessages(EVENT_SET_AUDIO);
                }
            }
        }

        // Every connection event cancels a pending EVENT_RETRY_BT. A CONNECTING to DISCONNECTED
        // transition counts as a failed connect attempt, and every other transition refreshes the
        // floating call view.
        private void onReceiveActionConnectionStateChanged(BluetoothDevice device, int prevState, int newState, Bundle features) {
            P2PCallUtils.logd(TAG, "onReceiveActionConnectionStateChanged: " + device.getAddress() +
                    " (" + String.valueOf(prevState) + " -> " + String.valueOf(newState) + ")");

            mHandler.removeMessages(EVENT_RETRY_BT);
            if (prevState == BluetoothProfile.STATE_CONNECTING &&
                    newState == BluetoothProfile.STATE_DISCONNECTED) {
                // connect fail
                P2PCallUtils.logd(TAG, "connect fail");
                // Past the limit the counter goes back to zero, so a later run of failures starts
                // counting from scratch.
                if (mRetryTimes > MAX_CONNECT_TIMES) {
                    P2PCallUtils.logd(TAG, "overtime max retry times");
                    mRetryTimes = 0;
                } else {
                    if (!mHandler.hasMessages(EVENT_RETRY_BT)) {
                    }
                }
            } else {
                // CONNECTED, DISCONNECTED (not after CONNECTING) and DISCONNECTING end an attempt
                // and restart the count. CONNECTING leaves the count alone while the attempt is
                // under way.
                if (newState != BluetoothProfile.STATE_CONNECTING) {
                    mRetryTimes = 0;
                }
                TabletSideAction.getInstance().updateCallFloatingViewService();
            }
        }
    };

    private BluetoothProfile.ServiceListener mBluetoothProfileServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            P2PCallUtils.logd(TAG, "onServiceConnected : profile = " + profile);
            // Keeps the first HEADSET proxy only. A second callback does not replace it, and
            // unBindProfileService closes this one proxy.
            if (mBluetoothHeadset == null && profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                P2PCallUtils.logd(TAG, "[ BluetoothHeadset: "
                        + String.valueOf(mBluetoothHeadset));
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            P2PCallUtils.logd(TAG, "onServiceDisconnected : profile = " + profile);
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }

    };

    /**
     * Handles headset-profile connection changes. When a device other than the peer connects,
     * disconnectBT drops this manager's hands-free link through the profile service. The addresses
     * are compared case-insensitively, and a null peer address skips the check.
     */
    private void onChangeConnectionState(Intent intent) {

        int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
        P2PCallUtils.logd(TAG, "==> new state: " + newState);

        BluetoothDevice device = intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        P2PCallUtils.logd(TAG, "==> device address : " + device.getAddress());

        String address = P2PCallDevUtils.getPeerAddress(mContext);
        P2PCallUtils.logd(TAG, "==> peer address : " + address);

        if ( newState == BluetoothProfile.STATE_DISCONNECTED) {

            if (address != null
                    && !address.equalsIgnoreCase(device.getAddress())) {
                return;
            }

        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            P2PCallUtils.logd(TAG, "BluetoothHeadset.STATE_CONNECTED");
            if (address != null
                    && !address.equalsIgnoreCase(device.getAddress())) {
                disconnectBT();
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that first called getInstance.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_CONNECT_BT:
                    mHandler.removeMessages(EVENT_CONNECT_BT);
                    // Counted before connect() runs, so connect's limit check includes this
                    // attempt.
                    mConnectTimes++;
                    connect();
                    break;
                case EVENT_RETRY_BT:
                    mHandler.removeMessages(EVENT_RETRY_BT);
                    mRetryTimes++;
                    break;
                case EVENT_SET_AUDIO:
                    mHandler.removeMessages(EVENT_SET_AUDIO);
                    // Switches to MODE_IN_CALL only while the modeler reports a call that is not
                    // idle.
                    if (mModeler.getState() != TelephonyManager.CALL_STATE_IDLE) {
                        P2PCallUtils.setAudioMode(mContext,
                                AudioManager.MODE_IN_CALL);
                    }
                    break;
                case EVENT_DISCONNECT_BT:
                    mHandler.removeMessages(EVENT_DISCONNECT_BT);
                    disconnectBT();
                    break;
            }
        }
    };

    private LGBluetoothHandsfreeClientEventHandler mHfpClientListener = null;
    /**
     * Builds mHfpClientListener only if the handler class can be loaded. Otherwise the field stays
     * null and registerClientReceiver hands that null to registerEventHandler.
     */
    private void makeHfpClientListener() {
        // build the listener only when the LG handsfree client API is present
        Class listenerClazz = null;
        try {
            listenerClazz = Class.forName("com.lge.bluetooth.hfpclient.LGBluetoothHandsfreeClientEventHandler");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (listenerClazz == null) {
            return;
        }

        // Callback counterpart of mHfpClientReceiver for the LG client. It runs the same
        // connection and audio logic, except that it builds its own call objects.
        mHfpClientListener = new LGBluetoothHandsfreeClientEventHandler() {

            @Override
            public void onConnectionStateChange(int errcode, BluetoothDevice device,
                                                int newState, int prevState) {
                P2PCallUtils.logd(TAG, "onReceiveActionConnectionStateChanged: " + device.getAddress() +
                        " (" + String.valueOf(prevState) + " -> " + String.valueOf(newState) + ")");

                // Same retry bookkeeping as onReceiveActionConnectionStateChanged: cancel the
                // pending retry, reset the counter past the limit on a failed connect, otherwise
                // reset unless still connecting and refresh the floating view.
                mHandler.removeMessages(EVENT_RETRY_BT);
                if (prevState == BluetoothProfile.STATE_CONNECTING &&
                        newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // connect fail
                    P2PCallUtils.logd(TAG, "connect fail");
                    if (mRetryTimes > MAX_CONNECT_TIMES) {
                        P2PCallUtils.logd(TAG, "overtime max retry times");
                        mRetryTimes = 0;
                    } else {
                        if (!mHandler.hasMessages(EVENT_RETRY_BT)) {
                        }
                    }
                } else {
                    if (newState != BluetoothProfile.STATE_CONNECTING) {
                        mRetryTimes = 0;
                    }
                    TabletSideAction.getInstance().updateCallFloatingViewService();

                }
            }

            @Override
            public void onCallStateChange(int callId, int status, int callState, int numActive,
                                          int numHeld, String number, int addrType, boolean outgoing) {
                P2PCallUtils.logd(TAG, "onCallStateChange()");
                // Wraps the raw callback fields in a call object. The conference flag is numActive
                // > 1, so two active calls give true and one gives false.
                LGBluetoothHandsfreeClientCall call = new LGBluetoothHandsfreeClientCall(callId, callState, number, numActive > 1, outgoing);

                mModeler.updateCallState(call);
            }

            @Override
            public void onAudioStateChange(int newState, int prevState) {
                P2PCallUtils.logd(TAG, "onReceiveAudioStateChange (" + prevState + " -> "
                        + newState + ")");
                // Same gating as the broadcast path: repeated states are ignored, ringing stops on
                // any change, and an idle or missing modeler ends handling here.
                if (prevState == newState)
                    return;

                TabletSideAction.getInstance().stopRing();

                if (mModeler == null || mModeler.getState() == TelephonyManager.CALL_STATE_IDLE)
                    return;

                if (newState == BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED) {
                    mHandler.removeMessages(EVENT_SET_AUDIO);
                    TabletSideAction.getInstance().dismissPopup();
                    P2PCallUtils.setAudioMode(mContext, AudioManager.MODE_NORMAL);
                    return;
                }
                else {

                    P2PCallUtils.logd(TAG, "isoutgoing : " + mModeler.getIsOutgoingDisconnect());
                    if (mModeler != null && mModeler.getIsOutgoingDisconnect()) {
                        mHandler.removeMessages(EVENT_SET_AUDIO);
                        mHandler.sendEmptyMessageDelayed(EVENT_DISCONNECT_BT, TIME_CONNTECT_BT_DELAY);
                        mModeler.setIsOutgoingDisconnect(false);

                    } else if (newState == BluetoothHeadsetClient.STATE_AUDIO_CONNECTED) {
                        TabletSideAction.getInstance().startCallFloatingViewService();
                        // On audio connect this path also enables HFP and sets MODE_IN_CALL
                        // directly, instead of waiting for EVENT_SET_AUDIO.
                        P2PCallUtils.setHfpEnable(mContext);
                        P2PCallUtils.setAudioMode(mContext, AudioManager.MODE_IN_CALL);
                    }
                    else {
                        mHandler.removeMessages(EVENT_SET_AUDIO);
                    }
                }
            }

        };

    }

    /**
     * Double-checked creation under the class lock. Only the context from the call that creates
     * the instance is kept; contexts passed later are ignored until unBindProfileService clears
     * the instance.
     */
    public static P2PCallBTClientMngr getInstance(Context context) {
        if (mBTClient == null) {
            P2PCallUtils.logd(TAG, "mBTClient is null");
            synchronized (P2PCallBTClientMngr.class) {
                if(mBTClient == null) {
                    mBTClient = new P2PCallBTClientMngr(context);
                }
            }
        }
        return mBTClient;
    }

    private P2PCallBTClientMngr(Context context) {
        mContext = context;
        init();
    }

    /**
     * The listener is built before bindProfileService, so it already exists when the service
     * connects and registerClientReceiver registers it. The headset proxy request is asynchronous
     * and may complete later. The broadcast receiver is registered right away, without waiting for
     * the service.
     */
    private void init() {
        P2PCallUtils.logd(TAG, "init");
        getHeadsetProfile();
        makeHfpClientListener();
        bindProfileService();
        if (P2PCallDevUtils.isSupportQCHFPClient(mContext, true)) {
        registerQCReceiver();
        }
    }

    private void registerQCReceiver() {
        // Clears any earlier registration first, so calling this again does not register
        // mHfpClientReceiver twice. It sets both flags.
        unregisterClientReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadsetClient.ACTION_CALL_CHANGED);
        filter.addAction(BluetoothHeadsetClient.ACTION_AUDIO_STATE_CHANGED);

        mContext.registerReceiver(mHfpClientReceiver, filter);
        mIsRegisterReceiver = true;
        mIsRegisterQCReceiver = true;

    }

    /**
     * Does nothing until the service is bound. The LG path also registers the event listener. The
     * BluetoothHeadsetClient path relies on the receiver that init already registered.
     */
    public void setHandsfreeClient() {
        P2PCallUtils.logd(TAG, "setHandsfreeClient : " + mProfileService);
        if (null == mProfileService) {
            return;
        }

        if (P2PCallDevUtils.isSupportLGHFPClient(mContext, true)) {
            setLGHandsfreeClient();
            registerClientReceiver();
        } else if (P2PCallDevUtils.isSupportQCHFPClient(mContext, true)) {
            setQCHandsfreeClient();
        }
    }

    private void setLGHandsfreeClient() {
        // Fetches the client and logs its current connection state to the peer, which also
        // resolves mDevice through getDevice.
        mBluetoothHandsfreeClient = mProfileService.getHfpClient();
        P2PCallUtils.logd(TAG, "mBluetoothHandsfreeClient : " + mBluetoothHandsfreeClient);
        if (null != mBluetoothHandsfreeClient) {
            P2PCallUtils.logd(TAG, "hfp state : "
                    + mBluetoothHandsfreeClient.getConnectionState(getDevice()));
        }
    }

    private void setQCHandsfreeClient() {
        mQCBluetoothHandsfreeClient = mProfileService.getQCHfpClient();
        P2PCallUtils.logd(TAG, "mQCBluetoothHandsfreeClient : " + mQCBluetoothHandsfreeClient);
        if (null != mQCBluetoothHandsfreeClient) {
            P2PCallUtils.logd(TAG, "hfp state : "
                    + mQCBluetoothHandsfreeClient.getConnectionState(getDevice()));
        }
    }

    private void getHeadsetProfile() {
        // getProfileProxy answers through mBluetoothProfileServiceListener. With no adapter the
        // headset stays null, and connect() keeps rescheduling until its limit.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.getProfileProxy(mContext, mBluetoothProfileServiceListener,
                    BluetoothProfile.HEADSET);
        }
    }

    private void bindProfileService() {
        P2PCallUtils.logd(TAG, "bindProfileService");
        // Runs only when an HFP client is supported. The service is started as well as bound, so
        // unbindService alone does not stop it. The headset receiver is registered at most once.
        if (P2PCallDevUtils.isSupportHFPClient(mContext, true)) {
            Intent intent = new Intent(mContext, P2PCallBTProfileService.class).setPackage(mContext.getPackageName());
            mContext.startService(intent);
            if (mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                P2PCallUtils.logd(TAG, "binded");
                mIsBound = true;
            }

            if (!mIsRegisterHeadsetReceiver) {
                IntentFilter intentFilter = new IntentFilter(
                        BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                mContext.registerReceiver(mReceiver, intentFilter);
                mIsRegisterHeadsetReceiver = true;
            }
        }
    }

    /**
     * Resolves the peer and hands it to the service. A null device is not pushed here.
     */
    private void updateDevice() {
        mDevice = getDevice();

        if (mProfileService != null && mDevice != null) {
            mProfileService.setDevice(mDevice);
        }
    }

    /**
     * Disconnects the link while the service is still bound, then unregisters, restores
     * MODE_NORMAL, clears the modeler, unbinds, drops the headset receiver and proxy, and finally
     * clears the singleton. registerClientReceiver also calls this on failure, so a failed
     * registration tears down the whole manager.
     */
    @Override
    public void unBindProfileService() {
        P2PCallUtils.logd(TAG, "unBindProfileService");
        disconnectBT();
        unregisterClientReceiver();
        P2PCallUtils.setAudioMode(mContext, AudioManager.MODE_NORMAL);
        if (mModeler != null)
            mModeler.clear();

        if (mIsBound) {
            P2PCallUtils.logd(TAG, "unbind");
            mContext.unbindService(mConnection);
            mIsBound = false;
        }

        if (mIsRegisterHeadsetReceiver) {
            mContext.unregisterReceiver(mReceiver);
            mIsRegisterHeadsetReceiver = false;
        }

        if (mBluetoothHeadset != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }

        mBTClient = null;
    }

    /**
     * mIsRegisterReceiver covers the LG event handler and mIsRegisterQCReceiver the QC broadcast
     * receiver; both are false afterwards.
     */
    private void unregisterClientReceiver() {
        if (mIsRegisterReceiver) {
            if (null != mBluetoothHandsfreeClient) {
                mBluetoothHandsfreeClient.unregisterEventHandler();
            }
        }

        // The broadcast receiver is removed only while isSupportQCHFPClient still holds and the
        // receiver flag is set.
        if (P2PCallDevUtils.isSupportQCHFPClient(mContext, true)) {
            if (mIsRegisterQCReceiver) {
                mContext.unregisterReceiver(mHfpClientReceiver);
                mIsRegisterQCReceiver = false;
            }
        }

        mIsRegisterReceiver = false;
    }

    /**
     * Registers the listener only when a client object exists and the adapter exists and is
     * STATE_ON. Any failed check calls unBindProfileService, which also resets the singleton.
     */
    private void registerClientReceiver() {
        P2PCallUtils.logd(TAG, "registerClientReceiver");
        if (mIsRegisterReceiver) {
            unregisterClientReceiver();
        }
        if (null == mBluetoothHandsfreeClient) {
            P2PCallUtils.logd(TAG, "mBluetoothHandsfreeClient is null");
            unBindProfileService();
            return;
        }

        if (null == BluetoothAdapter.getDefaultAdapter()) {
            P2PCallUtils.logd(TAG, "bluetooth adapter is null");
            unBindProfileService();
            return;
        }

        if (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_ON) {
            P2PCallUtils.logd(TAG, "adapter state is " + BluetoothAdapter.getDefaultAdapter().getState());
            unBindProfileService();
            return;
        }

        mBluetoothHandsfreeClient.registerEventHandler(mHfpClientListener);
        mIsRegisterReceiver = true;
    }

    /**
     * Logs each key in features together with its containsKey result.
     */
    private void updateAgFeatures(Bundle features) {
        for(String key : features.keySet())
            P2PCallUtils.logd(TAG, "key : " + key + " value : " + features.containsKey(key));
    }

    /**
     * Each not-ready condition (no headset proxy, P2P link down, empty peer address) reschedules
     * itself in 200 ms. For example, a missing proxy retries at 200, 400, 600, 800 and 1000 ms and
     * stops at 1200 ms. A missing service, or another headset that is connected or connecting,
     * ends the call with no retry.
     */
    @Override
    public void connect() {
        P2PCallUtils.logd(TAG, "connect");
        mHandler.removeMessages(EVENT_CONNECT_BT);

        if (mConnectTimes > MAX_CONNECT_TIMES) {
            P2PCallUtils.logd(TAG, "overtimes max connect times");
            mConnectTimes = 0;
            return;
        }

        if (mBluetoothHeadset == null) {
            P2PCallUtils.logd(TAG, "mBluetoothHeadset is null");
            mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_CONNECT_BT),
                    TIME_CONNTECT_BT_DELAY);
            return;
        }

        if (P2PCallDevUtils.getIsP2PConnectionState() != true) {
            P2PCallUtils.logd(TAG, "p2p not connected");
            mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_CONNECT_BT),
                    TIME_CONNTECT_BT_DELAY);
            return;
        }

        String address = P2PCallDevUtils.getPeerAddress(mContext);
        if (TextUtils.isEmpty(address)) {
            P2PCallUtils.logd(TAG, "addr not updated");
            mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_CONNECT_BT),
                    TIME_CONNTECT_BT_DELAY);
            return;
        }

        // Another headset that is connected or connecting blocks the peer link; no retry is
        // scheduled in this case.
        if (mProfileService == null
                || getAnotherHfpState() == BluetoothProfile.STATE_CONNECTED
                || getAnotherHfpState() == BluetoothProfile.STATE_CONNECTING) {
            P2PCallUtils.logd(TAG, "profile is null");
            return;
        }

        mProfileService.connect();
        // Success resets the counter, so a later connect() starts a fresh run of retries.
        mConnectTimes = 0;
   }

    @Override
    public void disconnectBT() {
        // Without a bound service this only logs.
        if (mProfileService != null) {
            mProfileService.disconnect();
        } else
            P2PCallUtils.logd(TAG, "profile is null");

    }

    /**
     * Repeated calls may queue several messages, but the first one to run removes the rest, so
     * disconnectBT runs once.
     */
    public void disconnectBTDelay() {
        mHandler.sendEmptyMessageDelayed(EVENT_DISCONNECT_BT, TIME_CONNTECT_BT_DELAY);
    }

    public void acceptCall() {
        if (P2PCallDevUtils.isSupportLGHFPClient(mContext, true)) {
            acceptLGBluetoothCall();
        } else if (P2PCallDevUtils.isSupportQCHFPClient(mContext, true)) {
            acceptQCBluetoothCall();
        }

    }

    /**
     * With a foreground call already present, CALL_ACCEPT_HOLD holds it and answers the new one.
     * Otherwise the call is answered with CALL_ACCEPT_NONE.
     */
    private void acceptLGBluetoothCall() {
        if (mProfileService != null && mProfileService.getHfpClient() != null) {
            // in case of 2 calls,
            if (mModeler.hasForegroundCall()) {
                mProfileService.getHfpClient().acceptCall(getDevice(),
                        BluetoothHeadsetClient.CALL_ACCEPT_HOLD);
            } else {
                mProfileService.getHfpClient().acceptCall(getDevice(),
                        BluetoothHeadsetClient.CALL_ACCEPT_NONE);
            }
        }
    }

    /**
     * Same accept logic as the LG path, issued through the BluetoothHeadsetClient object.
     */
    private void acceptQCBluetoothCall() {
        if (mProfileService != null && mProfileService.getQCHfpClient() != null) {
            // in case of 2 calls,
            if (mModeler.hasForegroundCall()) {
                mProfileService.getQCHfpClient().acceptCall(getDevice(),
                        BluetoothHeadsetClient.CALL_ACCEPT_HOLD);
            } else {
                mProfileService.getQCHfpClient().acceptCall(getDevice(),
                        BluetoothHeadsetClient.CALL_ACCEPT_NONE);
            }
        }
    }

    public void endCall(int callId) {
        if (P2PCallDevUtils.isSupportLGHFPClient(mContext, true)) {
            endLGBluetoothCall(callId);
        } else if (P2PCallDevUtils.isSupportQCHFPClient(mContext, true)) {
            endQCBluetoothCall(callId);
        }
    }

    /**
     * An active foreground call is terminated by its id. If only a background call exists,
     * rejectCall is sent instead. With neither, nothing is sent.
     */
    private void endLGBluetoothCall(int callId) {
        if (mProfileService != null && mProfileService.getHfpClient() != null) {
            P2PCallUtils.logd(TAG, "endCall : " + callId);
            if (mModeler != null) {
                if (mModeler.hasForegroundCall())
                    mProfileService.getHfpClient().terminateCall(getDevice(), callId);
                else if (mModeler.hasBackgroundCall())
                    mProfileService.getHfpClient().rejectCall(getDevice());
            }
        }
    }

    /**
     * This path ends the foreground call by the cached mForegroundCall object and ignores callId.
     * isSupportNewQCTerminateCall chooses the reflective call over the direct one.
     */
    private void endQCBluetoothCall(int callId) {
        if (mProfileService != null && mProfileService.getQCHfpClient() != null) {
            P2PCallUtils.logd(TAG, "endCall : " + callId);
            if (mModeler != null) {
                if (mModeler.hasForegroundCall()){
                    if (P2PCallDevUtils.isSupportNewQCTerminateCall()) {
                        newQCterminateCall();
                    } else {
                        mProfileService.getQCHfpClient().terminateCall(
                                getDevice(), mForegroundCall);
                    }
                }
                else if (mModeler.hasBackgroundCall())
                    mProfileService.getQCHfpClient().rejectCall(getDevice());
            }
        }
    }

    /**
     * Looks up terminateCall(BluetoothDevice, BluetoothHeadsetClientCall) by reflection and
     * invokes it on mQCBluetoothHandsfreeClient. Any exception is logged and swallowed, so the
     * call simply stays up.
     */
    private void newQCterminateCall(){
        if (mForegroundCall != null) {
              P2PCallUtils.logd(TAG, "newQCterminateCall...");
              try {
                  Class<?>[] paramTypes = new Class[] {BluetoothDevice.class, BluetoothHeadsetClientCall.class};
                  Object[] param = {getDevice(), mForegroundCall};

                  Class c = Class.forName("android.bluetooth.BluetoothHeadsetClient");
                  Method m = c.getMethod("terminateCall", paramTypes);
                  m.invoke(mQCBluetoothHandsfreeClient,  param);
              } catch (Exception e) {
                  P2PCallUtils.logd(TAG, "newQCterminateCall terminateCall method not exist");
              }
        } else {
            P2PCallUtils.logd(TAG, "newQCterminateCall... mForegroundCall is null");
        }
    }

    /**
     * A ringing call is rejected. An off-hook call is routed through endCall(0), so the LG path
     * terminates call id 0 and the other path uses mForegroundCall.
     */
    public void rejectCall() {
        if (P2PCallDevUtils.isSupportLGHFPClient(mContext, true)) {
            rejectLGBluetoothCall();
        } else if (P2PCallDevUtils.isSupportQCHFPClient(mContext, true)) {
            rejectQCBluetoothCall();
        }

    }

    private void rejectLGBluetoothCall() {
        if (mProfileService != null && mProfileService.getHfpClient() != null) {
            if (mModeler.getState() == TelephonyManager.CALL_STATE_RINGING) {
                mProfileService.getHfpClient().rejectCall(getDevice());
            } else if (mModeler.getState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                endCall(0);
            }
        }
    }

    private void rejectQCBluetoothCall() {
        if (mProfileService != null && mProfileService.getQCHfpClient() != null) {
            if (mModeler.getState() == TelephonyManager.CALL_STATE_RINGING) {
                mProfileService.getQCHfpClient().rejectCall(getDevice());
            } else if (mModeler.getState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                endCall(0);
            }
        }
    }

    public void setCallModelr(P2PCallModeler modeler) {
        mModeler = modeler;
    }

    /**
     * Returns STATE_DISCONNECTED when there is no service or device. The LG client is cached the
     * first time it is found. The BluetoothHeadsetClient reference is refreshed from the service
     * on every call and keeps its old value if the service returns null.
     */
    public int getHfpState() {
        int state = BluetoothProfile.STATE_DISCONNECTED;

        P2PCallUtils.logd(TAG, "mProfileService : " + mProfileService + " mDevice : "+getDevice());
        if (null != mProfileService) {
            P2PCallUtils.logd(TAG, "getHfpClient : " + mProfileService.getHfpClient());
        }
        if (mProfileService == null || getDevice() == null) {
            P2PCallUtils.logd(TAG, "getHfpState : " + state);
            return state;
        }


        if (P2PCallDevUtils.isSupportLGHFPClient(mContext, true) && mProfileService.getHfpClient() != null) {

            if (mBluetoothHandsfreeClient == null) {
                mBluetoothHandsfreeClient = mProfileService.getHfpClient();
            }

            state = mBluetoothHandsfreeClient.getConnectionState(mDevice);

        } else if (P2PCallDevUtils.isSupportQCHFPClient(mContext, true)){

            if (mProfileService.getQCHfpClient() != null) {
                mQCBluetoothHandsfreeClient = mProfileService.getQCHfpClient();
            }

            if (mQCBluetoothHandsfreeClient != null) {
                state = mQCBluetoothHandsfreeClient.getConnectionState(mDevice);
            }
        }

        P2PCallUtils.logd(TAG, "getHfpState : " + state);

        return state;
    }

    /**
     * Returns STATE_AUDIO_DISCONNECTED when neither client type is supported or the chosen client
     * is missing.
     */
    public int getHfpAudioState() {
        int state = BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED;

        if (P2PCallDevUtils.isSupportLGHFPClient(mContext, true)) {
            state = getLGHfpAudioState();

        } else if (P2PCallDevUtils.isSupportQCHFPClient(mContext, true)){
            state = getQCHfpAudioState();
        }

        return state;
    }

    private int getLGHfpAudioState() {
        int state;

        state = (mProfileService != null && mProfileService.getHfpClient() != null)
                ? mProfileService.getHfpClient().getAudioState(getDevice())
                : BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED;

        return state;
    }


    private int getQCHfpAudioState() {
        int state;

        state = (mProfileService != null && mProfileService.getQCHfpClient() != null)
                ? mProfileService.getQCHfpClient().getAudioState(getDevice())
                : BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED;

        return state;
    }

    /**
     * Reports the connection state of a headset-profile device other than the peer. If several
     * qualify, the last one in the list wins. A null peer address or no proxy gives
     * STATE_DISCONNECTED.
     */
    public int getAnotherHfpState() {
        int state = BluetoothProfile.STATE_DISCONNECTED;

        String address = P2PCallDevUtils.getPeerAddress(mContext);
        if (mBluetoothHeadset != null) {
            List<BluetoothDevice> listDevice = mBluetoothHeadset.getConnectedDevices();
            if (listDevice != null && listDevice.size() > 0) {
                for (BluetoothDevice headset : listDevice) {
                    P2PCallUtils.logd(TAG, "conntected device : " + headset.getAddress());
                    if (address != null
                            && !address.equalsIgnoreCase(headset.getAddress())) {
                        state = mBluetoothHeadset.getConnectionState(headset);
                    }
                }
            }
        }

        P2PCallUtils.logd(TAG, "[getAnotherHfpState]state : " + state);
        return state;
    }

    public void connectAudio() {

        if (P2PCallDevUtils.isSupportLGHFPClient(mContext, true)) {
            connectLGHFPAudio();
        } else if (P2PCallDevUtils.isSupportQCHFPClient(mContext, true)) {
            connectQCHFPAudio();
        }
    }

    /**
     * Requests audio only when getAudioState returns STATE_AUDIO_DISCONNECTED or 3. The LG
     * client's connectAudio takes no device argument.
     */
    public void connectLGHFPAudio() {
        if (mProfileService != null && mProfileService.getHfpClient() != null &&
                (mProfileService.getHfpClient().getAudioState(getDevice()) == BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED
                        || mProfileService.getHfpClient().getAudioState(getDevice()) == 3))
            mProfileService.getHfpClient().connectAudio();
    }

    /**
     * Same condition as the LG variant, but the BluetoothHeadsetClient call needs the peer device.
     */
    public void connectQCHFPAudio() {
        if (mProfileService != null && mProfileService.getQCHfpClient() != null &&
                (mProfileService.getQCHfpClient().getAudioState(getDevice()) == BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED
                        || mProfileService.getQCHfpClient().getAudioState(getDevice()) == 3))
            mProfileService.getQCHfpClient().connectAudio(getDevice());
    }

    public void disconnectAudio() {

        if (P2PCallDevUtils.isSupportLGHFPClient(mContext, true)) {
            disconnectLGHFPAudio();
        } else if (P2PCallDevUtils.isSupportQCHFPClient(mContext, true)) {
            disconnectQCHFPAudio();
        }
    }

    /**
     * Audio is torn down only while it is connected or connecting, so calling this when audio is
     * already down sends nothing.
     */
    public void disconnectLGHFPAudio() {

        if (mProfileService != null && mProfileService.getHfpClient() != null) {
            P2PCallUtils.logd(TAG, "mProfileService.getHfpClient().getAudioState(" + getDevice() + ")" + mProfileService.getHfpClient().getAudioState(getDevice()));

            if (mProfileService.getHfpClient().getAudioState(getDevice()) == BluetoothHeadsetClient.STATE_AUDIO_CONNECTED
                    || mProfileService.getHfpClient().getAudioState(getDevice()) == BluetoothHeadsetClient.STATE_AUDIO_CONNECTING) {
                mProfileService.getHfpClient().disconnectAudio();
            }
        }
    }

    public void disconnectQCHFPAudio() {

        if (mProfileService != null && mProfileService.getQCHfpClient() != null) {

            P2PCallUtils.logd(TAG, "mProfileService.getHfpClient().getAudioState(" + getDevice() + ")" + mProfileService.getQCHfpClient().getAudioState(getDevice()));

            if (mProfileService.getQCHfpClient().getAudioState(getDevice()) == BluetoothHeadsetClient.STATE_AUDIO_CONNECTED
                    || mProfileService.getQCHfpClient().getAudioState(getDevice()) == BluetoothHeadsetClient.STATE_AUDIO_CONNECTING) {

                mProfileService.getQCHfpClient().disconnectAudio(getDevice());
            }
        }
    }



    /**
     * Matches bonded devices against the peer address, ignoring case. An unmatched lookup leaves
     * mDevice null and repeats the scan on the next call. The result, null or not, is pushed to
     * the bound service on every call.
     */
    private BluetoothDevice getDevice() {
        if (mDevice == null) {
            String address = P2PCallDevUtils.getPeerAddress(mContext);

            Set<BluetoothDevice> listBondedDevice = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            P2PCallUtils.logd(TAG, "peer addr : " + address);
            if (listBondedDevice.size() > 0) {
                for (BluetoothDevice device : listBondedDevice) {
                    P2PCallUtils.logd(TAG, "bonded device : " + device.getAddress());
                    if (address != null
                            && address.equalsIgnoreCase(device.getAddress())) {
                        mDevice = device;
                    }
                    P2PCallUtils.logd(TAG, "BluetoothAdapter.getBondedDevices() -->> device is null");
                }
            }
        }

        if (mProfileService != null)
            mProfileService.setDevice(mDevice);

        return mDevice;

    }
}
