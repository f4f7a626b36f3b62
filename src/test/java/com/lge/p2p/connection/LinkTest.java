package com.lge.p2p.connection;

import static com.lge.p2p.host.AndroidHost.broadcast;
import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.files.utils.FileSpaceHelper;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.host.StandInPeer;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.setup.PhaseDriver;
import com.lge.p2p.setup.SetupSequence;
import com.lge.p2p.ui.utils.DialogActivity;
import com.lge.protocols.protobuffer.gen.PeerHandshakeProtocol.PeerShakeReturn.Suggestion;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.lge.qpair.UserOnOffReceiver;
import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** L2-L7, C4, C6, C8, C10 from the app's start against the stand-in peer, the app as phone and as tablet. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StandInPeer.Radio.class, StandInPeer.Remote.class})
public class LinkTest {
    static final String PEER = "00:11:22:33:44:55";

    @Parameters(name = "tablet={0}")
    public static Collection<Object[]> roles() {
        return Arrays.asList(new Object[] {false}, new Object[] {true});
    }

    public static class Spy {
        final List<Object> seen = new CopyOnWriteArrayList<>();

        public void onEvent(Object e) {
            seen.add(e);
        }
    }

    final boolean tablet;
    final Spy spy = new Spy();
    Application app;
    StandInPeer peer;

    public LinkTest(boolean tablet) {
        this.tablet = tablet;
    }

    @After
    public void off() throws InterruptedException {
        AndroidHost.end();
    }

    /** Starts the app in its role, paired with the stand-in (the other role) unless in setup. */
    void start(boolean paired) {
        app = AndroidHost.start(tablet);
        peer = StandInPeer.inRange(app, tablet ? "Phone QPair Device" : "Tab QPair Device");
        EventBus.getDefault().register(spy);
        if (paired) peer.pairedWith(app);
        AndroidHost.run();
    }

    /** Paired, the quick-settings tile turns the pairing on: the phone app connects to the tablet; the
     *  tablet app, its own tries to reach the phone ended, listens and the phone connects. */
    void on() {
        peer.listening = !tablet;
        app.sendBroadcast(new Intent("com.lge.qpair.turn_on").setClass(app, UserOnOffReceiver.class));
        AndroidHost.run();
        if (tablet) {
            until(() -> false, 5000);
            assertTrue(until(peer::connect, 30000)); // as soon as it listens
        }
    }

    void connected() {
        start(true);
        on();
        assertTrue(until(() -> saw(ConnectionEvent.Connected.class) && peer.answer != null, 30000));
        assertEquals(Suggestion.OK, peer.answer);
    }

    boolean saw(Class<?> c) {
        for (Object e : spy.seen) if (c.isInstance(e)) return true;
        return false;
    }

    boolean failedHandshake() {
        for (Object e : spy.seen) if (e instanceof ConnectionEvent.ConnectionFailed && ((ConnectionEvent.ConnectionFailed) e).failHandShake) return true;
        return false;
    }

    static boolean has(List<PeerIntent> intents, String action, PeerIntent.ComponentType type) {
        for (PeerIntent i : intents) if (action.equals(i.getAction()) && type == i.getComponentType()) return true;
        return false;
    }

    static PeerIntent.Builder broadcastOf(String action) {
        return PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.SEND_BROADCAST).setAction(action);
    }

    /** A client of the r2 API. */
    IPeerContext bind() {
        IPeerContext[] c = new IPeerContext[1];
        app.bindService(new Intent("com.lge.qpair.api.r2.action_service").setPackage(app.getPackageName()),
                new ServiceConnection() {
                    public void onServiceConnected(ComponentName n, IBinder b) {
                        c[0] = IPeerContext.Stub.asInterface(b);
                    }

                    public void onServiceDisconnected(ComponentName n) {
                    }
                }, Context.BIND_AUTO_CREATE);
        AndroidHost.run();
        return c[0];
    }

    static IPeerIntent intent(IPeerContext c, String action) throws Exception {
        IPeerIntent i = c.newPeerIntent();
        i.setAction(action);
        return i;
    }

    /** The setup wizard's run: the phone searches, the tablet is discoverable. */
    void setUp() {
        start(false);
        new PhaseDriver<>(app, SetupSequence.getSetupSequence(tablet)).start();
    }

    @Test
    public void connectsAndSyncsProperties() throws Exception {
        connected();
        assertTrue(Properties.fromLocal(app).getBoolean(Properties.IS_CONNECTED, false));
        assertTrue(broadcast("com.lge.p2p.CONNECTION_CHANGED"));
        assertEquals(PEER, Properties.fromLocal(app).getString(Properties.PEER_BLUETOOTH_ADDRESS, ""));
        // C8: a local change reaches the peer; the peer's land in peer_* and the provider
        Properties.fromLocal(app).edit().putString("device_name", "Mine").commit();
        assertTrue(until(() -> "Mine".equals(peer.properties.get("qpair_pref/device_name")), 5000));
        peer.sendProperty("qpair_pref", "device_name", "Its");
        assertTrue(until(() -> "Its".equals(Properties.getPeerName(app, null)), 5000));
        Cursor c = app.getContentResolver().query(Uri.parse("content://com.lge.qpair.property/peer/qpair/device_name"),
                null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Its", c.getString(0));
    }

    @Test
    public void lowerVersionIsRefused() {
        refused(p -> p.version = 10000, Suggestion.UPGRADE);
    }

    @Test
    public void otherBrandIsRefused() {
        refused(p -> p.brand = "VZW", Suggestion.FIND_OTHER_BRAND);
    }

    void refused(Consumer<StandInPeer> how, Suggestion answer) {
        start(true);
        how.accept(peer);
        on();
        assertTrue(until(() -> failedHandshake() && peer.answer != null, 30000));
        assertEquals(answer, peer.answer);
        assertTrue(until(() -> AndroidHost.activities.stream().anyMatch(a -> a.get() instanceof DialogActivity), 1000));
    }

    @Test
    public void setupFindsThePeer() {
        setUp();
        if (tablet) { // discoverable under the setup name, listening for the phone
            assertTrue(until(() -> "QPair Device".equals(BluetoothAdapter.getDefaultAdapter().getName()) && peer.connect(), 30000));
        } else { // two tablets around: the search lists both and the user picks one
            peer.discoverable = peer.listening = new StandInPeer("00:11:22:33:44:66", "Tab2 QPair Device").discoverable = true;
            assertTrue(until(() -> {
                for (Object e : spy.seen) if (e instanceof BluetoothEvent.PeerCandidateList && ((BluetoothEvent.PeerCandidateList) e).devices.size() == 2) return true;
                return false;
            }, 30000));
            EventBus.getDefault().post(new BluetoothEvent.PeerSelected(PEER));
        }
        assertTrue(until(() -> saw(ConnectionEvent.Connected.class) && peer.answer != null, 30000));
        assertEquals(PEER, Properties.fromLocal(app).getString(Properties.PEER_BLUETOOTH_ADDRESS, ""));
        assertEquals(Suggestion.OK, peer.answer);
    }

    @Test
    public void droppedLinkIsPolledBack() {
        connected();
        spy.seen.clear();
        peer.listening = true; // the phone too listens once the link is gone
        peer.drop();
        assertTrue(until(() -> saw(ConnectionEvent.Disconnected.class), 5000));
        assertTrue(until(() -> saw(ConnectionEvent.Connected.class), 60000));
        assertTrue(saw(BluetoothEvent.PollingStart.class));
    }

    @Test
    public void everyFrameIsAckedAndAnUnackedOneFailsAfter20s() throws Exception {
        connected();
        int id = peer.send(broadcastOf("x"));
        assertTrue(until(() -> peer.acked.contains(id), 5000));
        IPeerContext c = bind();
        c.sendBroadcastOnPeer(intent(c, "one"), null, intent(c, "fail"));
        assertFalse(until(() -> broadcast("fail"), 25000));
        peer.acks = false;
        c.sendBroadcastOnPeer(intent(c, "two"), null, intent(c, "fail"));
        assertFalse(until(() -> broadcast("fail"), 15000));
        assertTrue(until(() -> broadcast("fail"), 10000));
    }

    @Test
    public void intentsGoBothWaysWithCallbacksAndAResetOffIsRelayed() throws Exception {
        connected();
        // C4: a client's requests reach the peer with their callbacks
        IPeerContext c = bind();
        c.sendBroadcastOnPeer(intent(c, "b"), intent(c, "ok"), intent(c, "fail"));
        c.startActivityOnPeer(intent(c, "a"), intent(c, "ok"), null);
        c.startServiceOnPeer(intent(c, "s"), null, intent(c, "fail"));
        assertTrue(until(() -> peer.intents.size() >= 3, 5000));
        assertTrue(has(peer.intents, "b", PeerIntent.ComponentType.SEND_BROADCAST));
        assertTrue(has(peer.intents, "a", PeerIntent.ComponentType.START_ACTIVITY));
        assertTrue(has(peer.intents, "s", PeerIntent.ComponentType.START_SERVICE));
        PeerIntent b = peer.intents.stream().filter(i -> i.getAction().equals("b")).findFirst().get();
        assertEquals("fail", b.getErrorCallback().getAction());
        assertEquals("ok", b.getSuccessCallback().getAction());
        // C6: the peer's intent runs here and its success callback goes back
        peer.send(broadcastOf("ping").setSuccessCallback(broadcastOf("pong")));
        assertTrue(until(() -> has(peer.intents, "pong", PeerIntent.ComponentType.SEND_BROADCAST), 5000));
        assertTrue(broadcast("ping"));
        // C10: an off with reset is relayed to the peer
        app.sendBroadcast(new Intent("com.lge.qpair.turn_off").putExtra("com.lge.qpair.reset", true)
                .setClass(app, UserOnOffReceiver.class));
        assertTrue(until(() -> has(peer.intents, "com.lge.qpair.turn_off", PeerIntent.ComponentType.SEND_BROADCAST), 5000));
    }

    @Test
    public void filesGoBothWaysAndABadChecksumIsNotDelivered() throws Exception {
        connected();
        File small = new File(app.getFilesDir(), "memo.txt"), big = new File(app.getFilesDir(), "big.bin");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        byte[] b = new byte[700000];
        new Random(7).nextBytes(b);
        Files.write(small.toPath(), "memo".getBytes());
        Files.write(big.toPath(), b);
        IPeerContext c = bind();
        IPeerIntent i = intent(c, "memo");
        i.setDataAndType(small.getPath(), "text/plain"); // typed: one FILE
        c.startServiceOnPeerWithFile(i, "QPair/memo.txt", null, intent(c, "fail"));
        i = intent(c, "big");
        i.setData(big.getPath()); // untyped: BIG_FILE segments
        c.startServiceOnPeerWithFile(i, "QPair/big.bin", null, intent(c, "fail"));
        assertTrue(until(() -> peer.files.size() == 2, 20000));
        assertArrayEquals("memo".getBytes(), peer.files.get("QPair/memo.txt"));
        assertArrayEquals(b, peer.files.get("QPair/big.bin"));
        String in = "QPair/" + tablet; // the storage path stays from the first run
        assertEquals("ACK_RESULT_OK", peer.sendFile(in + ".txt", "hi".getBytes(), broadcastOf("got"), false));
        assertEquals("ACK_RESULT_OK", peer.sendFile(in + ".bin", b, broadcastOf("got big"), true));
        assertTrue(until(() -> broadcast("got") && broadcast("got big"), 5000));
        assertArrayEquals(b, Files.readAllBytes(new File(FileSpaceHelper.EXTERNAL_STORAGE_PATH + in + ".bin").toPath()));
        // a name with no extension that is taken by another file gets a counter
        assertEquals("ACK_RESULT_OK", peer.sendFile(in + "notes", "hi".getBytes(), broadcastOf("got"), true));
        assertEquals("ACK_RESULT_OK", peer.sendFile(in + "notes", b, broadcastOf("got"), true));
        assertArrayEquals(b, Files.readAllBytes(new File(FileSpaceHelper.EXTERNAL_STORAGE_PATH + in + "notes(1)").toPath()));
        peer.badChecksum = true;
        peer.sendFile(in + "bad.bin", b, broadcastOf("got bad"), true);
        assertFalse(until(() -> broadcast("got bad"), 3000));
        assertFalse(new File(FileSpaceHelper.EXTERNAL_STORAGE_PATH + in + "bad.bin").exists());
    }

    @Test
    public void linkLostMidFileFailsTheTransfer() throws Exception {
        connected();
        File big = new File(app.getFilesDir(), "big.bin");
        Files.write(big.toPath(), new byte[3000000]);
        IPeerContext c = bind();
        IPeerIntent i = intent(c, "big");
        i.setData(big.getPath());
        c.startServiceOnPeerWithFile(i, "QPair/big.bin", null, intent(c, "fail"));
        assertTrue(until(() -> peer.received.stream().anyMatch(m -> m.hasBigFile()), 10000));
        peer.listening = false;
        peer.drop();
        assertTrue(until(() -> broadcast("fail"), 40000));
        assertTrue(peer.files.isEmpty());
    }
}
