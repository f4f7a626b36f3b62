package com.lge.p2p.ui.settings;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lge.p2p.R;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.ui.TabletScreensTestCase;
import com.lge.p2p.ui.guide.P2pGuideActivity;

import org.junit.Test;

/** U2 on the tablet: it shows its own address and waits; the phone connects. */
public class TabletSetupWizardTest extends TabletScreensTestCase {
    @Test
    public void theTabletShowsItsAddressAndThePhoneConnects() {
        start(true, false);
        launch();
        Activity a = SetupWizardTest.search();
        // Left-to-right marks around the address keep it in order in right-to-left layouts.
        assertEquals("This tablet's Bluetooth address : \u200E" + APP + "\u200E", text(a, R.id.p2p_setup_sub_title));
        assertEquals("Tap Start in QPair on the phone too.", text(a, R.id.p2p_setup_third_sub_description));

        // connect is retried until it succeeds, for up to 30 s.
        assertTrue(until(peer::connect, 30000));
        assertTrue(until(() -> top() instanceof P2pGuideActivity, 60000)); // the first time, over the main screen
        // Closing the guide uncovers the main screen beneath it.
        top().finish();
        AndroidHost.run();
        assertTrue(SetupWizardTest.onMainScreen());
        assertTrue(Properties.isInitialSetupComplete(app));
        assertEquals(PEER, Properties.fromLocal(app).getString(Properties.PEER_BLUETOOTH_ADDRESS, ""));
    }

    @Test
    public void withNoPhoneConnectingItTimesOutAndAsks() {
        start(true, false);
        launch();
        SetupWizardTest.search();
        // No dialog shows within the first 50 s; asked() then waits for it, so the timeout falls
        // past 50 s.
        assertFalse(until(() -> dialog() != null && dialog().isShowing(), 50000));
        assertTrue(SetupWizardTest.asked());
    }
}
