/*
 * Broadcast receiver for screen-on. While Properties.isQPairOn holds, it asks the app connection
 * to connect and then posts ScreenOnEvent.On on the default EventBus.
 */
package com.lge.p2p.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lge.p2p.events.ScreenOnEvent;
import com.lge.p2p.module.Modules;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

public class ScreenOnOffReceiver extends BroadcastReceiver {
    /**
     * Makes register and unregister run once per cycle; unregistering a receiver that is not
     * registered throws IllegalArgumentException on Android.
     */
    boolean mIsRegistered = false;

    public synchronized void register(Context context) {
        if (!mIsRegistered) {
            mIsRegistered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(this, filter);
        }
    }

    public synchronized void unregister(Context context) {
        if (mIsRegistered) {
            mIsRegistered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action) && Properties.isQPairOn(context)) {
            Logging.i("receive ACTION_SCREEN_ON --> do connect()");
            // connect is requested before the event is posted, so handlers of ScreenOnEvent.On run
            // after the connect request.
            Modules.getModuleInterface(context, IConnection.class).connect();
            EventBus.getDefault().post(new ScreenOnEvent.On());
        }
    }
}
