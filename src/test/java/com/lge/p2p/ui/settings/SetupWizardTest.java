package com.lge.p2p.ui.settings;

import static com.lge.p2p.host.StandInPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.p2p.R;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.host.StandInPeer;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.ui.ScreensTestCase;
import com.lge.p2p.ui.main.P2pMainFragment;

import org.junit.Test;

/** U2 on the phone: the wizard searches, lists the tablets around, pairs with the one picked. */
public class SetupWizardTest extends ScreensTestCase {
    /** Taps a button of the command bar. */
    static void command(Activity a, String label) {
        // Every child of the bar must be a TextView, or the cast fails. Each child whose text
        // matches is clicked, and no match clicks nothing.
        ViewGroup bar = a.findViewById(R.id.common_cmd_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(label)) bar.getChildAt(i).performClick();
        }
        AndroidHost.run();
    }

    /** The launcher's wizard, past its welcome page, the start tapped. */
    static Activity search() {
        Activity a = top();
        // "Start" leaves the welcome page, and the start button then begins the search.
        command(a, "Start");
        tap(R.id.p2p_setup_start_btn);
        return a;
    }

    static boolean onMainScreen() {
        // The main screen is a FragmentActivity with a P2pMainFragment in common_layout; any other
        // top screen gives false.
        return top() instanceof FragmentActivity && ((FragmentActivity) top()).getSupportFragmentManager()
                .findFragmentById(R.id.common_layout) instanceof P2pMainFragment;
    }

    @Test
    public void thePhoneListsTheTabletsAroundAndPairsWithThePickedOne() {
        start(false, false);
        peer.discoverable = peer.listening = true;
        // A second tablet in range makes the list hold two devices.
        new StandInPeer("00:11:22:33:44:66", "Tab2 QPair Device").discoverable = true;
        launch();
        Activity a = search();
        assertEquals("Looking for your tablet…", text(a, R.id.p2p_setup_sub_title));

        // Waits are on the app's clock, in milliseconds: 30000 is 30 s for the search to show its
        // list.
        assertTrue(until(() -> shown(a, R.id.p2p_phone_bt_device_list_view), 30000));
        ListView list = a.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // The list order is not fixed, so the row is picked by the peer's address.
        shadowOf(list).performItemClick(PEER.equals(list.getItemAtPosition(0)) ? 0 : 1);
        AndroidHost.run();

        assertTrue(until(SetupWizardTest::onMainScreen, 60000));
        assertTrue(Properties.isInitialSetupComplete(app));
        assertTrue(Properties.isQPairOn(app));
        assertEquals(PEER, Properties.fromLocal(app).getString(Properties.PEER_BLUETOOTH_ADDRESS, ""));
        // The connected name is the peer's, not that of the second device.
        assertTrue(until(() -> text(top(), R.id.p2p_phone_connection_status_desc).equals("Connected with Tab QPair Device"), 10000));
    }

    static boolean asked() {
        // 100 s covers the whole search before the retry dialog shows.
        return until(() -> dialog() != null && dialog().isShowing(), 100000);
    }

    @Test
    public void withNoTabletFoundTheUserIsAskedAndRetries() {
        start(false, false);
        launch();
        search();
        assertTrue(asked());
        assertEquals("QPair could not connect to the other device. Try again?", shadowOf(dialog()).getMessage().toString());
        // The tablet is made reachable before the retry, so the second search finds it.
        peer.discoverable = peer.listening = true; // the tablet is there now
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(until(SetupWizardTest::onMainScreen, 60000));
    }

    @Test
    public void orExits() {
        start(false, false);
        launch();
        search();
        assertTrue(asked());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AndroidHost.activities.isEmpty());
        // Exiting leaves the initial setup incomplete, so the wizard comes back at the next
        // launch.
        assertFalse(Properties.isInitialSetupComplete(app));
    }
}
