// Stands in for the other device of the pair (a phone or tablet running this app), which the host lacks.
// It plays that device over Robolectric's Bluetooth shadows, speaking the wire protocol with the generated classes.
package com.lge.p2p.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.lge.p2p.RuntimePermissionUtil;
import com.lge.p2p.properties.Properties;
import com.lge.protocols.protobuffer.gen.PeerBigFileProtocol.PeerBigFile;
import com.lge.protocols.protobuffer.gen.PeerBigFileProtocol.PeerBigFileAck;
import com.lge.protocols.protobuffer.gen.PeerFileProtocol.PeerFile;
import com.lge.protocols.protobuffer.gen.PeerFileProtocol.PeerFileAck;
import com.lge.protocols.protobuffer.gen.PeerHandshakeProtocol.PeerHandshake;
import com.lge.protocols.protobuffer.gen.PeerHandshakeProtocol.PeerShakeReturn;
import com.lge.protocols.protobuffer.gen.PeerHandshakeProtocol.PeerShakeReturn.Suggestion;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.lge.protocols.protobuffer.gen.PeerMessageProtocol.PeerMessage;
import com.lge.protocols.protobuffer.gen.PeerMessageProtocol.PeerMessage.MessageType;
import com.lge.protocols.protobuffer.gen.PeerPacketProtocol.PeerPacket.PacketType;
import com.lge.protocols.protobuffer.gen.PeerPropertiesProtocol.PeerProperties;
import com.lge.qpair.UserOnOffReceiver;
import com.lge.qpair.policy.QPairBluetoothUuidPolicy;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

public class StandInPeer {
    static final Map<String, StandInPeer> AIR = new ConcurrentHashMap<>(); // devices in radio range
    static final Map<UUID, BluetoothServerSocket> SERVERS = new ConcurrentHashMap<>(); // the app's listeners
    static final UUID SERVICE = new QPairBluetoothUuidPolicy().getUuid();
    static final int CHUNK = 300 * 1024; // FileSender's segment
    private static final AtomicInteger ids = new AtomicInteger(1000);

    public final String address, name;
    /** Its app: brand, version_code, lowest version it accepts; friend: the app's address it paired with, null in setup. */
    public String brand = "GLOBAL", friend;
    public int version = 10400, minVersion = 10300;
    /** listening: accepts RFCOMM; discoverable: shows in scans; acks: answers frames; badChecksum: sends a wrong CRC. */
    public volatile boolean listening, discoverable, acks = true, badChecksum;
    /** Bytes it has free: a bigger FILE is refused with ACK_RESULT_NOSPACE. */
    public volatile long freeSpace = Long.MAX_VALUE;
    /** The app's answer to its handshake. */
    public volatile Suggestion answer;
    public final List<PeerMessage> received = new CopyOnWriteArrayList<>();
    public final List<PeerIntent> intents = new CopyOnWriteArrayList<>();
    /** "file/key" to value. */
    public final Map<String, Object> properties = new ConcurrentHashMap<>();
    /** Whole files whose CRC checked, by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Ids of its frames the app acked. */
    public final Set<Integer> acked = ConcurrentHashMap.newKeySet();
    private final Map<Long, ByteArrayOutputStream> parts = new ConcurrentHashMap<>();
    private final BlockingQueue<String[]> fileAcks = new LinkedBlockingQueue<>();
    private volatile BluetoothSocket socket;
    private OutputStream out;

    public StandInPeer(String address, String name) {
        this.address = address;
        this.name = name;
        AIR.put(address, this);
    }

    /** The app's record of a finished setup with this device: bonded, its address and name kept, friends. */
    public void pairedWith(Application app) {
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        shadowOf(a).setBondedDevices(Collections.singleton(a.getRemoteDevice(address)));
        Properties.setQpairFirstSetup(app);
        Properties.fromLocal(app).edit().putBoolean(Properties.SETUP_COMPLETE, true)
                .putString(Properties.PEER_BLUETOOTH_ADDRESS, address).commit();
        Properties.fromPeer(app).edit().putString(Properties.BLUETOOTH_ADDRESS, address)
                .putString(Properties.DEVICE_NAME, name).commit();
        friend = a.getAddress();
    }

    /** Takes every stand-in out of range and forgets the app's listeners, for a new run. */
    public static void clear() {
        AIR.clear();
        SERVERS.clear();
    }

    /** The other device in range of the app's Bluetooth, which is on at the app's address, the user having
     *  granted the app's permissions: as a run begins. */
    public static StandInPeer inRange(Application app, String name) {
        shadowOf(app).grantPermissions(RuntimePermissionUtil.QPAIR_PERMISSIONS_LIST);
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        shadowOf(a).setAddress("AA:BB:CC:DD:EE:FF");
        shadowOf(a).setEnabled(true);
        return new StandInPeer("00:11:22:33:44:55", name);
    }

    /** Drops every stand-in's link; the run over, none listens again. */
    static void dropAll() {
        for (StandInPeer p : AIR.values()) {
            p.listening = false;
            p.drop();
        }
    }

    /** The user turns the pairing on as the quick-settings tile does, this device the app's peer: a phone app
     *  connects to it; a tablet app, its own tries ended, listens and this phone connects. True once connected
     *  and this device's own properties (name, version) have reached the app. */
    public boolean turnOn(Application app, boolean tablet) {
        listening = !tablet;
        app.sendBroadcast(new Intent("com.lge.qpair.turn_on").setClass(app, UserOnOffReceiver.class));
        AndroidHost.run();
        if (tablet) {
            until(() -> false, 5000);
            if (!until(this::connect, 30000)) return false;
        }
        return until(() -> Properties.fromLocal(app).getBoolean(Properties.IS_CONNECTED, false)
                && Properties.fromPeer(app).getInt(Properties.VERSION, 0) == version, 30000);
    }

    public boolean linked() {
        return socket != null;
    }

    /** Connects to the app's RFCOMM server on its UUID, as the phone of the pair does; false if none is open. */
    public boolean connect() {
        BluetoothServerSocket s = SERVERS.get(SERVICE);
        if (s == null || (boolean) ReflectionHelpers.getField(Shadow.extract(s), "closed")) return false;
        serve(shadowOf(s).deviceConnected(device()));
        return true;
    }

    /** Drops the link: the app reads the end of its stream. */
    public synchronized void drop() {
        BluetoothSocket s = socket;
        socket = null;
        try {
            if (s != null) {
                out.close();
                s.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Sends an intent (its componentType set) and returns the frame's id. */
    public int send(PeerIntent.Builder intent) throws IOException {
        return send(frame(MessageType.INTENT).setIntent(intent));
    }

    /** Sends one property of its own. */
    public int sendProperty(String file, String key, Object v) throws IOException {
        PeerProperties.Entry.Builder e = PeerProperties.Entry.newBuilder().setFile(file).setKey(key);
        if (v instanceof Boolean) e.setType(PeerProperties.ValueType.BOOL).setBoolValue((Boolean) v);
        else if (v instanceof Integer) e.setType(PeerProperties.ValueType.INT).setIntValue((Integer) v);
        else if (v instanceof Long) e.setType(PeerProperties.ValueType.LONG).setLongValue((Long) v);
        else if (v instanceof Float) e.setType(PeerProperties.ValueType.FLOAT).setFloatValue((Float) v);
        else e.setType(PeerProperties.ValueType.STRING).setStringValue(String.valueOf(v));
        return send(frame(MessageType.PROPERTIES).setProperties(PeerProperties.newBuilder().addEntry(e)));
    }

    /** Sends a file to dest (under the app's external storage) as one FILE, or as FileSender does in BIG_FILE
     *  segments with a running CRC32, each awaiting its ack; returns the app's last result, null if none came. */
    public String sendFile(String dest, byte[] data, PeerIntent.Builder intent, boolean big) throws IOException {
        long id = ids.incrementAndGet();
        fileAcks.clear();
        if (!big) {
            send(frame(MessageType.FILE).setFile(PeerFile.newBuilder().setId(id).setFile(ByteString.copyFrom(data))
                    .setFileName(dest).setIntent(intent)));
            return nextFileAck()[0];
        }
        CRC32 crc = new CRC32();
        int max = (data.length + CHUNK - 1) / CHUNK;
        String[] ack = null;
        for (int cur = 1; cur <= max; cur++) {
            int from = (cur - 1) * CHUNK, n = Math.min(CHUNK, data.length - from);
            crc.update(data, from, n);
            send(frame(MessageType.BIG_FILE).setBigFile(PeerBigFile.newBuilder().setId(id).setMaxNumber(max)
                    .setCurNumber(cur).setCheckSum(crc.getValue() ^ (badChecksum ? 1 : 0))
                    .setFile(ByteString.copyFrom(data, from, n)).setFileName(dest).setIntent(intent)));
            ack = nextFileAck();
            if (!"ACK_RESULT_OK".equals(ack[0]) && !"ACK_RESULT_ERROR_DUPLICATED_SAVE".equals(ack[0])) break;
            if (cur == 1 && ack[1].contains(dest)) dest = ack[1]; // the app renamed it
        }
        return ack[0];
    }

    private String[] nextFileAck() {
        until(() -> !fileAcks.isEmpty() || !linked(), 35000);
        String[] a = fileAcks.poll();
        return a == null ? new String[] {null, ""} : a;
    }

    /** Lets the app run (Android's part and the main looper, on a clock ten times real time) until c
     *  holds or ms pass on that clock; the clock moves on only once the app's threads have caught up. */
    public static boolean until(BooleanSupplier c, long ms) {
        for (long t = 0; !settle(c); t += 50) {
            if (t >= ms) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(5_000_000);
        }
        return true;
    }

    /** Runs Android's part and the main looper, in real time (about 2 s at most) while the app lags behind
     *  the clock: one of its threads runs or waits for a lock, a background looper has a task due, the bus
     *  holds events for its pool, or a frame lies unread on a link; true once c holds. */
    public static boolean settle(BooleanSupplier c) {
        for (int i = 0; !c.getAsBoolean(); i++) {
            AndroidHost.run();
            if (i == 2000 || !lagging()) return false;
            LockSupport.parkNanos(1_000_000);
        }
        return true;
    }

    private static boolean lagging() {
        ClassLoader app = Thread.currentThread().getContextClassLoader(); // that of this run's threads
        Thread[] all = new Thread[Thread.activeCount() + 8];
        Thread.enumerate(all);
        for (Thread t : all) {
            if (t != null && t != Thread.currentThread() && t.getContextClassLoader() == app
                    && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) return true;
        }
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l != Looper.getMainLooper() && l.getThread().isAlive() && !shadowOf(l).isIdle()) return true;
        }
        for (String poster : new String[] {"asyncPoster", "backgroundPoster"}) {
            Object queue = ReflectionHelpers.getField(ReflectionHelpers.getField(EventBus.getDefault(), poster), "queue");
            if (ReflectionHelpers.getField(queue, "head") != null) return true;
        }
        for (StandInPeer p : AIR.values()) {
            BluetoothSocket s = p.socket;
            try {
                if (s != null && (shadowOf(s).getOutputStreamSink().available() > 0 || s.getInputStream().available() > 0)) return true;
            } catch (IOException e) {
                // closed: nothing in flight
            }
        }
        return false;
    }

    BluetoothDevice device() {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    /** An LE advertisement whose manufacturer data carries "|name|", as LeScanCallbackReceiver reads it. */
    byte[] record() {
        byte[] t = ("|" + name + "|").getBytes(), r = new byte[t.length + 2];
        r[0] = (byte) (t.length + 1);
        r[1] = (byte) 0xFF;
        System.arraycopy(t, 0, r, 2, t.length);
        return r;
    }

    /** Runs the link on one socket: reads the app's frames on its own thread and answers them there. */
    synchronized void serve(BluetoothSocket s) {
        drop();
        socket = s;
        out = shadowOf(s).getInputStreamFeeder();
        PipedInputStream sink = shadowOf(s).getOutputStreamSink();
        InputStream in = new InputStream() { // the app does not flush: look for a frame's tail every 1 ms
            boolean up;

            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 255;
            }

            @Override
            public int read(byte[] b, int o, int n) throws IOException {
                synchronized (sink) {
                    while (sink.available() == 0) {
                        up |= s.isConnected();
                        if (socket != s || up && !s.isConnected()) return -1;
                        try {
                            sink.wait(1);
                        } catch (InterruptedException e) {
                            return -1;
                        }
                    }
                    int r = sink.read(b, o, Math.min(n, sink.available()));
                    sink.notifyAll(); // the app's writer waits for room
                    return r;
                }
            }
        };
        Thread t = new Thread(() -> {
            try {
                for (PeerMessage m; (m = PeerMessage.parseDelimitedFrom(in)) != null; ) take(m);
            } catch (IOException e) {
                // the link is gone
            }
            if (socket == s) drop();
        }, "stand-in " + address);
        t.setDaemon(true);
        t.start();
    }

    private void take(PeerMessage m) throws IOException {
        received.add(m);
        if (m.getPacket().getPacketType() == PacketType.ACK) {
            acked.add(m.getPacket().getAckValue());
            return;
        }
        if (acks) {
            PeerMessage.Builder a = frame(MessageType.PACKET);
            a.getPacketBuilder().setPacketType(PacketType.ACK).setAckValue(m.getPacket().getId());
            send(a);
        }
        switch (m.getMesssageType()) {
            case HANDSHAKE: // answered as this app's Shaker and policies would
                send(frame(MessageType.HANDSHAKE).setHandshake(PeerHandshake.newBuilder().setBluetoothMacAddress(address)
                        .setInInitialSetup(friend == null).addInfo(info("protocol_version", "1"))
                        .addInfo(info("version_code", "" + version)).addInfo(info("upgrade_path", "APP_MANAGER"))
                        .addInfo(info("AppBrand", brand))));
                send(frame(MessageType.HANDSHAKE_RETURN).setShakeReturn(PeerShakeReturn.newBuilder()
                        .setSuggestion(judge(m.getHandshake()))));
                break;
            case HANDSHAKE_RETURN:
                answer = m.getShakeReturn().getSuggestion();
                if (answer == Suggestion.OK) { // connected: its app sends its own properties
                    sendProperty("qpair_pref", "device_name", name);
                    sendProperty("qpair_pref", "version", version);
                }
                break;
            case INTENT:
                intents.add(m.getIntent());
                break;
            case PROPERTIES:
                for (PeerProperties.Entry e : m.getProperties().getEntryList()) {
                    properties.put(e.getFile() + "/" + e.getKey(), e.getType() == PeerProperties.ValueType.BOOL
                            ? (Object) e.getBoolValue() : e.getType() == PeerProperties.ValueType.INT ? (Object) e.getIntValue()
                            : e.getType() == PeerProperties.ValueType.LONG ? (Object) e.getLongValue()
                            : e.getType() == PeerProperties.ValueType.FLOAT ? (Object) e.getFloatValue() : e.getStringValue());
                }
                break;
            case FILE:
                PeerFile f = m.getFile();
                boolean room = f.getFile().size() <= freeSpace;
                if (room) {
                    files.put(f.getFileName(), f.getFile().toByteArray());
                    intents.add(f.getIntent());
                }
                send(frame(MessageType.FILE_ACK).setFileAck(PeerFileAck.newBuilder().setId(f.getId())
                        .setResult(room ? "ACK_RESULT_OK" : "ACK_RESULT_NOSPACE")));
                break;
            case BIG_FILE: // kept whole only if the last segment's CRC matches, as FileReceiver does
                PeerBigFile b = m.getBigFile();
                ByteArrayOutputStream part = b.getCurNumber() == 1 ? new ByteArrayOutputStream() : parts.get(b.getId());
                if (part != null) {
                    part.write(b.getFile().toByteArray());
                    parts.put(b.getId(), part);
                }
                if (part != null && b.getCurNumber() == b.getMaxNumber()) {
                    CRC32 crc = new CRC32();
                    crc.update(part.toByteArray());
                    if (crc.getValue() == b.getCheckSum()) {
                        files.put(b.getFileName(), part.toByteArray());
                        intents.add(b.getIntent());
                    }
                    parts.remove(b.getId());
                }
                send(frame(MessageType.BIG_FILE_ACK).setBigFileAck(PeerBigFileAck.newBuilder().setId(b.getId())
                        .setCurNumber(b.getCurNumber()).setFileName(b.getFileName())
                        .setResult(part == null ? "ACK_RESULT_ERROR_DATA" : "ACK_RESULT_OK")));
                break;
            case FILE_ACK:
                fileAcks.add(new String[] {m.getFileAck().getResult(), ""});
                break;
            case BIG_FILE_ACK:
                fileAcks.add(new String[] {m.getBigFileAck().getResult(), m.getBigFileAck().getFileName()});
                break;
            default:
        }
    }

    /** The verdict of this app's policies on a peer handshake: friend, protocol version, brand, version code. */
    private Suggestion judge(PeerHandshake h) {
        String b = info(h, "AppBrand");
        boolean friendly = h.hasInInitialSetup() && h.hasBluetoothMacAddress()
                && (friend == null ? h.getInInitialSetup() : friend.equals(h.getBluetoothMacAddress()));
        return !friendly ? Suggestion.FIND_OTHER_FRIEND : number(info(h, "protocol_version"), 1) < 1 ? Suggestion.UPGRADE
                : !brand.equals(b.isEmpty() ? "GLOBAL" : b) ? Suggestion.FIND_OTHER_BRAND
                : number(info(h, "version_code"), 0) < minVersion ? Suggestion.UPGRADE : Suggestion.OK;
    }

    private static PeerHandshake.AppInfo.Builder info(String key, String value) {
        return PeerHandshake.AppInfo.newBuilder().setKey(key).setValue(value);
    }

    private static String info(PeerHandshake h, String key) {
        for (PeerHandshake.AppInfo i : h.getInfoList()) if (i.getKey().equals(key)) return i.getValue();
        return "";
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static PeerMessage.Builder frame(MessageType type) {
        PeerMessage.Builder m = PeerMessage.newBuilder().setMesssageType(type);
        m.getPacketBuilder().setId(ids.incrementAndGet());
        return m;
    }

    private synchronized int send(PeerMessage.Builder m) throws IOException {
        if (socket == null) throw new IOException("no link");
        PeerMessage f = m.build();
        f.writeDelimitedTo(out);
        out.flush(); // wakes the app's reader
        return f.getPacket().getId();
    }

    /** The radio around the app's adapter: its RFCOMM listeners, and the stand-ins it finds in scans. */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {
        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            BluetoothServerSocket s = super.listenUsingRfcommWithServiceRecord(name, uuid);
            SERVERS.put(uuid, s);
            return s;
        }

        @Implementation
        protected boolean startLeScan(UUID[] uuids, BluetoothAdapter.LeScanCallback cb) {
            boolean r = super.startLeScan(uuids, cb);
            // Results reach cb at once on the caller's thread, before this returns; Android
            // delivers them later, as advertisements arrive.
            for (StandInPeer p : AIR.values()) if (p.discoverable) cb.onLeScan(p.device(), -50, p.record());
            return r;
        }

        @Implementation
        protected boolean startDiscovery() {
            boolean r = super.startDiscovery();
            for (StandInPeer p : AIR.values()) {
                if (p.discoverable) RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, p.device()).putExtra(BluetoothDevice.EXTRA_NAME, p.name));
            }
            return r;
        }

        @Implementation
        protected boolean cancelDiscovery() {
            boolean was = isDiscovering();
            boolean r = super.cancelDiscovery();
            if (was) RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            return r;
        }
    }

    /** A remote device: an RFCOMM socket to it reaches the stand-in at its address if that listens, else fails. */
    @Implements(BluetoothDevice.class)
    public static class Remote extends ShadowBluetoothDevice {
        @RealObject
        BluetoothDevice real;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket s = Shadow.newInstanceOf(BluetoothSocket.class);
            StandInPeer p = AIR.get(real.getAddress());
            // The link is served as soon as the socket exists, before the app calls connect();
            // Android's reaches nobody until then.
            if (p != null && p.listening && SERVICE.equals(uuid)) p.serve(s);
            else s.close(); // nobody answers: connect() throws
            return s;
        }
    }
}
