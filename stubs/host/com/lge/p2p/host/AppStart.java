// The start command: starts the app under Robolectric as Android would, turns the pairing on as the
// quick-settings tile does and prints what happened. mvn -B -q test -Dtest=AppStart [-Drole=tablet]
package com.lge.p2p.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.lge.p2p.PeerServiceR1;
import com.lge.p2p.RuntimePermissionUtil;
import com.lge.p2p.module.IModule;
import com.lge.p2p.module.ModularizedApplication;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.qpair.UserOnOffReceiver;
import com.lge.qpair.module.QPairApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON) // the role is set before the Application exists
public class AppStart {
    @Test
    public void start() {
        String role = System.getProperty("role", "phone");
        if (role.equals("tablet")) {
            ShadowSystemProperties.override("ro.build.characteristics", "tablet");
            ShadowSystemProperties.override("ro.product.manufacturer", "lge");
            ShadowBuild.setManufacturer("lge");
        }
        Application app = RuntimeEnvironment.getApplication(); // the manifest's, created now
        if (role.equals("tablet")) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        }
        AndroidHost.run();
        System.out.println("role: " + role + " (isLgTablet " + DeviceProperties.isLgTablet()
                + "), application: " + app.getClass().getName());
        if (!(app instanceof QPairApplication)) throw new AssertionError("not the manifest's Application");
        // The launcher activity starts here (a later issue).

        // The user grants the permissions and has finished the setup (P2pSetupFlowFragment's record).
        shadowOf(app).grantPermissions(RuntimePermissionUtil.QPAIR_PERMISSIONS_LIST);
        Properties.setQpairFirstSetup(app);
        Properties.fromLocal(app).edit().putBoolean(Properties.SETUP_COMPLETE, true).commit();

        // The quick-settings tile turns the pairing on.
        app.sendBroadcast(new Intent("com.lge.qpair.turn_on").setClass(app, UserOnOffReceiver.class));
        AndroidHost.run();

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
        System.out.println("qpair_pref is_on: " + Properties.isQPairOn(app));
    }
}
