package com.lge.p2p;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;

import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.properties.Properties;
import com.lge.qpair.UserOnOffReceiver;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The app as the user has set it up, with what it sends to the peer recorded. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTestCase {
    public static class SentToPeer {
        public final List<FlowEvent.Send> sent = new ArrayList<>();

        public void onEvent(FlowEvent.Send send) {
            sent.add(send);
        }
    }

    /**
     * One address for the bonded device and the stored peer, so the two agree.
     */
    protected static final String PEER_ADDRESS = "00:11:22:33:44:55";
    protected Application app;
    protected final SentToPeer peer = new SentToPeer();

    @Before
    public void setUpApp() {
        app = AndroidHost.start();
        AndroidHost.run();
        // All are granted first; a test that denies one does so afterwards.
        shadowOf(app).grantPermissions(RuntimePermissionUtil.QPAIR_PERMISSIONS_LIST);
        Properties.setQpairFirstSetup(app);
        // The setup ends with Bluetooth on, the peer bonded and its address kept.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(PEER_ADDRESS)));
        Properties.fromLocal(app).edit().putBoolean(Properties.SETUP_COMPLETE, true)
                .putString("peer_bluetooth_address", PEER_ADDRESS).commit();
        // Registered last, so nothing sent while setting up is recorded.
        EventBus.getDefault().register(peer);
    }

    protected void userTurns(String onOrOff, boolean reset) {
        // onOrOff is "turn_on" or "turn_off", giving the action "com.lge.qpair.turn_on" or
        // "com.lge.qpair.turn_off"; setClass sends it to UserOnOffReceiver only.
        app.sendBroadcast(new Intent("com.lge.qpair." + onOrOff).putExtra("com.lge.qpair.reset", reset)
                .setClass(app, UserOnOffReceiver.class));
        AndroidHost.run();
    }

    protected boolean stickyIsOn() {
        // A null receiver registers nothing and returns the last sticky broadcast of the action.
        return app.registerReceiver(null, new IntentFilter("com.lge.p2p.STATE_CHANGED"))
                .getBooleanExtra("com.lge.p2p.is_on", false);
    }
}
