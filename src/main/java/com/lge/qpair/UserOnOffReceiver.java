/*
 * Turns user turn-on and turn-off broadcasts into PeerServiceEvent posts on the default EventBus.
 * Turn-on first checks whether initial setup is finished. If setup is not finished, it opens the
 * setup activity and collapses the status bar instead of posting QPairOnByUser. Turn-off posts a
 * plain off event unless the request came from the peer. It also posts a reset off event when the
 * reset extra is set.
 */
package com.lge.qpair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.p2p.R;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UserOnOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.lge.qpair.turn_on".equals(intent.getAction())) {
            boolean isInitialSettingStarted = initialSettingStart(context);
            if (!isInitialSettingStarted) {
                Logging.d("turn on - start QPair and PeerServiceR1");
                EventBus.getDefault().post(new PeerServiceEvent.QPairOnByUser());
            }
        } else if ("com.lge.qpair.turn_off".equals(intent.getAction())) {
            // Both extras default to false when absent, so a bare turn-off intent posts only the
            // plain off event.
            boolean doReset = intent.getBooleanExtra("com.lge.qpair.reset", false);
            boolean isPeerRequest = intent.getBooleanExtra("com.lge.qpair.off_from_peer", false);
            // A local reset posts two events, the plain off first and then the reset off. A peer
            // reset posts only the reset one, and a peer turn-off without reset posts nothing.
            if (!isPeerRequest) {
                Logging.d("QuickSetting turn off - stop PeerServiceR1");
                EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser(false, isPeerRequest));
            }
            if (doReset) {
                Logging.d("Reset & turn off - stop PeerServiceR1");
                EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser(doReset));
            }
        }
    }

    private void showPairDeviceTurnOnToastMsg(Context context) {
        final String appName = context.getString(context.getApplicationInfo().labelRes);
        final boolean isTablet = DeviceProperties.isLgTablet();
        // A tablet picks the phone-toast string and a phone picks the tablet-toast string, each
        // formatted with the app label.
        String toastMsg = isTablet ? String.format(context.getString(R.string.p2p_turn_on_phone_toast_VZW), appName)
                : String.format(context.getString(R.string.p2p_turn_on_tablet_toast_VZW), appName);
        // The toast is requested by broadcast, carrying text, gravity and a 6000 ms delay as
        // extras, rather than being shown here.
        Intent toastIntent = new Intent();
        toastIntent.setAction("lge.intent.action.toast");
        toastIntent.putExtra("text", toastMsg);
        toastIntent.putExtra("gravity", 1);
        toastIntent.putExtra("delay", 6000l);
        context.sendBroadcast(toastIntent);
    }

    /**
     * Returns true whenever setup is incomplete, so the caller skips the on event, even if
     * startActivity threw, since that exception is only printed.
     */
    private boolean initialSettingStart(Context context) {
        if (!Properties.isInitialSetupComplete(context)) {
            try {
                // NEW_TASK is needed because a receiver's context is not an activity.
                Intent i = new Intent("com.lge.p2p.action_start_main").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            collapseStatusBarPanel(context);
            return true;
        }
        return false;
    }

    /**
     * Every reflection failure is swallowed, so a device without this method just leaves the panel
     * open.
     */
    private void collapseStatusBarPanel(Context context) {
        try {
            // StatusBarManager is a hidden API, so it is reached by reflection
            Object statusBarManager = context.getSystemService("statusbar");
            if (statusBarManager != null) {
                Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
                Method collapsePanelsMethod = statusBarManagerClass.getMethod("collapsePanels");
                collapsePanelsMethod.invoke(statusBarManager);
            }
        } catch (ClassNotFoundException e) {
            // no-op
        } catch (LinkageError e) {
            // no-op
        } catch (NoSuchMethodException e) {
            // no-op
        } catch (IllegalAccessException e) {
            // no-op
        } catch (IllegalArgumentException e) {
            // no-op
        } catch (InvocationTargetException e) {
            // no-op
        }
    }

}
