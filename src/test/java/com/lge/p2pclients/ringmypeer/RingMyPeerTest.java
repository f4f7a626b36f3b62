package com.lge.p2pclients.ringmypeer;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.properties.Properties;
import com.lge.p2pclients.PairedTestCase;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** R1, R2: ring the peer from the main screen's ring button; ring here when the peer asks. */
public class RingMyPeerTest extends PairedTestCase {
    /** The peer's version as it syncs it, then the broadcast of the main screen's ring button
     *  (P2pMainFragment.sendRingMyPeerIntent); what the stand-in is asked to start. */
    PeerIntent ringButton(String playOrStop, int peerVersion) throws Exception {
        // The version has to be visible in the peer's properties before the broadcast, because the
        // flags the app sends depend on it.
        peer.sendProperty("qpair_pref", "version", peerVersion);
        assertTrue(until(() -> Integer.valueOf(peerVersion).equals(Properties.fromPeer(app).getAll().get("version")), 5000));
        app.sendBroadcast(new Intent("com.lge.p2p.r.RING_MY_PEER." + playOrStop));
        return received("com.lge.p2p.a.RING_MY_PEER." + playOrStop);
    }

    @Test
    public void theRingButtonRingsAndStopsThePeer() throws Exception {
        connect(false);
        // At VER_PAUSE_RING_DURING_CALLING, play and stop carry different flags.
        int version = RingMyPeerProperty.VER_PAUSE_RING_DURING_CALLING;
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | 0x60000000, ringButton("play", version).getFlags());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, ringButton("stop", version).getFlags());
    }

    @Test
    public void aPeerBelowTheFlagThresholdIsStoppedWithANewTask() throws Exception {
        connect(false);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | 0x24000000, ringButton("stop", peer.version).getFlags());
    }

    @Test
    public void thePeerRingsHereUntilATapOrAMinute() throws Exception {
        connect(true);
        // Android's player, whose length here outlasts the 60 s: Robolectric's schedules each loop twice
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Music volume starts at 3. Ringing raises it to the maximum, and the end of ringing must
        // bring 3 back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Two rounds: with tap == 1 the ring ends by the dismiss button, with tap == 0 by letting
        // 60 s pass on the main looper.
        for (int tap = 1; tap >= 0; tap--) {
            peer.send(PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.START_ACTIVITY)
                    .setAction("com.lge.p2p.a.RING_MY_PEER.play").setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | 0x60000000));
            assertTrue(until(() -> player() != null, 5000));
            // The player is read by reflection from RingMyPeerPlayer's static field, so renaming
            // that field breaks this line.
            MediaPlayer sound = ReflectionHelpers.getStaticField(RingMyPeerPlayer.class, "sMediaPlayer");
            assertTrue(sound.isPlaying() && sound.isLooping());
            assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            if (tap == 1) player().findViewById(R.id.ring_btn_dismiss).performClick();
            else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertTrue(until(() -> player() == null, 5000));
            assertFalse(sound.isPlaying());
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            // Each round sends one more dismiss to the peer: 1 after the tap, 2 after the timeout.
            int dismissed = 2 - tap;
            assertTrue(until(() -> peer.intents.stream().filter(i -> i.getAction().equals("com.lge.p2p.r.RING_MY_PEER.dismiss")).count() == dismissed, 5000));
        }
        // the stand-in's dismiss resets the main screen's ring button (P2pMainFragmentReceiver)
        Properties.fromLocalClient(app).edit().putBoolean("ring/is_play", true).commit();
        peer.send(PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.SEND_BROADCAST).setAction("com.lge.p2p.r.RING_MY_PEER.dismiss"));
        assertTrue(until(() -> !Properties.fromLocalClient(app).getBoolean("ring/is_play", true), 5000));
    }

    @Test
    public void anActionTheServiceDoesNotKnowSendsNothing() throws Exception {
        connect(false);
        peer.send(PeerIntent.newBuilder().setComponentType(PeerIntent.ComponentType.START_SERVICE)
                .setComponent("com.lge.p2p/" + RingMyPeerService.class.getName()).setAction("com.lge.p2p.s.RING_MY_PEER.pause"));
        assertTrue(until(() -> AndroidHost.service(RingMyPeerService.class) != null, 5000));
        // This waits the full 3 s, and a true result would mean the service sent something for the
        // unknown action.
        assertFalse(until(() -> peer.intents.size() > 0, 3000));
    }

    /**
     * The first RingMyPeerPlayer among the host's activities, or null when none is open.
     */
    static RingMyPeerPlayer player() {
        for (ActivityController<? extends Activity> a : AndroidHost.activities) {
            if (a.get() instanceof RingMyPeerPlayer) return (RingMyPeerPlayer) a.get();
        }
        return null;
    }
}
