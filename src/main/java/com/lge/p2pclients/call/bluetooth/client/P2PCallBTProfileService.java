/*
 * A bound Android service that holds one hands-free client profile proxy and uses it to connect or
 * disconnect the paired peer. The proxy is either the LG one or the platform
 * BluetoothHeadsetClient, chosen in onCreate by device support checks. onCreate registers for ACL
 * disconnects and requests the proxy, and the matching listener stores it and notifies
 * TabletSideAction. The target device comes from setDevice, or getDevice finds it among bonded
 * devices by the stored peer address. Unbinding closes the proxy, and both unbinding and ACL
 * disconnects go through checkAndStop, which decides whether to stopSelf.
 */
package com.lge.p2pclients.call.bluetooth.client;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.lge.bluetooth.hfpclient.LGBluetoothHandsfreeClient;
import com.lge.p2pclients.call.action.TabletSideAction;
import com.lge.p2pclients.call.utils.P2PCallDevUtils;
import com.lge.p2pclients.call.utils.P2PCallUtils;

import java.util.Set;

public class P2PCallBTProfileService extends Service {

    private static final String TAG = "P2PCallBTProfileService";

    /**
     * Profile id that the LG listener compares against in its callbacks; the platform listener
     * compares against BluetoothProfile.HEADSET_CLIENT instead.
     */
    private static final int HFP_CLIENT = 20;

    /**
     * Set in onBind and cleared in onUnbind; while it is true, checkAndStop refuses to stop on the
     * disconnect path.
     */
    private boolean mIsBound = false;

    private final IBinder mBinder = new LocalBinder();

    /**
     * Peer the proxies act on. It stays null until setDevice sets it or getDevice finds it among
     * bonded devices, and onDestroy clears it.
     */
    private BluetoothDevice mDevice = null;
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Non-null only between the LG listener's connect callback and either its disconnect callback
     * or close().
     */
    private LGBluetoothHandsfreeClient mHfpClient = null;

    /**
     * Platform counterpart of mHfpClient; onCreate requests at most one of the two proxies.
     */
    private BluetoothHeadsetClient mQCHfpClient = null;

    /**
     * Guards unregisterReceiver in onDestroy so the receiver is unregistered at most once.
     */
    private boolean mIsRegisterReceiver = false;

    /**
     * In-process binder: a bound caller uses getService to reach this instance and then calls
     * setDevice, connect or disconnect on it directly.
     */
    public class LocalBinder extends Binder {
        P2PCallBTProfileService getService() {
            return P2PCallBTProfileService.this;
        }
    }

    /**
     * Acts only on ACL disconnects of the current peer, which getDevice may first look up from
     * bonded devices. It passes unbind=false, so connection states are not checked and the service
     * stops unless it is still bound.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice dev;
            String action = intent.getAction();

            P2PCallUtils.logd(TAG, "received " + action);

            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                dev = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (dev.equals(getDevice())) {
                    checkAndStop(false, true);
                }
            }
        }
    };

    // proxy listeners
    private final ServiceListener mHfpServiceListener = new ServiceListener() {
        // Stores the LG proxy and tells TabletSideAction that a client is available; the cast
        // assumes the proxy delivered for this profile id is of the LG type.
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            P2PCallUtils.logd(TAG, "[onServiceConnected] profile : " + profile + " proxy : "
                    + proxy);
            if (profile == HFP_CLIENT) {
                P2PCallUtils.logd(TAG, "hfp client : service connected");
                mHfpClient = (LGBluetoothHandsfreeClient) proxy;
                TabletSideAction.getInstance().setHfpClient();
                if (mHfpClient == null) {
                }
            }
        }

        // When the proxy is lost, the app's P2PCallService is stopped through a package-scoped
        // intent. The reference is then cleared so close, connect and checkAndStop skip it.
        public void onServiceDisconnected(int profile) {
            P2PCallUtils.logd(TAG, "[onServiceConnected] profile : " + profile);
            if (profile == HFP_CLIENT) {
                P2PCallUtils.logd(TAG, "hfp client : service disconnected");
                stopService(new Intent("com.lge.p2pclients.call.P2PCallService")
                        .setPackage(getApplicationContext().getPackageName()));
                mHfpClient = null;
            }
        }
    };

    private final ServiceListener mHfpQCServiceListener = new ServiceListener() {
        // Same flow as the LG listener, but for the platform headset-client proxy.
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            P2PCallUtils.logd(TAG, "[onServiceConnected] profile : " + profile + " proxy : "
                    + proxy);
            if (profile == BluetoothProfile.HEADSET_CLIENT) {
                P2PCallUtils.logd(TAG, "hfp client : service connected");
                mQCHfpClient = (BluetoothHeadsetClient) proxy;
                TabletSideAction.getInstance().setHfpClient();
            }
        }

        public void onServiceDisconnected(int profile) {
            P2PCallUtils.logd(TAG, "[onServiceConnected] profile : " + profile);
            if (profile == BluetoothProfile.HEADSET_CLIENT) {
                P2PCallUtils.logd(TAG, "hfp client : service disconnected");
                stopService(new Intent("com.lge.p2pclients.call.P2PCallService")
                        .setPackage(getApplicationContext().getPackageName()));
                mQCHfpClient = null;
            }
        }
    };

    @Override
    public void onCreate() {
        P2PCallUtils.logd(TAG, "onCreate");

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        this.registerReceiver(mReceiver, filter);
        mIsRegisterReceiver = true;

        // The LG client wins when both are supported. If neither is supported, no proxy is
        // requested, so connect and disconnect end up doing nothing beyond logging.
        if (P2PCallDevUtils.isSupportLGHFPClient(getApplicationContext(), true) == true) {
            LGBluetoothHandsfreeClient.getProfileProxy(this, mHfpServiceListener);
        } else if (P2PCallDevUtils.isSupportQCHFPClient(getApplicationContext(), true) == true) {
            mAdapter.getProfileProxy(getApplicationContext(), mHfpQCServiceListener,
                    BluetoothProfile.HEADSET_CLIENT);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        P2PCallUtils.logd(TAG, "onBind");
        mIsBound = true;
        return mBinder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        P2PCallUtils.logd(TAG, "onUnbind");
        mIsBound = false;
        close();
        checkAndStop(true, true);
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        P2PCallUtils.logd(TAG, "onStartCommand intent=" + intent + " flags="
                + Integer.toHexString(flags) + " startId=" + startId);
        // START_STICKY lets the system recreate the service after it is killed; the intent itself
        // is only logged.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        P2PCallUtils.logd(TAG, "onDestroy");
        close();
        if (mIsRegisterReceiver) {
            unregisterReceiver(mReceiver);
            mIsRegisterReceiver = false;
        }
        mDevice = null;
    }

    /**
     * For each proxy that is present, disconnects the peer if its state is not disconnected and
     * then releases the proxy. getDevice may run the bonded-device lookup here. A new proxy is
     * only requested again in onCreate.
     */
    public void close() {
        if (mHfpClient != null) {
            P2PCallUtils.logd(TAG, "close proxy");
            LGBluetoothHandsfreeClient hfpclient = mHfpClient;
            if (hfpclient.getConnectionState(getDevice()) != BluetoothHeadsetClient.STATE_DISCONNECTED) {
                hfpclient.disconnect(getDevice());
            }

            LGBluetoothHandsfreeClient.closeProfileProxy(mHfpClient);
            mHfpClient = null;
        }
        if (mQCHfpClient != null) {
            P2PCallUtils.logd(TAG, "close QCproxy");
            if (mQCHfpClient.getConnectionState(getDevice()) != BluetoothHeadsetClient.STATE_DISCONNECTED) {
                mQCHfpClient.disconnect(getDevice());
            }
            mAdapter.closeProfileProxy(BluetoothProfile.HEADSET_CLIENT,mQCHfpClient);
            mQCHfpClient = null;
        }
    }

    /**
     * Passing the device that is already current does nothing. Otherwise the old device is dropped
     * on whichever proxy exists, the new one is stored, and a connect is attempted. After
     * setDevice(null), connect's getDevice call falls back to the bonded-device lookup.
     */
    public void setDevice(BluetoothDevice device) {
        if ((mDevice == null) || (!mDevice.equals(device))) {
            if (mHfpClient != null)
                mHfpClient.disconnect(mDevice);
            if (mQCHfpClient != null)
                mQCHfpClient.disconnect(mDevice);

            mDevice = device;

            if (mDevice != null) {
                P2PCallUtils.logd(TAG,
                        "Current device: address=" + mDevice.getAddress() + " name="
                                + mDevice.getName());
            } else {
                P2PCallUtils.logd(TAG, "Current device: none");
            }

            connect();
        }
    }

    /**
     * With unbind set, the service keeps running while either proxy still reports the peer as not
     * disconnected. With disconnect set, it keeps running while still bound. Example: the
     * receiver's (false, true) call while bound logs and returns; after unbinding it reaches
     * stopSelf.
     */
    private void checkAndStop(boolean unbind, boolean disconnect) {
        boolean canStop = true;

        P2PCallUtils.logd(TAG, "checkAndStop(): unbind=" + unbind + " disconnect=" + disconnect);

        if (unbind) {
            if (mHfpClient != null
                    && mHfpClient.getConnectionState(getDevice()) != BluetoothProfile.STATE_DISCONNECTED) {
                canStop = false;
            }
            if (mQCHfpClient != null
                    && mQCHfpClient.getConnectionState(getDevice()) != BluetoothProfile.STATE_DISCONNECTED) {
                canStop = false;
            }

            if (canStop == false) {
                P2PCallUtils.logd(TAG, "clients are still connected, won't stop");
            }
        }

        if (disconnect && mIsBound) {
            canStop = false;
            P2PCallUtils.logd(TAG, "service is still bound, won't stop");
        }

        if (canStop) {
            stopSelf();
        }
    }

    /**
     * Null before the proxy callback arrives and after close or a proxy disconnect, so callers
     * must check.
     */
    public LGBluetoothHandsfreeClient getHfpClient() {
        return mHfpClient;
    }

    public BluetoothHeadsetClient getQCHfpClient() {
        return mQCHfpClient;
    }

    /**
     * Connects only if every gate passes: a known device, an up P2P link, QPair 2.0 support, a
     * device address equal to the stored peer address, and call notifications enabled. The proxy
     * is then picked in the same LG-first order as onCreate.
     */
    public void connect() {
        if (getDevice() == null) {
            P2PCallUtils.logd(TAG, "mDevice is null");
            return;
        }

        if (P2PCallDevUtils.getIsP2PConnectionState() == false) {
            P2PCallUtils.logd(TAG, "p2p connection is false");
            return;
        }

        P2PCallUtils.logd(TAG, "p2p state : " + P2PCallUtils.getP2PCallConnectionState());
        if (P2PCallUtils.isSupportQPair20(getApplicationContext(), true) == true) {
            // mDevice is non-null here because getDevice returned it without null just above.
            if (mDevice.getAddress().equals(
                    P2PCallDevUtils.getPeerAddress(getApplicationContext()))) {
                if (P2PCallDevUtils.queryCallNotificationEnable(
                        P2PCallBTProfileService.this, true) == true) {
                    if (P2PCallDevUtils.isSupportLGHFPClient(getApplicationContext(), true) == true)
                        connectLGHFP();
                    else if (P2PCallDevUtils.isSupportQCHFPClient(getApplicationContext(), true) == true)
                        connectQCHFP();
                }
            } else {
                P2PCallUtils.logd(TAG, "device is null or different address");
                if (mDevice != null)
                    P2PCallUtils.logd(TAG,
                            "device : " + mDevice.getAddress()
                                    + " remote : " + P2PCallDevUtils.getPeerAddress(
                                            getApplicationContext()));
            }

        } else {
            P2PCallUtils.logd(TAG, "QPair20 not support");
        }
    }

    /**
     * Returns early if the proxy callback has not arrived yet, so a connect request sent before
     * then needs a later call to take effect. It skips the connected and connecting states so a
     * repeat call does not restart a link in progress.
     */
    private void connectLGHFP() {
        if (mHfpClient == null) {
            P2PCallUtils.logd(TAG, "mHfpClient is null");
            return;
        }

        P2PCallUtils.logd(TAG, "connect state : " + mHfpClient.getConnectionState(mDevice));
        if (mHfpClient.getConnectionState(mDevice) != BluetoothHeadsetClient.STATE_CONNECTED &&
                mHfpClient.getConnectionState(mDevice) != BluetoothHeadsetClient.STATE_CONNECTING) {
            LGBluetoothHandsfreeClient hfpclient = mHfpClient;
            hfpclient.connect(mDevice);
        }
    }

    /**
     * Same logic as connectLGHFP, applied to the platform proxy.
     */
    private void connectQCHFP() {
        if (mQCHfpClient == null) {
            P2PCallUtils.logd(TAG, "mHfpClient is null");
            return;
        }

        P2PCallUtils.logd(TAG, "connect state : " + mQCHfpClient.getConnectionState(mDevice));
        if (mQCHfpClient.getConnectionState(mDevice) != BluetoothHeadsetClient.STATE_CONNECTED &&
                mQCHfpClient.getConnectionState(mDevice) != BluetoothHeadsetClient.STATE_CONNECTING) {
            BluetoothHeadsetClient hfpclient = mQCHfpClient;
            hfpclient.connect(mDevice);
        }
    }


    /**
     * Chooses the proxy with the same support checks as onCreate, so it acts on the proxy that
     * onCreate requested.
     */
    public void disconnect() {
        if (getDevice() == null) {
            P2PCallUtils.logd(TAG, "mDevice is null");
            return;
        }
        if (P2PCallDevUtils.isSupportLGHFPClient(getApplicationContext(), true) == true)
            disconnectLGHFP();
        else if (P2PCallDevUtils.isSupportQCHFPClient(getApplicationContext(), true) == true)
            disconnectQCHFP();
    }
    /**
     * Acts only in the connected state; a link that is still connecting is left alone.
     */
    private void disconnectLGHFP() {
        P2PCallUtils.logd(TAG, "disconnect");

        if (mHfpClient == null) {
            P2PCallUtils.logd(TAG, "mHfpClient is null");
            return;
        }

        LGBluetoothHandsfreeClient hfpclient = mHfpClient;
        if (hfpclient.getConnectionState(mDevice) == LGBluetoothHandsfreeClient.STATE_CONNECTED) {
            hfpclient.disconnect(mDevice);
        }
    }

    private void disconnectQCHFP() {
        P2PCallUtils.logd(TAG, "disconnect");

        if (mQCHfpClient == null) {
            P2PCallUtils.logd(TAG, "mQCHfpClient is null");
            return;
        }

        BluetoothHeadsetClient hfpclient = mQCHfpClient;
        if (hfpclient.getConnectionState(mDevice) == LGBluetoothHandsfreeClient.STATE_CONNECTED) {
            hfpclient.disconnect(mDevice);
        }
    }

    /**
     * Lazy lookup: the bonded devices are scanned for an address equal to the stored peer address,
     * ignoring case, and the last match is kept. With no peer address or no match it returns null,
     * and the next call searches again.
     */
    private BluetoothDevice getDevice() {
        if (mDevice == null) {
            String addr = P2PCallDevUtils.getPeerAddress(getBaseContext());
            Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

            P2PCallUtils.logd(TAG, "peer addr : " + addr);

            if (devices.size() > 0) {
                for (BluetoothDevice device : devices) {
                    P2PCallUtils.logd(TAG, "bonded device : " + device.getAddress());
                    if ((addr != null) && (addr.equalsIgnoreCase(device.getAddress())))
                        mDevice = device;
                    if (device == null) {
                        P2PCallUtils.logd(TAG,
                                "BluetoothAdapter.getBondedDevices() -->> device is null");
                    }
                }
            }
        }
        return mDevice;
    }
}
