/*
 * Bluetooth bearer that runs a state machine of CommandedConnection states on its own
 * LooperEventBus. Public calls post Command objects, and the current state, registered on that
 * bus, handles them. A state moves on by posting its successor; onEvent(CommandedConnection)
 * installs it through setCurrentImpl and then posts Command.On to it. forceOn enables the adapter
 * and uses the main-looper handler to retry until the adapter is on, then calls on(). The nested
 * LifeCycle builds the HandlerThread, bus and instance on ApplicationCreated, and on
 * ApplicationTerminated calls off() and quits the thread.
 */
package com.lge.p2p.connection.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lge.p2p.connection.Command;
import com.lge.p2p.connection.CommandedConnection;
import com.lge.p2p.connection.IConnectionBearer;
import com.lge.p2p.connection.IReconnect;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.ApplicationTerminated;
import com.lge.p2p.module.IModule;
import com.lge.p2p.module.Modules;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.transport.bluetooth.BluetoothManager;
import com.lge.p2p.transport.bluetooth.IBluetooth;
import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.LooperEventBus;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

public class BluetoothConnection implements IConnectionBearer {
    private static final String T = BluetoothConnection.class.getSimpleName();
    private final Context mContext;
    private final LooperEventBus mEventBus;
    private final AdapterState mAdapterState;
    /**
     * Exactly one state is registered on mEventBus at a time; setCurrentImpl swaps it.
     */
    private volatile CommandedConnection mCurrentImpl;

    private IBluetooth mBluetoothManager;

    private BluetoothConnection(Context context, LooperEventBus eventBus) {
        mContext = context;
        mEventBus = eventBus;
        mAdapterState = new AdapterState(context);
        mBluetoothManager = BluetoothManager.getInstance(mContext);

        // Starts in the off state, so commands sent before on() reach OffConnection.
        setCurrentImpl(getOffImpl());
    }

    static CommandedConnection getOffImpl() {
        return new OffConnection();
    }

    /**
     * Picks the state for switching on: keep an existing ConnectedConnection, start a fresh
     * HandshakingConnection when the adapter is on, or use UnavailableConnection when it is off.
     */
    static CommandedConnection getOnImpl(CommandedConnection currImpl, boolean onOff, Context context) {
        CommandedConnection connection;
        if (onOff && currImpl instanceof ConnectedConnection) {
            connection = currImpl;
        } else if (onOff) {
            connection = new HandshakingConnection(BluetoothManager.getInstance(context), context);
        } else {
            connection = new UnavailableConnection();
        }
        return connection;
    }

    @Override
    public void startSetup(boolean leading) {
        // Only the leading side becomes discoverable; both sides then enable Bluetooth.
        if (leading) {
            mBluetoothManager.setDiscoverableMode(true);
        }
        forceOn();
    }

    @Override
    public void cancelSetup(boolean leading) {
        // The leading side ends discoverability; the other side stops its BLE discovery.
        if (leading) {
            mBluetoothManager.setDiscoverableMode(false);
        }else{
            mBluetoothManager.stopBleDiscovery();
        }
    }

    @Override
    public void reconnect() {
        Logging.d("reconnect");
        mBluetoothManager.reconnect();
    }

    /**
     * Counts forceOn's own attempt. From 0, forceOn makes attempt 1 and checks after 0.5 s;
     * retries 2 and 3 each check 1.5 s later. If the adapter is still off at the 3.5 s check, a
     * Command.Stop is posted.
     */
    private final int MAX_TRY_BT_ON_COUNT = 3;

    private int mTryCount = 0;
    // Waits for the adapter to come up, retrying enable() a few times before giving up.
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Logging.d("handleMessage : " + msg);
            switch (msg.what) {
                case HANDLER_BT_ON:
                    if (mAdapterState.isBluetoothOn()) {
                        boolean isNotPaired = !Properties.isInitialSetupComplete(mContext);
                        if (isNotPaired) {
                            mBluetoothManager.start();
                        }

                        on();
                        mTryCount = 0;
                        return;
                    } else if (mTryCount < MAX_TRY_BT_ON_COUNT) {
                        mTryCount++;
                        mAdapterState.setBluetoothOn();
                        mHandler.sendEmptyMessageDelayed(HANDLER_BT_ON, 1500);
                        return;
                    }
                    mTryCount = 0;
                    // Giving up: the current state handles the Stop.
                    mEventBus.post(new Command.Stop());
                    break;
            }
        }
    };

    private static final int HANDLER_BT_ON = 0;

    @Override
    public synchronized void forceOn() {
        mAdapterState.setBluetoothOn();
        mTryCount++;
        mHandler.sendEmptyMessageDelayed(HANDLER_BT_ON, 500);
    }

    @Override
    public synchronized void on() {
        // A changed state is started with Command.On. If nothing changed, TurnedOn and
        // Command.Connect are posted instead. For example, while handshaking, the new
        // HandshakingConnection equals the current one by class, so it is not swapped.
        boolean implChanged = setCurrentImpl(getOnImpl(mCurrentImpl, mAdapterState.isBluetoothOn(), mContext));
        if (implChanged) {
            mEventBus.post(new Command.On());
        } else {
            mEventBus.post(new ConnectionEvent.TurnedOn());

            mEventBus.post(new Command.Connect());
        }

        // Registering also reposts the current availability, but only the first time.
        mAdapterState.register(mContext);
    }

    @Override
    public synchronized void off() {
        mEventBus.post(new Command.Stop());
        mAdapterState.unregister(mContext);
    }

    @Override
    public void connect() {
        mEventBus.post(new Command.Connect());
    }

    @Override
    public synchronized void send(PeerMessage message) {
        mEventBus.post(new Command.SendData(message));
    }

    /**
     * Receives a successor posted by a state's changeImpl; a successor of the same class is
     * ignored, so it gets no second Command.On.
     */
    public synchronized void onEvent(CommandedConnection event) {
        boolean implChanged = setCurrentImpl(event);
        if (implChanged) {
            mEventBus.post(new Command.On());
        }
    }

    private synchronized boolean setCurrentImpl(CommandedConnection connectionImpl) {
        boolean result;

        if (connectionImpl != null && !connectionImpl.equals(mCurrentImpl)) {
            if (mCurrentImpl != null) {
                Logging.d("old status is cleared: " + mCurrentImpl);
                // Unregister the old state first so it stops receiving commands.
                mEventBus.unregister(mCurrentImpl);
            }

            Logging.d("new status: " + connectionImpl);

            mCurrentImpl = connectionImpl;

            // The new state gets the bus before it is registered, so changeImpl works from its
            // first event.
            mCurrentImpl.setConnectionEventBus(mEventBus);
            mEventBus.register(mCurrentImpl);

            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean isConnected() {
        boolean isConnected = mBluetoothManager.isConnected();
        Logging.d("isConnected >>> " + isConnected);
        return isConnected;
    }

    @Override
    public boolean isPolling() {
        // Polling is reported by the reconnect module, not by this bearer's state.
        return Modules.getModuleInterface(mContext, IReconnect.class).isPollingStarted();
    }

    public static class LifeCycle implements IModule<IConnectionBearer> {
        private IConnectionBearer mConnection;
        private LooperEventBus mLooperEventBus;
        private HandlerThread mHandlerThread;

        @Override
        public IConnectionBearer getModuleInterface() {
            return mConnection;
        }

        @Override
        public Class<IConnectionBearer> getModuleInterfaceClass() {
            return IConnectionBearer.class;
        }

        public synchronized void onEvent(ApplicationCreated event) {
            mHandlerThread = new HandlerThread(T);
            mHandlerThread.start();
            // Each application start gets a thread named after this class, and its looper backs
            // the bus.
            mLooperEventBus = new LooperEventBus(EventBus.getDefault(), mHandlerThread.getLooper());
            mConnection = new BluetoothConnection(event.application, mLooperEventBus);
            mLooperEventBus.register(mConnection);
        }

        public synchronized void onEvent(ApplicationTerminated event) {
            // off() runs while the bearer is still registered, so its Stop is posted before the
            // bearer leaves the bus.
            mConnection.off();
            mLooperEventBus.unregister(mConnection);
            mConnection = null;
            mHandlerThread.quit();
        }
    }
}
