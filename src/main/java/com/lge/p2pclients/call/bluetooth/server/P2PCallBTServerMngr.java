package com.lge.p2pclients.call.bluetooth.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.lge.p2pclients.call.bluetooth.P2PCallBTManager;
import com.lge.p2pclients.call.utils.P2PCallDevUtils;
import com.lge.p2pclients.call.utils.P2PCallUtils;

/**
 * Phone side of the hands-free link: the phone is the audio gateway, and the tablet connects to it
 * as a hands-free client. This keeps a headset proxy so the link to the peer can be dropped.
 */
public class P2PCallBTServerMngr extends P2PCallBTManager {

    private static final String TAG = "P2PCallBTServerMngr";

    private static P2PCallBTServerMngr sInstance = null;

    private final Context mContext;
    private BluetoothHeadset mBluetoothHeadset;

    private final BluetoothProfile.ServiceListener mListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };

    public static synchronized P2PCallBTServerMngr getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new P2PCallBTServerMngr(context);
        }
        return sInstance;
    }

    private P2PCallBTServerMngr(Context context) {
        mContext = context;
        connect();
    }

    /** Takes the headset proxy; the tablet itself opens the hands-free link. */
    @Override
    public void connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothHeadset == null && adapter != null) {
            adapter.getProfileProxy(mContext, mListener, BluetoothProfile.HEADSET);
        }
    }

    /** Drops the hands-free link to the peer, if it is up. */
    @Override
    public void disconnectBT() {
        String address = P2PCallDevUtils.getPeerAddress(mContext);
        P2PCallUtils.logd(TAG, "disconnectBT");
        if (mBluetoothHeadset == null || TextUtils.isEmpty(address)) {
            return;
        }
        BluetoothDevice peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        if (mBluetoothHeadset.getConnectionState(peer) == BluetoothProfile.STATE_CONNECTED) {
            mBluetoothHeadset.disconnect(peer);
        }
    }

    @Override
    public void unBindProfileService() {
        P2PCallUtils.logd(TAG, "unBindProfileService");
        disconnectBT();
        if (mBluetoothHeadset != null) {
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
        sInstance = null;
    }
}
