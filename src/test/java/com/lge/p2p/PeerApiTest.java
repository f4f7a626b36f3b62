package com.lge.p2p;

import static com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.ComponentType.SEND_BROADCAST;
import static com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.ComponentType.START_ACTIVITY;
import static com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.ComponentType.START_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.properties.Properties;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.LocalMessage;
import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.protocols.protobuffer.PeerMessage;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** C5, C6: outside clients of the peer API r1 and r0, and the peer's intents run here. */
public class PeerApiTest extends AppTestCase {
    static final ComponentName MEMO = new ComponentName("com.example.memo", "com.example.memo.Show"),
            SYNC = new ComponentName("com.example.memo", "com.example.memo.Sync");

    /** What reaches the flow queue for the peer. */
    public static class Queue {
        public final List<PeerMessage> intents = new CopyOnWriteArrayList<>();

        public void onEvent(FlowEvent.Send e) {
            if (e.message.getPeerMessageType() == PeerMessage.PeerMessageType.INTENT) intents.add(e.message);
        }
    }

    final Queue queue = new Queue();

    @Before
    public void turnOn() {
        userTurns("turn_on", false);
        EventBus.getDefault().register(queue);
    }

    /** Binds as the tree's clients do: the action, this package, flags 0. */
    IBinder bind(String action) {
        IBinder[] b = new IBinder[1];
        app.bindService(new Intent(action).setPackage("com.lge.p2p"), new ServiceConnection() {
            public void onServiceConnected(ComponentName n, IBinder s) {
                b[0] = s;
            }

            public void onServiceDisconnected(ComponentName n) {
            }
        }, 0);
        AndroidHost.run();
        return b[0];
    }

    /** Asserts the i-th intent queued for the peer: action, component type and callback actions. */
    void queued(int i, String action, PeerIntentProtocol.PeerIntent.ComponentType type, String ok, String fail)
            throws Exception {
        PeerIntent pi = queue.intents.get(i).getOriginalPeerIntent();
        assertEquals(action, pi.getAction());
        assertEquals(type, pi.getBuilder().getComponentType());
        assertEquals(ok, pi.hasSuccessCallbackIntent() ? pi.getSuccessCallbackIntent().getAction() : null);
        assertEquals(fail, pi.hasErrorCallbackIntent() ? pi.getErrorCallbackIntent().getAction() : null);
    }

    /** A frame from the peer, parsed as the link's reader does. */
    static void fromPeer(PeerMessage m) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.writeDelimitedTo(out);
        LocalMessage.parseDelimitedFrom(new ByteArrayInputStream(out.toByteArray()));
    }

    static PeerIntent peerIntent(ComponentName target, String ok, String fail) throws Exception {
        PeerIntent pi = new PeerIntent();
        pi.setComponent(target.flattenToString());
        if (ok != null) pi.setSuccessCallbackIntent(new PeerIntent(ok));
        if (fail != null) pi.setErrorCallbackIntent(new PeerIntent(fail));
        return pi;
    }

    @Test
    public void r1AndR0ClientRequestsReachTheQueue() throws Exception {
        com.lge.qpair.api.r1.IPeerContext c1 =
                com.lge.qpair.api.r1.IPeerContext.Stub.asInterface(bind("com.lge.qpair.api.r1.QPairService"));
        com.lge.qpair.api.r1.IPeerIntent s = c1.newPeerIntent(), b = c1.newPeerIntent(), ok = c1.newPeerIntent(),
                fail = c1.newPeerIntent();
        s.setAction("s");
        b.setAction("b");
        ok.setAction("ok");
        fail.setAction("fail");
        c1.startServiceOnPeer(s, fail);
        c1.sendBroadcastOnPeer2(b, ok, fail);
        queued(0, "s", START_SERVICE, null, "fail");
        queued(1, "b", SEND_BROADCAST, "ok", "fail");
        // r0 serves while the pairing is on and the QMemo client is enabled
        assertNull(AndroidHost.service(PeerService.class));
        Properties.fromLocalClient(app).edit().putBoolean("qmemo/enabled", true).commit();
        AndroidHost.run();
        IPeerContext c0 = IPeerContext.Stub.asInterface(bind("com.lge.p2p.IPeerContext"));
        IPeerIntent a = c0.newPeerIntent(), cb = c0.newPeerIntent();
        a.setAction("a");
        cb.setAction("fail");
        c0.startActivityOnPeerWithCallback(a, cb);
        queued(2, "a", START_ACTIVITY, null, "fail");
        c0.startActivityOnPeerWithFile(a, "memo.txt", null); // no callback is taken too, not thrown back
    }

    @Test
    public void r0ServiceFollowsThePeersQMemoToo() {
        Properties.fromPeerClient(app).edit().putBoolean("qmemo/enabled", true).commit();
        AndroidHost.run();
        assertNotNull(AndroidHost.service(PeerService.class));
        Properties.fromPeerClient(app).edit().putBoolean("qmemo/enabled", false).commit();
        AndroidHost.run();
        assertNull(AndroidHost.service(PeerService.class));
    }

    @Test
    public void peerStartsAnActivityAndAServiceHereAndHearsSuccess() throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(MEMO);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SYNC);
        fromPeer(PeerMessage.getActivityMessage(peerIntent(MEMO, "shown", null), "peer"));
        fromPeer(PeerMessage.getServiceMessage(peerIntent(SYNC, "synced", null), "peer"));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(MEMO, shown.getComponent());
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(SYNC, shadowOf(app).getNextStartedService().getComponent());
        queued(0, "shown", SEND_BROADCAST, null, null);
        queued(1, "synced", SEND_BROADCAST, null, null);
    }

    @Test
    public void peerIntentsWithNoDestinationAnswerTheErrorCallback() throws Exception {
        fromPeer(PeerMessage.getActivityMessage(peerIntent(MEMO, null, "no-activity"), "peer"));
        fromPeer(PeerMessage.getServiceMessage(peerIntent(SYNC, null, "no-service"), "peer"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        queued(0, "no-activity", SEND_BROADCAST, null, null);
        queued(1, "no-service", SEND_BROADCAST, null, null);
        Intent cb = LocalIntent.fromPeerIntent(queue.intents.get(1).getOriginalPeerIntent());
        assertEquals("Exception is thrown on peer:There is no destination on peer",
                cb.getStringExtra("com.lge.qpair.api.r2.extra_cause"));
    }
}
