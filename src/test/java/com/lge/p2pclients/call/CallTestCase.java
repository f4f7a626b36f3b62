package com.lge.p2pclients.call;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.host.AudioShadow;
import com.lge.p2p.host.HeadsetClientShadow;
import com.lge.p2p.host.StandInPeer;
import com.lge.p2p.host.TelecomShadow;
import com.lge.p2pclients.call.action.PhoneSideAction;
import com.lge.p2pclients.call.action.TabletSideAction;
import com.lge.p2pclients.call.bluetooth.client.P2PCallBTClientMngr;
import com.lge.p2pclients.call.bluetooth.server.P2PCallBTServerMngr;
import com.lge.p2pclients.call.utils.P2PCallUtils;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/** The app in one role, paired with the stand-in peer in the other and connected to it, the pairing on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StandInPeer.Radio.class, StandInPeer.Remote.class, HeadsetClientShadow.class, TelecomShadow.class,
        AudioShadow.class})
public abstract class CallTestCase {
    // CALL prefixes every call relay action.
    static final String PEER = "00:11:22:33:44:55", CALL = "com.lge.p2pclients.call.";
    protected Application app;
    protected StandInPeer peer;

    /** A new process: the call relay's singletons go with the old one. */
    static void newProcess() {
        // Static singletons outlive the app between tests; clearing them keeps a test from reusing
        // instances bound to the previous app. Fields are reached by name, so renaming one fails
        // here.
        for (Class<?> c : new Class<?>[] {TabletSideAction.class, PhoneSideAction.class, P2PCallRinger.class,
                P2PCallReceiver.class, P2PCallBTServerMngr.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        ReflectionHelpers.setStaticField(P2PCallBTClientMngr.class, "mBTClient", null);
        ReflectionHelpers.setStaticField(P2PCallUtils.class, "sContentObserver", null);
        ReflectionHelpers.setStaticField(P2PCallUtils.class, "now_recording", false);
        // Recording and audio mode go back to their initial values, false and 0.
        ReflectionHelpers.setStaticField(P2PCallUtils.class, "sAudioMode", 0);
    }

    /** Starts the app, turns the pairing on and waits until the link and the call relay are up. */
    protected void connected(boolean tablet) {
        // The singletons are cleared before the start, so the new app builds its own.
        newProcess();
        app = AndroidHost.start(tablet);
        peer = StandInPeer.inRange(app, tablet ? "Phone" : "Tablet");
        peer.pairedWith(app);
        AndroidHost.run();
        assertTrue(peer.turnOn(app, tablet));
        // The call service starts once the pairing is on, within 30 s.
        assertTrue(until(() -> AndroidHost.service(P2PCallService.class) != null, 30000));
        // The condition never holds: this only lets 500 ms pass on the app's clock so the relay
        // settles.
        until(() -> false, 500);
    }

    @After
    public void off() throws InterruptedException {
        P2PCallRinger ringer = ReflectionHelpers.getStaticField(P2PCallRinger.class, "sInstance");
        if (ringer != null) ringer.stopRing(); // its vibrator thread would outlive the process
        AndroidHost.end();
    }

    /** A call intent from the stand-in to the app's call service. */
    static PeerIntent.Builder call(String what) {
        // A START_SERVICE intent names the app's call service as its component.
        return PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.START_SERVICE).setAction(CALL + what)
                .setComponent("com.lge.p2p/" + P2PCallService.class.getName()).setPackageName("com.lge.p2p");
    }

    static PeerIntent.Builder put(PeerIntent.Builder i, String name, String value) {
        return i.addStringExtras(PeerIntent.StringEntry.newBuilder().setName(name).addValue(value));
    }

    /** The last intent of that action the stand-in received, or null. */
    PeerIntent got(String action) {
        // Unlike received(), this does not wait.
        PeerIntent found = null;
        for (PeerIntent i : peer.intents) if (action.equals(i.getAction())) found = i;
        return found;
    }

    static String extra(PeerIntent i, String name) {
        // This is the first value of the first entry with that name, or null if there is none.
        for (PeerIntent.StringEntry e : i.getStringExtrasList()) if (e.getName().equals(name)) return e.getValue(0);
        return null;
    }
}
