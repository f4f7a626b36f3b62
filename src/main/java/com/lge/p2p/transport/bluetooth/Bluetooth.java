/*
 * Implements the transport over classic Bluetooth RFCOMM behind a singleton. For an outgoing link,
 * connect starts ConnectThread, which opens a socket on the policy UUID and hands it to
 * BluetoothClient. For an incoming link, listen starts AcceptThread, which accepts one peer and
 * hands the socket to BluetoothServer. Both readers store their socket's output stream in
 * mOutputStream, which Sender writes to, so messages go to whichever link was set up last. Those
 * threads report through mICbBluetooth and EventBus, so setICbBluetooth must be called before
 * connect or listen.
 */
package com.lge.p2p.transport.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.lge.p2p.device.DeviceMgr;
import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.module.Policies;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.transport.Transport;
import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.LooperEventBus;
import com.lge.protocols.protobuffer.LocalMessage;
import com.lge.protocols.protobuffer.ParseException;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class Bluetooth extends Transport {
    private static final boolean DEBUG = true;
    private static final String TAG = Bluetooth.class.getSimpleName();

    /**
     * Matches six hex pairs separated by ':' or '-', such as "00:11:aa:BB:CC:DD". Each separator
     * is checked on its own, so mixed separators also pass.
     */
    private static final String REGEX_MAC_ADDRESS = "^(?:[A-Fa-f0-9]{2}[:-]){5}(?:[A-Fa-f0-9]{2})";

    /**
     * These extra keys go with the discoverable request, next to the platform's own duration
     * extra.
     */
    public static final String EXTRA_DISCOVERABLE_AUTO_ACCEPT = "android.bluetooth.adapter.extra.EXTRA_DISCOVERABLE_AUTO_ACCEPT";
    public static final String EXTRA_DISCOVERABLE_ENABLE = "android.bluetooth.adapter.extra.EXTRA_DISCOVERABLE_ENABLE";

    /**
     * The instance is created on the first getInstance call and kept after that, so later calls
     * ignore their context argument.
     */
    private static Bluetooth sInstance = null;
    private BluetoothClient mReceiveThread = null;
    private AcceptThread mBtServerConnect = null;
    private BluetoothServer mBtServerConnected = null;

    /**
     * The BluetoothClient or BluetoothServer constructor sets this, whichever ran last, and
     * Sender.onEvent reads it on its own thread. It is null until a link is made.
     */
    private OutputStream mOutputStream;
    private ICbBluetooth mICbBluetooth = null;
    private final Sender mSender;
    private Context mContext;

    private Bluetooth(Context context) {
        Logging.d("Bluetooth");
        mContext = context;
        mSender = new Sender();
    }

    public static Bluetooth getInstance(Context context) {
        Logging.d("getInstance");
        if (sInstance == null) {
            sInstance = new Bluetooth(context);
        }
        return sInstance;
    }

    /**
     * The UUID is looked up on each call, so each socket uses whatever the policy gives at that
     * moment. Both sides need the same UUID to connect.
     */
    public UUID getBlueToothUuid() {
        return Policies.getAnyPolicy(mContext, BluetoothUuidPolicy.class).getUuid();
    }

    /**
     * Strips every non-hex character and checks whether inserting ':' after each pair gives a
     * valid MAC, e.g. "0011AABBCCDD" becomes "00:11:AA:BB:CC:DD" for the check. The value returned
     * is the colon-separated address in uppercase, or null if it fails.
     */
    private String fixAddress(String address) {
        String returnString;

        // An address already in valid form is only uppercased, so "00-11-aa-bb-cc-dd" keeps its
        // dashes and comes back as "00-11-AA-BB-CC-DD".
        if (!address.matches(REGEX_MAC_ADDRESS)) {
            returnString = address.replaceAll("(?:[^A-Fa-f0-9])", "");
            // The lookahead adds ':' after every pair except the last. Any count other than twelve
            // hex digits fails the check: ten digits give five groups and return null.
            String temp = returnString.replaceAll("(..)(?!$)", "$1:");

            if (!temp.matches(REGEX_MAC_ADDRESS)) {
                returnString = null;
            } else {
                returnString = temp.toUpperCase(Locale.US);
            }
        } else {
            returnString = address.toUpperCase(Locale.US);
        }

        Logging.d("fixAddress : " + returnString);
        return returnString;
    }

    @Override
    public void send(PeerMessage peerMessage) {
        mSender.send(peerMessage);
    }

    @Override
    public void connect(String address) {
        Logging.d("connect");
        // With the adapter off, the call does nothing, and no callback or event follows.
        if (isEnabled() == false) {
            return;
        }

        // A null address is ignored. An address that fixAddress rejects still starts
        // ConnectThread, which then reports the failure.
        if (address != null) {
            // Any existing outgoing link is dropped first, while a link accepted through listen
            // stays open.
            disconnect();

            address = fixAddress(address);
            new ConnectThread(address).start();
        }
    }

    @Override
    public void disconnect() {
        Logging.d("disconnect");
        // Only the client reader is stopped. cancel closes its socket, which ends the read loop,
        // and that loop then calls onDisconnected.
        if (mReceiveThread != null && mReceiveThread.isAlive()) {
            mReceiveThread.cancel();
            mReceiveThread = null;
        }
    }

    /**
     * Either field may be null. Both are cleared, so a later listen starts from nothing.
     */
    public void stopBluetoothServer() {
        if (mBtServerConnect != null) {
            mBtServerConnect.cancel();
            mBtServerConnect = null;
        }
        if (mBtServerConnected != null) {
            mBtServerConnected.cancel();
            mBtServerConnected = null;
        }
    }

    @Override
    public void listen() {
        Logging.d("listen");
        // This reads the adapter directly, which is the same check isEnabled makes. When the
        // adapter is off, no acceptor starts.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled() == true) {
            stopBluetoothServer();

            // Started through a local: another thread may stop the server in between.
            AcceptThread acceptor = new AcceptThread();
            mBtServerConnect = acceptor;
            acceptor.start();
        }
    }

    @Override
    public void listenStop() {
        Logging.d("listenStop");
        stopBluetoothServer();
    }

    @Override
    public void startDiscovery() {
        Logging.d("startDiscovery");
        if (isEnabled() == true) {
            BluetoothAdapter.getDefaultAdapter().startDiscovery();
        }
    }

    @Override
    public void stopDiscovery() {
        Logging.d("stopDiscovery");
        if (isEnabled() == true) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
    }

    @Override
    public void getBondedDevices() {
        Logging.d("getBondedDevices");
        if (isEnabled() == true) {
            Set<BluetoothDevice> pairedDevices;

            // Get a set of currently paired devices
            Logging.d("BluetoothAdapter.getBondedDevices() - start");
            pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            Logging.d("BluetoothAdapter.getBondedDevices() - end : pairedDevices + " + pairedDevices);

            if (DEBUG) {
                for (BluetoothDevice device : pairedDevices) {
                    Logging.d("BluetoothAdapter.getBondedDevices() - device : " + device);
                }
            }

            // Each bonded device goes to DeviceMgr with true as the third argument, while the LE
            // scan path passes false.
            if (pairedDevices.isEmpty() == false) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device != null) {
                        DeviceMgr.getInstance(mContext).add(device.getName(), device.getAddress(), true);
                    }
                }
            }
        }
    }

    public boolean isSameBTAddressWithBondedDevices(String btAddress) {
        Logging.d("isSameBTAddressWithBondedDevices");
        boolean bReturnValue = false;

        // Returns false when the adapter is off, the address is null or no bonded device matches.
        // The match ignores case, so "aa:bb:cc:dd:ee:ff" equals "AA:BB:CC:DD:EE:FF".
        if ((isEnabled() == true) && (btAddress != null)) {
            Set<BluetoothDevice> pairedDevices;

            // Get a set of currently paired devices
            Logging.d("BluetoothAdapter.getBondedDevices() - start");
            pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            Logging.d("BluetoothAdapter.getBondedDevices() - end : pairedDevices + " + pairedDevices);

            if (pairedDevices.isEmpty() == false) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device != null) {
                        Logging.d("BluetoothAdapter.getBondedDevices() - device : " + device);
                    }
                }

                for (BluetoothDevice device : pairedDevices) {
                    if (device != null) {
                        if (btAddress.equalsIgnoreCase(device.getAddress()) == true) {
                            bReturnValue = true;
                            break;
                        }
                    } else {
                        Logging.e("BluetoothAdapter.isSameBTAddressWithBondedDevices()                                              -->> device is null");
                    }
                }
            }
        }

        return bReturnValue;
    }

    @Override
    public boolean isEnabled() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    @Override
    public void setEnable(boolean enable) {
        Logging.d("setEnable() : enable - " + enable);
        // The adapter's boolean result is only logged and never returned to the caller.
        if (enable) {
            Logging.d("BluetoothAdapter.enable() - start");
            boolean bReturnValue = BluetoothAdapter.getDefaultAdapter().enable();
            Logging.d("BluetoothAdapter.enable() - end : bReturnValue - " + bReturnValue);
        } else {
            Logging.d("BluetoothAdapter.disable() - start");
            boolean bReturnValue = BluetoothAdapter.getDefaultAdapter().disable();
            Logging.d("BluetoothAdapter.disable() - end : bReturnValue - " + bReturnValue);
        }
    }

    @Override
    public void updateDeviceInfo() {
        Logging.d("updateDeviceInfo");
    }

    @Override
    public void discoverable(boolean on) {
        Logging.d("discoverable() : on - " + on);
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        if (on) {
            // Asks for 90 seconds of discoverability. Turning it off sends no duration.
            intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 90);
            intent.putExtra(EXTRA_DISCOVERABLE_AUTO_ACCEPT, true);
            intent.putExtra(EXTRA_DISCOVERABLE_ENABLE, true);
        } else {
            intent.putExtra(EXTRA_DISCOVERABLE_AUTO_ACCEPT, true);
            intent.putExtra(EXTRA_DISCOVERABLE_ENABLE, false);
        }

        // This flag is needed because mContext may not be an Activity, and a non-Activity context
        // cannot start an activity without a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Logging.d("startActivity(" + intent + ")");
        mContext.startActivity(intent);
    }

    @Override
    public String getName() {
        Logging.d("BluetoothAdapter.getName()");
        String bReturnValue = BluetoothAdapter.getDefaultAdapter().getName();
        Logging.d("BluetoothAdapter.getName() : bReturnValue - " + bReturnValue);
        return bReturnValue;
    }

    public String getAddress() {
        Logging.d("BluetoothAdapter.getAddress(");
        return BluetoothAdapter.getDefaultAdapter().getAddress();
    }

    @Override
    public void setName(String name) {
        Logging.d("BluetoothAdapter.setName(" + name + ") - start");
        boolean bReturnValue = BluetoothAdapter.getDefaultAdapter().setName(name);
        Logging.d("BluetoothAdapter.setName() - end : bReturnValue - " + bReturnValue);
    }

    /**
     * Must be set before a connect or listen thread reaches its callback, because those threads
     * call it directly.
     */
    public void setICbBluetooth(ICbBluetooth cb) {
        mICbBluetooth = cb;
    }

    public interface ICbBluetooth {
        void onConnected(String address);

        void onDisconnected();
    }

    /**
     * send only posts a Send event to a bus built on a dedicated HandlerThread's looper, and the
     * socket write happens later in onEvent, not in the caller's send.
     */
    private class Sender {
        private String mTAG = TAG + Sender.class.getSimpleName();

        private LooperEventBus mSendingEventBus;

        private Sender() {
            Logging.d("Sender");
            HandlerThread handlerThread = new HandlerThread(mTAG);

            handlerThread.start();

            mSendingEventBus = new LooperEventBus(
                    EventBus.getDefault(), handlerThread.getLooper());
            mSendingEventBus.register(this);
        }

        void send(final PeerMessage msg) {
            Logging.d(msg + " is put into " + mTAG + ".");
            mSendingEventBus.post(new Send(msg));
        }

        /**
         * A send with no link yet and a failed write are both reported as a MessageNotSent event
         * carrying the message. Neither throws to the caller.
         */
        public void onEvent(final Send send) {
            if (mOutputStream == null) {
                Logging.e("mOutputStream is null");
                EventBus.getDefault()
                        .post(new BluetoothEvent.MessageNotSent(
                                send.message,
                                new IOException("Connection is not established")));
                return;
            }

            try {
                Logging.d(send.message + " is put into bluetooth socket.");
                // PERF timing lines are logged only for INTENT and BIG_FILE messages. The second
                // line sits in finally, so it appears even when the write fails.
                if (send.message.getPeerMessageType() == PeerMessage.PeerMessageType.INTENT
                        || send.message.getPeerMessageType() == PeerMessage.PeerMessageType.BIG_FILE) {
                    Log.v("PERF", "send before write* " + SystemClock.uptimeMillis());
                }
                send.message.writeDelimitedTo(mOutputStream);
            } catch (IOException e) {
                Logging.d("writeDelimitedTo threw " + e.getMessage());
                EventBus.getDefault()
                        .post(new BluetoothEvent.MessageNotSent(
                                send.message,
                                new IOException("Connection spit error:" + e.getMessage(), e)));
            } finally {
                if (send.message.getPeerMessageType() == PeerMessage.PeerMessageType.INTENT
                        || send.message.getPeerMessageType() == PeerMessage.PeerMessageType.BIG_FILE) {
                    Log.v("PERF", "send written* " + SystemClock.uptimeMillis());
                }
            }
        }

        private class Send {
            public PeerMessage message;

            private Send(final PeerMessage message) {
                Logging.d("Send");
                this.message = message;
            }
        }
    }

    /**
     * Reads a link accepted by AcceptThread. Its constructor also points mOutputStream at this
     * socket, so sends go here from then on.
     */
    private class BluetoothServer extends Thread {
        private final BluetoothSocket mSocket;
        private final InputStream mInputStream;

        public BluetoothServer(final BluetoothSocket socket) throws IOException {
            Logging.d("BluetoothServer");
            setName("P2PServerThread");
            mSocket = socket;

            Logging.d("getOutputStream(), getInputStream()");
            mInputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
        }

        @Override
        public void run() {
            // The loop runs until a read fails. A parse error skips that message and keeps
            // reading. An IOException, including the one caused by cancel closing the socket, ends
            // the loop and triggers onDisconnected.
            while (true) {
                try {
                    LocalMessage.parseDelimitedFrom(mInputStream);
                } catch (ParseException e) {
                    Logging.w("onBluetoothConnected, parsing failed: " + e.getMessage());
                } catch (IOException e) {
                    Logging.e("onBluetoothConnected, reading failed: " + e);
                    break;
                }
            }

            Logging.i("onBluetoothConnected, calling onDisconnected");

            mICbBluetooth.onDisconnected();
        }

        public void cancel() {
            try {
                mSocket.close();
            } catch (IOException ignored) {

            }
        }
    }

    /**
     * Opens the outgoing link on its own thread because the socket's connect blocks until the peer
     * answers or fails.
     */
    class ConnectThread extends Thread {
        private final String mAddress;

        ConnectThread(String address) {
            super("ConnectThread");
            mAddress = address;
        }

        public void run() {
            BluetoothDevice device;
            BluetoothSocket bs;

            // A null address here means fixAddress rejected it, so failure is reported at once
            // without touching the adapter.
            if (mAddress == null) {
                Logging.d("mAddress is null : mICbBluetooth.onConnected(null)");

                EventBus.getDefault().post(new BluetoothEvent.ConnectionFailed());

                mICbBluetooth.onConnected(null);
            } else {
                Logging.d("BluetoothAdapter.getRemoteDevice(" + mAddress + ")");
                device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
                Logging.d("BluetoothAdapter.getRemoteDevice() - device : " + device);
                try {
                    Logging.d("BluetoothDevice.createRfcommSocketToServiceRecord(" + getBlueToothUuid() + ")");
                    bs = device.createRfcommSocketToServiceRecord(getBlueToothUuid());

                    Logging.d("BluetoothSocket.connect()");
                    // The call blocks until the RFCOMM link is up or it throws. Only on success
                    // does control reach the reader, the Connected event and onConnected.
                    bs.connect();

                    // The BluetoothClient constructor also repoints mOutputStream, so from here
                    // Sender writes over this link.
                    mReceiveThread = new BluetoothClient(bs);
                    mReceiveThread.start();
                    Logging.d("mICbBluetooth.onConnected(mAddress) : mAddress - " + mAddress);

                    EventBus.getDefault().post(new BluetoothEvent.Connected());

                    mICbBluetooth.onConnected(mAddress);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logging.d("IOException : mICbBluetooth.onConnected(null)");

                    EventBus.getDefault().post(new BluetoothEvent.ConnectionFailed());

                    // ConnectionFailed is always posted, but onConnected(null) is called only once
                    // initial setup is complete.
                    if (Properties.isInitialSetupComplete(mContext)) {
                        mICbBluetooth.onConnected(null);
                    }

                }

            }
        }
    }

    /**
     * Accepts a single incoming link per listen call. The finally block closes the server socket
     * after the first accept, so another peer needs another listen.
     */
    private class AcceptThread extends Thread {
        private BluetoothServerSocket mServerSocket;

        public AcceptThread() {
            super("Bluetooth Connection Acceptor");
        }

        public void run() {
            BluetoothSocket socket;

            BluetoothDevice remoteDevice;
            String address;

            try {
                mServerSocket =
                        BluetoothAdapter.getDefaultAdapter()
                                .listenUsingRfcommWithServiceRecord("P2P", getBlueToothUuid());

                // accept blocks until a peer connects. If cancel closes the server socket first,
                // accept throws, and control lands in the catch with no callback or event.
                socket = mServerSocket.accept();

                mBtServerConnected = new BluetoothServer(socket);
                mBtServerConnected.start();

                EventBus.getDefault().post(new BluetoothEvent.Connected());

                Logging.d("BluetoothSocket.getRemoteDevice()");
                remoteDevice = socket.getRemoteDevice();
                address = remoteDevice.getAddress();
                Logging.d("BluetoothDevice.getAddress()" + address);
                mICbBluetooth.onConnected(address);

                // The peer's address is saved under "peer_bluetooth_address" in local properties,
                // after the callback has run.
                Properties.fromLocal(mContext)
                        .edit()
                        .putString("peer_bluetooth_address", address)
                        .apply();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                cancel();
            }
        }

        public void cancel() {
            try {
                if (mServerSocket != null) {
                    mServerSocket.close();
                }
            } catch (IOException ignored) {
                Logging.v(ignored);
            }
        }
    }

    /**
     * Reads an outgoing link made by ConnectThread. mShouldContinue is set in start before the
     * thread runs, and cancel clears it.
     */
    private class BluetoothClient extends Thread {
        private BluetoothSocket mSocketClient = null;
        private final InputStream mInputStream;
        boolean mShouldContinue = false;

        public BluetoothClient(BluetoothSocket socket) throws IOException {
            mSocketClient = socket;
            Logging.d("getInputStream(), getOutputStream()");
            mInputStream = socket.getInputStream();
            mOutputStream = socket.getOutputStream();

            setName("P2PClientThread");
        }

        @Override
        public synchronized void start() {
            Logging.i(" -----> ReceiveThreadBT start()");
            // The flag is set before super.start so that run enters its loop. A thread that is
            // built but never started keeps it false.
            mShouldContinue = true;
            super.start();
        }

        public void cancel() {
            Logging.i(" -----> ReceiveThreadBT interrupt()");
            // Clearing the flag alone would not wake a blocked read, so the socket is closed too.
            // The read then throws and the loop ends.
            mShouldContinue = false;
            try {
                mSocketClient.close();
            } catch (IOException e) {
                Logging.e("Exception ");
            }
        }

        public void run() {
            Logging.i(" -----> ReceiveThreadBT run() :: " + mShouldContinue);
            // A parse error is logged and reading goes on. An IOException breaks out, and
            // onDisconnected follows whichever way the loop ends.
            while (mShouldContinue) {
                Logging.i(" -----> ReceiveThreadBT run() in while :: " + mShouldContinue);
                try {
                    LocalMessage.parseDelimitedFrom(mInputStream);
                } catch (ParseException e) {
                    Logging.w(" -----> ReceiveThreadBT run(), ReceiveThreadBT",e.getMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logging.e(" -----> ReceiveThreadBT run(), ReceiveThread", e.getMessage());
                    break;
                }
            }

            Logging.d("mICbBluetooth.onDisconnected()");
            mICbBluetooth.onDisconnected();
        }
    }
}
