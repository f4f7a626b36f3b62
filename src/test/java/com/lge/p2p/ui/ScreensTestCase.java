package com.lge.p2p.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.p2p.R;
import com.lge.p2p.host.AndroidHost;
import com.lge.p2p.host.StandInPeer;
import com.lge.p2p.properties.Properties;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

/** The screens as the user opens them, the app in its role with the stand-in as the other device. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StandInPeer.Radio.class, StandInPeer.Remote.class})
public abstract class ScreensTestCase {
    protected static final String PEER = "00:11:22:33:44:55", APP = "AA:BB:CC:DD:EE:FF";
    protected Application app;
    protected StandInPeer peer;

    /** The app starts; the user has granted what it asks for; set up: paired with the stand-in earlier. */
    protected void start(boolean tablet, boolean setUp) {
        app = AndroidHost.start(tablet);
        peer = StandInPeer.inRange(app, tablet ? "Phone QPair Device" : "Tab QPair Device");
        // The overlay permission is an app op, not a runtime permission, so it is allowed here for
        // the app's uid and package.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The pairing is stored before the host runs, so the app starts already set up.
        if (setUp) {
            peer.pairedWith(app);
            Properties.setQpairFirstGuide(app); // the guide it showed then is seen
        }
        // Runs the queued start-up work, so tests act on an app that has finished starting.
        AndroidHost.run();
    }

    @After
    public void off() throws InterruptedException {
        AndroidHost.end();
    }

    /** The user taps the app in Android's launcher; the activity then on top. */
    protected Activity launch() {
        app.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AndroidHost.run();
        return top();
    }

    protected static Activity top() {
        // The last tracked activity is the top one; with none open this is null.
        return AndroidHost.activities.isEmpty() ? null : AndroidHost.activities.get(AndroidHost.activities.size() - 1).get();
    }

    /** Set up, the user opens the app and turns the pairing on; it connects with the stand-in. */
    protected Activity connected(boolean tablet) {
        start(tablet, true);
        peer.listening = !tablet;
        Activity a = launch();
        tap(R.id.switch1);
        if (tablet) { // once the tablet's own tries have ended, it listens and the phone connects
            // A condition that is never true just lets 5 seconds pass.
            StandInPeer.until(() -> false, 5000);
            StandInPeer.until(peer::connect, 30000);
        }
        // Connected only counts once the local flag is set and the peer's version has arrived, so
        // its properties have been synced.
        StandInPeer.until(() -> Properties.fromLocal(app).getBoolean(Properties.IS_CONNECTED, false)
                && Properties.fromPeer(app).getInt(Properties.VERSION, 0) > 0, 30000);
        StandInPeer.until(() -> false, 500); // the screens hear of it
        return a;
    }

    protected static AlertDialog dialog() {
        // Null if no dialog has been shown, and then answer() fails.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The user answers the dialog on top. */
    protected static void answer(int button) {
        dialog().getButton(button).performClick();
        AndroidHost.run();
    }

    /** The resource a view's image was made from. */
    protected static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected static void menu(Activity a, int item) {
        shadowOf(a).clickMenuItem(item);
        AndroidHost.run();
    }

    /** Taps a view of the top activity. */
    protected static void tap(int id) {
        top().findViewById(id).performClick();
        AndroidHost.run();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        // A missing view counts as not shown. isShown() is also false when an ancestor is hidden.
        return v != null && v.isShown();
    }
}
