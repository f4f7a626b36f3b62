package com.lge.p2pclients;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.host.StandInPeer;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The app in its role, set up with the stand-in peer (the other role), paired and connected, as LinkTest starts it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StandInPeer.Radio.class, StandInPeer.Remote.class})
public abstract class PairedTestCase {
    protected Application app;
    protected StandInPeer peer;

    protected void connect(boolean tablet) {
        app = AndroidHost.start(tablet);
        peer = StandInPeer.inRange(app, tablet ? "Phone" : "Tablet");
        peer.pairedWith(app);
        AndroidHost.run();
        // turnOn reports whether the link came up.
        assertTrue(peer.turnOn(app, tablet));
    }

    @After
    public void off() throws InterruptedException {
        AndroidHost.end();
    }

    /** The last intent of that action the stand-in received, waiting up to 5 s on the app's clock for one; null if none came. */
    protected PeerIntent received(String action) {
        // The array lets the lambda store its result.
        PeerIntent[] found = new PeerIntent[1];
        until(() -> {
            // The whole list is scanned on each poll, so the last match wins.
            for (PeerIntent i : peer.intents) if (action.equals(i.getAction())) found[0] = i;
            return found[0] != null;
        }, 5000);
        // This is null if nothing matched within 5 s.
        return found[0];
    }
}
