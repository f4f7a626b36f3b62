/*
 * Switches QPair off when the device user goes to the background and back on when that user
 * returns, by posting PeerServiceEvent events on the default EventBus. The instance registered for
 * USER_BACKGROUND starts UserSwitchService. That service's own receiver instance registers for
 * USER_FOREGROUND, and on receiving it stops the service, whose onDestroy unregisters it. Below
 * API level 17 every method does nothing.
 */
package com.lge.p2p;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.lge.p2p.events.PeerServiceEvent;

import de.greenrobot.event.EventBus;

@TargetApi(17)
public class UserSwitchReceiver extends BroadcastReceiver {
    /**
     * Evaluated once when the class is loaded; it gates registration, unregistration and event
     * handling alike.
     */
    private static final boolean sIsSupportUserSwitch = Build.VERSION.SDK_INT >= 17;

    private static final String ACTION_USER_BACKGROUND = "android.intent.action.USER_BACKGROUND";
    private static final String ACTION_USER_FOREGROUND = "android.intent.action.USER_FOREGROUND";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (sIsSupportUserSwitch) {
            if (ACTION_USER_BACKGROUND.equals(intent.getAction())) {
                // keep a sticky service alive to listen for the switch back to foreground
                context.startService(new Intent(context, UserSwitchService.class));
                EventBus.getDefault().post(new PeerServiceEvent.QPairOff());

            } else if (ACTION_USER_FOREGROUND.equals(intent.getAction())) {
                // Stopping the service runs its onDestroy, which unregisters this foreground
                // receiver, so it listens only while the user is switched away.
                context.stopService(new Intent(context, UserSwitchService.class));
                EventBus.getDefault().post(new PeerServiceEvent.QPairOn());
            }
        }
    }


    /* APIs */
    void register(Context context) {
        if (sIsSupportUserSwitch) {
            context.registerReceiver(this, new IntentFilter(ACTION_USER_BACKGROUND));
        }
    }

    /**
     * Private because only UserSwitchService registers for the foreground action, on its own
     * receiver instance.
     */
    private void registerForForeground(Context context) {
        if (sIsSupportUserSwitch) {
            context.registerReceiver(this, new IntentFilter(ACTION_USER_FOREGROUND));
        }
    }

    /**
     * Must follow a registration of this instance on the same context, because unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    void unregister(Context context) {
        if (sIsSupportUserSwitch) {
            context.unregisterReceiver(this);
        }
    }


    /* Service that holds the foreground receiver while the user is switched away */
    public static class UserSwitchService extends Service {
        /**
         * A separate instance from the one registered for USER_BACKGROUND, so registering and
         * unregistering it leaves the background registration as it is.
         */
        private final UserSwitchReceiver mReceiver = new UserSwitchReceiver();

        @Override
        public void onCreate() {
            super.onCreate();
            mReceiver.registerForForeground(this);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            return START_STICKY; // recreated by the system if killed
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onDestroy() {
            mReceiver.unregister(this);
            super.onDestroy();
        }
    }
}
