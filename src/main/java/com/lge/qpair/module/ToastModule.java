/*
 * Shows a long toast when the P2P state turns off after initial setup is complete. The Toast is
 * created once when ApplicationCreated arrives and reused for every message, so a StateChanged
 * event must not come before that. On Marshmallow or later with a permission missing, it shows the
 * revoked-permission message. Otherwise it shows the tablet or phone disconnect message at the top
 * of the screen.
 */
package com.lge.qpair.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lge.p2p.R;
import com.lge.p2p.RuntimePermissionUtil;
import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.PrivateModule;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;

public class ToastModule extends PrivateModule {

    private Context context;
    private Toast toast;

    @SuppressLint("ShowToast")
    public void onEvent(ApplicationCreated event) {
        context = event.application;
        // Created with empty text because setText fills it per event; reusing one Toast replaces
        // the shown message instead of queuing another.
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
    }

    public void onEventMainThread(P2pEvent.StateChanged event) {
        if (!event.on && Properties.isInitialSetupComplete(context)) {
            final boolean isTablet = DeviceProperties.isLgTablet();
            final String appName = context.getString(context.getApplicationInfo().labelRes);
            // This branch sets no gravity, so the toast keeps its default or the top gravity left
            // by an earlier disconnect message.
            if (RuntimePermissionUtil.overMarshmallow() && !RuntimePermissionUtil.hasAllSelfPermissions(context)) {
                String message = String.format(context.getString(R.string.p2p_stop_qpair_by_revoke_permission), appName);
                toast.setText(message);
                toast.show();

            } else {
                String message = String.format(context.getString(isTablet ? R.string.p2p_disconnected_msg01_tablet : R.string.p2p_disconnected_msg01_phone), appName);
                toast(message);
            }
        }
    }

    private void toast(String message) {
        if (context != null) {
            // Gravity is reapplied on every call: top of the screen, 82 pixels down.
            toast.setGravity(Gravity.TOP, 0, 82);
            toast.setText(message);
            toast.show();
        }
    }

}
