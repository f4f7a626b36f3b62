// The start command: starts the app under Robolectric as Android would, turns the pairing on as the
// quick-settings tile does, with the stand-in peer as the other device, prints what happened, then
// opens the launcher activity as Android's launcher does, prints its screen and writes a PNG of it.
// mvn -B -q test -Dtest=AppStart [-Drole=tablet]
package com.lge.p2p.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.p2p.PeerServiceR1;
import com.lge.p2p.module.IModule;
import com.lge.p2p.module.ModularizedApplication;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.qpair.module.QPairApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON) // the role is set before the Application exists
@Config(shadows = {StandInPeer.Radio.class, StandInPeer.Remote.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen is drawn for the PNG
public class AppStart {

    @Test
    public void start() throws IOException {
        String role = System.getProperty("role", "phone");
        Application app = AndroidHost.start(role.equals("tablet")); // the manifest's, created now
        AndroidHost.run();
        System.out.println("role: " + role + " (isLgTablet " + DeviceProperties.isLgTablet()
                + "), application: " + app.getClass().getName());
        if (!(app instanceof QPairApplication)) throw new AssertionError("not the manifest's Application");
        // The user grants the permissions and has finished the setup with the other device, which is
        // bonded and kept (P2pSetupFlowFragment's record); the stand-in plays that device.
        StandInPeer peer = StandInPeer.inRange(app, role.equals("tablet") ? "Phone" : "Tablet");
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        peer.pairedWith(app);

        // The quick-settings tile turns the pairing on; a phone connects, a tablet is connected to.
        peer.turnOn(app, role.equals("tablet"));
        StandInPeer.until(() -> false, 1000); // the rest of the app hears of it

        StringBuilder modules = new StringBuilder();
        Collection<IModule<?>> list = ReflectionHelpers.callInstanceMethod(ModularizedApplication.class, app, "getModules");
        for (IModule<?> m : list) modules.append(' ').append(m.getClass().getName());
        System.out.println("modules:" + modules);
        System.out.println("PeerServiceR1 running: " + (AndroidHost.service(PeerServiceR1.class) != null));
        Intent state = app.registerReceiver(null, new IntentFilter("com.lge.p2p.STATE_CHANGED"));
        System.out.println("sticky com.lge.p2p.STATE_CHANGED: "
                + (state == null ? "none" : "is_on=" + state.getBooleanExtra("com.lge.p2p.is_on", false)));
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification" + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " (ongoing): " : ": ")
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("qpair_pref is_on: " + Properties.isQPairOn(app) + ", is_connected: "
                + Properties.fromLocal(app).getBoolean(Properties.IS_CONNECTED, false) + ", handshake answer from "
                + peer.name + ": " + peer.answer + ", peer device_name: " + Properties.getPeerName(app, "none"));
    
        // The user taps the app in Android's launcher.
        app.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        StandInPeer.until(() -> false, 1000);
        for (var c : AndroidHost.activities) {
            Activity a = c.get();
            View screen = a.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            texts(screen, texts);
            System.out.println("screen " + a.getClass().getSimpleName() + ":" + texts);
            Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(png));
            String file = "target/" + a.getClass().getSimpleName() + "-" + role + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                png.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("written: " + file);
        }
    }

    /** The texts shown on the screen, in layout order. */
    private static void texts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
