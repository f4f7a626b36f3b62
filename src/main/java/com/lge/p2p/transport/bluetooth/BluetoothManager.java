/*
 * Singleton that drives one Bluetooth peer link and records its state in the shared
 * ConnectionStatusManager. onSwitch(true) or start() initializes the transport, asks for the
 * adapter to be enabled, and then either listens (discoverable mode), connects to the stored peer
 * address, or starts a BLE scan when setup is incomplete. Callbacks from Bluetooth,
 * BluetoothReceiver and BLE move the status along, often through a main-looper Handler. Outgoing
 * messages go through sendData, which sends now, parks one message until a connection exists, or
 * posts MessageNotSent. Most entry points return early until initialize() has run, so a switch-on
 * must come first.
 */
package com.lge.p2p.transport.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.lge.p2p.device.DeviceMgr;
import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.module.Policies;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.transport.ConnectionStatus;
import com.lge.p2p.transport.ConnectionStatusManager;
import com.lge.p2p.transport.ble.BluetoothLE;
import com.lge.p2p.transport.ble.IBluetoothLE;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class BluetoothManager implements IBluetooth, Bluetooth.ICbBluetooth, BluetoothReceiver.ICbBluetoothReceiver, IBluetoothLE.IBluetooth {

    /**
     * Created by the first getInstance call and reused after that, so a context passed to later
     * calls is ignored.
     */
    private static BluetoothManager sManager;
    /**
     * Compared with mBluetooth.getBlueToothUuid(): when they are equal, btListen, relisten and
     * reconnect skip listen() and listenStop().
     */
    private static final UUID WMAN_UUID = UUID.fromString("00004C60-0000-1000-8000-00805F4B4448");
    private final Context mContext;

    private ConnectionStatusManager mStatusManager;
    private BluetoothReceiver mBTReceiver;
    private Bluetooth mBluetooth;
    /**
     * Holds at most one outgoing message waiting for a connection, and a second sendData while
     * waiting replaces it. connected() sends and clears it, connectionFailed() drops it, and
     * varinitialize() resets it.
     */
    private PeerMessage mSaveMessage = null;
    /**
     * True once discoverable(true) has renamed the adapter, so the rename happens only once per
     * discoverable phase.
     */
    private boolean mIsDiscoverable = false;
    private static final Object SWITCHING = new Object();
    private EventBus mEventBus;
    /**
     * True from on() until the end of off(). start() uses it to choose between cmStart and a full
     * switch-on, and onDisconnected only listens again while it is set.
     */
    private boolean mISetOn = false;
    /**
     * Backing flag for isInitialized(). It is set to true only as the last step of initialize().
     */
    private boolean mIsCMEnabled = false;
    /**
     * Set only through setDiscoverableMode. It makes cmStart listen instead of connect and gates
     * the adapter rename in btListen, setBondingState and setPreName.
     */
    private boolean mIsDiscoverableMode = false;
    private boolean mTurningOn = false;
    private boolean mTurningOff = false;
    public static final String DEVICENAME_TO_TABLET = "device_name_to_tablet";
    public static final String DEVICENAME_TO_PHONE = "device_name_to_phone";
    /**
     * Name given to the adapter while discoverable. A non-null value means discoverable(false)
     * still has to restore the original name.
     */
    private String mSetupDeviceName = null;

    private static final int HANDLER_CM_START = 0;
    private static final int HANDLER_CONNECTED = 1;
    private static final int HANDLER_RECONNECTED = 2;
    private static final int HANDLER_STOP_DISCOVERY = 3;
    private static final int HANDLER_FROM_TABLET_CONNECT = 4;
    private static final int HANDLER_FROM_PHONE_LISTEN = 5;

    /**
     * Runs on the main looper, so work posted from callback threads, such as connected(), happens
     * there in posting order. deinitialize() and off() drop every pending message, including
     * delayed ones.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logging.d("handleMessage : " + msg);
            switch (msg.what) {
                case HANDLER_CM_START:
                    cmStart();
                    break;
                case HANDLER_CONNECTED:
                    Bundle b = msg.getData();
                    // The address travels in the Bundle under "address", as put there by
                    // onConnected.
                    connected(b.getString("address"));
                    break;
                case HANDLER_RECONNECTED:
                    // sendBTData ignores a null message, so this does nothing when no message is
                    // pending.
                    sendBTData(mSaveMessage);
                    break;
                case HANDLER_STOP_DISCOVERY:
                    stopDiscovery();
                    break;
                case HANDLER_FROM_TABLET_CONNECT:
                    reconnect();
                    break;
                case HANDLER_FROM_PHONE_LISTEN:
                    relisten();
                    break;
                default:
                    Logging.e("ERROR: out of handler message type!!!");
            }

        }
    };

    /**
     * Only fetches the status manager and marks the manager uninitialized. The receiver, Bluetooth
     * instance and EventBus are attached later by initialize().
     */
    protected BluetoothManager(Context context) {
        Logging.d("BluetoothManager");
        mStatusManager =  ConnectionStatusManager.getInstance();
        mContext = context;
        setInitialized(false);
    }

    public static BluetoothManager getInstance(Context context) {
        Logging.d("getInstance <<< BluetoothManager");
        if (sManager == null) {
            sManager = new BluetoothManager(context);
        }
        return sManager;
    }

    private boolean isInitialized() {
        Logging.d("isInitialized >>> " + mIsCMEnabled);
        return mIsCMEnabled;
    }

    private void setInitialized(boolean set) {
        Logging.d("setInitialized : set - " + set);
        mIsCMEnabled = set;
    }

    /**
     * Runs once per on/off cycle. varinitialize() clears the initialized flag again, so
     * setInitialized(true) must stay last, after the transport exists. A repeat call is a no-op,
     * which keeps the receiver from being registered twice.
     */
    private void initialize() {
        Logging.d("initialize");
        if (isInitialized() == false) {
            mEventBus = EventBus.getDefault();
            mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_NONE);
            varinitialize();
            initializeBTTransport();
            setInitialized(true);
        }
    }

    private void varinitialize() {
        Logging.d("varinitialize");
        mSaveMessage = null;
        mIsCMEnabled = false;
        mIsDiscoverable = false;
    }

    /**
     * Status goes back to NONE before teardown, and queued Handler messages are removed so that a
     * delayed cmStart or discovery stop cannot run against a torn-down transport.
     */
    private void deinitialize() {
        Logging.d("deinitialize");
        if (isInitialized()) {
            mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_NONE);
            deinitializeBTTransport();
            mHandler.removeCallbacksAndMessages(null);
            varinitialize();
            setInitialized(false);
        }
    }

    private void initializeBTTransport() {
        Logging.d("initializeBTTransport");
        mBTReceiver = new BluetoothReceiver();
        mBTReceiver.setICbBluetoothReceiver(this);
        // Must be balanced by unregisterReceiver in deinitializeBTTransport. The isInitialized
        // guards keep registration and unregistration paired.
        mContext.registerReceiver(mBTReceiver, mBTReceiver.getIntentFilter());

        mBluetooth = Bluetooth.getInstance(mContext);
        mBluetooth.setICbBluetooth(this);
    }

    private void deinitializeBTTransport() {
        Logging.d("deinitializeBTTransport");
        mContext.unregisterReceiver(mBTReceiver);
        mBluetooth.disconnect();
        mBluetooth.stopBluetoothServer();
    }

    /**
     * Acts only when initialized. It skips when the status is DISCONNECTED or CONNECTED, or when
     * the address is null. Otherwise it marks CONNECTING before calling mBluetooth.connect. For
     * example, from LISTEN with a stored address the status becomes CONNECTING, and sendData will
     * then park messages.
     */
    public void connect(String address) {
        Logging.d("connect()");

        if (!isInitialized()) {
            Logging.e("connect() :: mStatusManager is null");
            return;
        }

        ConnectionStatus currentStatus = mStatusManager.getBluetoothStatus();
        Logging.d("connect() :: getBluetoothStatus() : " + currentStatus);

        if (currentStatus == ConnectionStatus.STATUS_DISCONNECTED) {
            Logging.d("don't call connect");
        } else if (currentStatus != ConnectionStatus.STATUS_CONNECTED && address != null) {
            mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_CONNECTING);
            mBluetooth.connect(address);
        } else {
            Logging.d("don't call connect");
        }
    }
    
    /**
     * Once setup is complete it connects to the saved peer. Before that no peer is known, so it
     * scans over BLE instead.
     */
    private void initConnect() {
        Logging.d("initConnect");
        if (Properties.isInitialSetupComplete(mContext)) {
            connect(getBtAddress());
        } else {
            callBleDiscovery();
        }
    }
    
    /**
     * Empties the DeviceMgr list before marking DISCOVERING, so the count later read by
     * updateDevice starts from zero for this scan.
     */
    public void callBleDiscovery() {
        Logging.d("start ble scan");
        IBluetoothLE ble = new BluetoothLE(mContext, this);
        DeviceMgr.getInstance(mContext).removeAll();
        mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_DISCOVERING);
        ble.startBleDiscovery();
    }
    
    /**
     * Acts only while DISCOVERING. It stops the BLE scan through a fresh BluetoothLE instance,
     * then calls stopDiscovery, which also stops classic discovery because the status is still
     * DISCOVERING.
     */
    public void stopBleDiscovery() {
        Logging.d("stopBleDiscovery");
        if (mStatusManager.getBluetoothStatus() == ConnectionStatus.STATUS_DISCOVERING) {
            BluetoothLE ble = new BluetoothLE(mContext, this);
            ble.stopBleDiscovery();
            stopDiscovery();
        } else {
            Logging.d("Ignore stopBleDiscovery");
        }
    }

    public void startDiscovery() {
        Logging.d("startDiscovery");
        mBluetooth.startDiscovery();
        mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_DISCOVERING);
        // Stops discovery after 10000 ms (10 s) unless updateDevice removes this message first.
        mHandler.sendEmptyMessageDelayed(HANDLER_STOP_DISCOVERY, 10000);
    }

    /**
     * Leaves the status unchanged. It is updateDevice that moves DISCOVERING to NONE.
     */
    public void stopDiscovery() {
        Logging.d("stopDiscovery");
        if (mStatusManager.getBluetoothStatus() == ConnectionStatus.STATUS_DISCOVERING) {
            mBluetooth.stopDiscovery();
        } else {
            Logging.d("Ignore stopDiscovery");
        }
    }

    private String getBtAddress() {
        Logging.d("getBtAddress");
        // updateDevice saves this key when exactly one device is found. The default is an empty
        // string when nothing has been saved.
        return Properties.fromLocal(mContext).getString("peer_bluetooth_address", "");
    }

    private boolean isBtEnabled() {
        Logging.d("isBtEnabled");
        return mBluetooth.isEnabled();
    }

    /**
     * Returns false and leaves the status alone if the adapter is already on. Otherwise it
     * requests enabling and marks ENABLING, which makes cmStart wait until onBTEnabled moves the
     * status to ENABLED.
     */
    private boolean btEnable() {
        Logging.d("btEnable");
        if (isBtEnabled()) {
            return false;
        }
        mBluetooth.setEnable(true);
        mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_ENABLING);
        return true;
    }

    /**
     * Discoverable mode is turned on before the init check, but discoverable() repeats that check
     * itself. The QPair gate applies only after setup: before setup it always listens, after setup
     * only when QPair is on.
     */
    private void btListen() {
        Logging.d("btListen");
        
        if (mIsDiscoverableMode) {
            discoverable(true);
        }

        if (!isInitialized()) {
            Logging.e("btListen() :: not initialized");
            return;
        }

        if (Properties.isInitialSetupComplete(mContext) && !Properties.isQPairOn(mContext)) {
            Logging.e("btListen() :: not setup or QPair is off");
            return;
        }

        Logging.d("btListen() :: Listen Started");
        // Listen Start
        mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_LISTEN);
        if (!WMAN_UUID.equals(mBluetooth.getBlueToothUuid()))
            mBluetooth.listen();
    }

    /**
     * Does no status check; callers decide whether a connection exists first.
     */
    public void sendBTData(PeerMessage message) {
        if (!isInitialized()) {
            Logging.e("sendBTData() :: not initialized");
            return;
        }
        if (message == null) {
            Logging.e("sendBTData() :: message is null ");
            return;
        }

        mBluetooth.send(message);
    }

    // =============================================================================================
    // Callback methods
    // =============================================================================================
    @Override
    public void onBTEnabled(boolean isOn) {
        // Only the ENABLING to ENABLED step happens here. An off report changes nothing.
        if (!isInitialized()) {
            return;
        }
        
        if (isOn && mStatusManager.getBluetoothStatus() == ConnectionStatus.STATUS_ENABLING) {
            mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_ENABLED);
        }
    }

    @Override
    public void updateDevice() {
        // Acts only while DISCOVERING. It resets the status to NONE first so connect() can move it
        // to CONNECTING. When the scan found nothing, it calls getBondedDevices and reads the
        // count again. Then 0 devices posts ConnectionFailed; 1 device connects and saves that
        // address as the peer; 2 or more posts PeerCandidateList so the choice is made elsewhere.
        Logging.d("updateDevice");
        
        if (!isInitialized()) {
            return;
        }
        if (mStatusManager.getBluetoothStatus() != ConnectionStatus.STATUS_DISCOVERING) {
            return;
        }

        mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_NONE);
        DeviceMgr dm = DeviceMgr.getInstance(mContext);

        int count = dm.getCount();
        Logging.d("searched device count : " + count);
        if (count == 0) {
            mBluetooth.getBondedDevices();
            count = dm.getCount();
            Logging.d("updateDevice from bonded Devices and update count : " + count);
        }

        // The pending 10 s stop-discovery message is dropped, because discovery has ended here.
        mHandler.removeMessages(HANDLER_STOP_DISCOVERY);
        if (count == 0) {
            mEventBus.post(new BluetoothEvent.ConnectionFailed());
        } else if (count == 1) {
            String address = dm.get(0).getAddress();
            connect(address);
            Properties.fromLocal(mContext).edit().putString("peer_bluetooth_address", address).apply();
        } else if (count >= 2) {
            mEventBus.post(new BluetoothEvent.PeerCandidateList(dm.getDeviceList()));
        }
        return;
    }

    @Override
    public void setBondingState(int bondState) // 10 : BluetoothDevice.BOND_NONE
    {
        Logging.d("setBondingState : " + bondState);

        if (!isInitialized()) {
            return;
        }
        // When bonding is removed in discoverable mode, setPreName restores the adapter name and
        // leaves discoverable mode.
        if (bondState == 10 && mIsDiscoverableMode) {
            setPreName();
        }
    }

    /**
     * Socket connect success
     */
    @Override
    public void onConnected(String address) {
        // Forwards the address to the main looper through HANDLER_CONNECTED, so connected() runs
        // there rather than on the callback thread.
        Logging.d("onConnected");
        if (!isInitialized()) {
            return;
        }

        Bundle b = new Bundle();
        b.putString("address", address);
        Message msg = Message.obtain();
        msg.what = HANDLER_CONNECTED;
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * A duplicate success while already CONNECTED is ignored, and a null address is treated as a
     * failure. The status is set to CONNECTED before the parked message is flushed, and the
     * message is cleared after sending so it goes out once.
     */
    private void connected(String address) {
        Logging.d("connected");
        if (mStatusManager.getBluetoothStatus() == ConnectionStatus.STATUS_CONNECTED) {
            return;
        }

        if (address == null) {
            connectionFailed();
            return;
        }

        setPreName();
        mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_CONNECTED);

        if (mSaveMessage != null) {
            Logging.d("BT_STATUS_CONNECTED with saveMessage");
            sendBTData(mSaveMessage);
            mSaveMessage = null;
        }
    }

    /**
     * Clears the status to NONE and drops any parked message without reporting it. btListen then
     * moves the status to LISTEN when setup and QPair allow it.
     */
    private void connectionFailed() {
        Logging.d("connectionFailed() :: connect fail -> do polling or listen");

        if (!isInitialized()) {
            Logging.e("connectionFailed() :: not initialized");
            return;
        }

        mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_NONE);
        if (mSaveMessage != null) {
            mSaveMessage = null;
        }
        btListen();

        return;
    }

    @Override
    public void onDisconnected() {
        Logging.d("onDisconnected()");
        if (!isInitialized()) {
            Logging.e("onDisconnected() :: not isInitialized");
            return;
        }

        mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_DISCONNECTED);
        // send Disconnect Msg
        mEventBus.post(new BluetoothEvent.Disconnected(mContext));
        if (Properties.isQPairOn(mContext) && mISetOn) {
            SystemClock.sleep(1000);
            btListen();
        } else
            Logging.e("Properties.isQPairOn() is off or iSetOn is false");
    }

    // =============================================================================================
    // Override methods
    // =============================================================================================
    @Override
    public void start() {
        // When already switched on it only reruns cmStart; otherwise it goes through the full
        // onSwitch(true) path.
        Logging.d("start");
        if (mISetOn)
            cmStart();
        else
            onSwitch(true);
    }

    /**
     * While the adapter is still ENABLING it retries itself every 500 ms through the Handler.
     * After that it listens or connects, sleeps 1000 ms, and posts TurnedOn. The null check covers
     * a manager that has never been initialized, since mEventBus is assigned only in initialize().
     */
    private void cmStart() {
        Logging.d("cmStart");

        if (mStatusManager.getBluetoothStatus() == ConnectionStatus.STATUS_ENABLING) {
            mHandler.sendEmptyMessageDelayed(HANDLER_CM_START, 500);
        } else {
            if (mIsDiscoverableMode) {
                btListen();
            } else {
                initConnect();
            }
            SystemClock.sleep(1000);
            if (mEventBus != null) {
                mEventBus.post(new BluetoothEvent.TurnedOn());
            }
        }
    }

    @Override
    public synchronized void onSwitch(boolean on) {
        Logging.d("onSwitch() : on - " + on);

        if (mTurningOn && on || mTurningOff && !on) {
            Logging.e("TurningOn or TurningOff>> skip >> return :: on = " + on);
            return;
        }

        if (on) {
            on();
            mTurningOn = true;
        } else {
            off();
            mTurningOff = true;
        }
        mTurningOn = false;
        mTurningOff = false;
    }

    /**
     * Order matters here: initialize() must create mBluetooth before btEnable uses it, and
     * btEnable's ENABLING status makes cmStart defer through the Handler until the adapter reports
     * it is on. When already on, it only posts TurnedOn.
     */
    private void on() {
        Logging.d("on");
        if (mISetOn) {
            mEventBus.post(new BluetoothEvent.TurnedOn());
        } else {
            mISetOn = true;

            Logging.d("on call");
            initialize();
            btEnable();
            cmStart();
        }
    }

    /**
     * Acts only when the requested state differs from mIsDiscoverable. Turning on asks
     * SetupDeviceNamePolicy for a setup name based on the current name and applies it. Turning off
     * restores the original name derived from that setup name and ends discoverability, but only
     * if a setup name was recorded.
     */
    private void discoverable(boolean on) {
        Logging.d("discoverable : on - " + on);
        if (!isInitialized()) {
            return;
        }

        Logging.d("mIsDiscoverable : " + mIsDiscoverable);
        if (mIsDiscoverable != on) {
            if (on) {
                if (mIsDiscoverable == false) {
                    mSetupDeviceName = Policies.getAnyPolicy(mContext, SetupDeviceNamePolicy.class).getSetupDeviceName(mBluetooth.getName());
                    mBluetooth.setName(mSetupDeviceName);
                }
                mIsDiscoverable = true;
                mBluetooth.discoverable(true);
            } else {
                mIsDiscoverable = false;
                if (mSetupDeviceName != null) {
                    mBluetooth.setName(Policies.getAnyPolicy(mContext, SetupDeviceNamePolicy.class).getOriginalDeviceName(mSetupDeviceName));
                    mBluetooth.discoverable(false);
                    mSetupDeviceName = null;
                }
            }
        }
    }

    /**
     * setPreName must run before deinitialize(), because it returns early once the manager is
     * uninitialized. The 500 ms sleep separates stopping the link from teardown. mISetOn is
     * cleared last so start() afterwards does a full switch-on.
     */
    private void off() {
        Logging.d("off() call");
        if (!isInitialized()) {
            Logging.d("off(): notInitialized ");
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        mBluetooth.disconnect();
        mBluetooth.listenStop();
        SystemClock.sleep(500);
        setPreName();
        deinitialize();
        mISetOn = false;
        Logging.d("off() call finished");
    }

    @Override
    public void sendData(PeerMessage message) {
        Logging.d("sendData(" + message + ")");

        if (!isInitialized()) {
            Logging.e("sendData: try to send: initialization error :");
            EventBus.getDefault().post(new BluetoothEvent.MessageNotSent(message, new Exception("Connection is not established")));
            return;
        }
        
        ConnectionStatus status = mStatusManager.getBluetoothStatus();
        
        if (status == ConnectionStatus.STATUS_CONNECTING) {
            Logging.d(message + " should wait for bluetooth connection.");
            mSaveMessage = message;
        } else if (status == ConnectionStatus.STATUS_DISCONNECTED) {
            EventBus.getDefault().post(new BluetoothEvent.MessageNotSent(message, new Exception("Connection is not established")));
            return;
        } else if (status == ConnectionStatus.STATUS_CONNECTED) {
            sendBTData(message);
        } else if (status == ConnectionStatus.STATUS_LISTEN) {
            Logging.d(message + " should wait for bluetooth connection.");
            mSaveMessage = message;
            reconnect();
        }  else {
            Logging.e("sendData: try to send: status error :" + mStatusManager.getBluetoothStatus());
            EventBus.getDefault().post(new BluetoothEvent.MessageNotSent(message, new Exception("Connection is not established")));
        }
    }

    private String getDeviceName() {
        Logging.d("getDeviceName");
        return mBluetooth.getName();
    }

    @Override
    public synchronized void reconnect() {
        Logging.d("reconnect() :: by polling, resume and screen");

        if (!isInitialized()) {
            Logging.e("reconnect() :: not initialized!!!");
            return;
        }

        ConnectionStatus currentStatus = mStatusManager.getBluetoothStatus();

        Logging.d("reconnect() :: getBluetoothStatus() : " + currentStatus);
        if (currentStatus != ConnectionStatus.STATUS_CONNECTED && currentStatus != ConnectionStatus.STATUS_CONNECTING) {
            if (currentStatus == ConnectionStatus.STATUS_DISCONNECTED) {
                mEventBus.post(new BluetoothEvent.ConnectionFailed());
                return;
            }

            if (currentStatus == ConnectionStatus.STATUS_LISTEN) {
                // Listen Stop
                mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_NONE);
                if (!WMAN_UUID.equals(mBluetooth.getBlueToothUuid()))
                    mBluetooth.listenStop();
                SystemClock.sleep(1500);
            }

            if (Properties.isQPairOn(mContext)) {

                if (checkBondedDevices()) {
                    // Summary : Socket open
                    Logging.d("reconnect() :: call connect(address)");
                    connect(getBtAddress());
                } else {
                    EventBus.getDefault().post(new BluetoothEvent.PairBroken());
                    EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser(false, false));
                }
            } else {
                Logging.e("reconnect() :: Properties.isQPairOn is off");
            }
        }
    }

    /**
     * The same start-listen step as btListen, but it requires QPair on regardless of setup and
     * does not touch discoverable mode. A live or pending connection is left alone.
     */
    public synchronized void relisten() {
        Logging.d("relisten");
        if (!isInitialized() || !Properties.isQPairOn(mContext)) {
            Logging.e("relisten() :: not initialized or QPair is off");
            return;
        }

        ConnectionStatus currentStatus = mStatusManager.getBluetoothStatus();

        Logging.e("relisten() :: currentStatus : " + currentStatus);
        if (currentStatus == ConnectionStatus.STATUS_CONNECTED || currentStatus == ConnectionStatus.STATUS_CONNECTING) {
            return;
        }

        Logging.d("relisten() :: Listen Started");
        // Listen Start
        mStatusManager.setBluetoothStatus(ConnectionStatus.STATUS_LISTEN);
        if (!WMAN_UUID.equals(mBluetooth.getBlueToothUuid()))
            mBluetooth.listen();
    }

    /**
     * True only when the saved peer address matches one of the adapter's bonded devices.
     */
    public boolean checkBondedDevices() {
        Logging.d("checkBondedDevices");
        return mBluetooth.isSameBTAddressWithBondedDevices(getBtAddress());
    }

    @Override
    public void setPreName() {
        Logging.d("setPreName");
        if (isInitialized() == false)
            return;

        if ((mIsDiscoverableMode)) {
            discoverable(false);
        }
    }

    @Override
    public boolean isConnected() {
        boolean ret = false;
        
        if (isInitialized() && Properties.isInitialSetupComplete(mContext)) {
            ret = (mStatusManager.getBluetoothStatus() == ConnectionStatus.STATUS_CONNECTED);
            Logging.d("isConnected : " + ret);
        }
        return ret;
    }

    @Override
    public void aclConnected() {
        Logging.d("aclConnected");
        if (Properties.isInitialSetupComplete(mContext)) {
            mHandler.sendEmptyMessage(HANDLER_FROM_PHONE_LISTEN);
            mHandler.sendEmptyMessageDelayed(HANDLER_FROM_TABLET_CONNECT,
                    (int) (Math.random() * 1000.0) + 100);
        }
    }

    @Override
    public void setDiscoverableMode(boolean isDiscoverableMode) {
        mIsDiscoverableMode = isDiscoverableMode;
        if (!isDiscoverableMode) {
            Logging.i("Off discoverable mode by setupPhase ***");
            discoverable(false);
        }
    }
}
