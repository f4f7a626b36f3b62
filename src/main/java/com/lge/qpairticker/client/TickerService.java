/*
 * A sticky background service that listens for screen-off, screen-on, user-present and the custom
 * "test_action" broadcasts while it is alive. Nothing happens while the share setting is off. When
 * the setting is on, screen-off dismisses the ticker. When the device is also unlocked, the other
 * three actions start TickerClientService with an inform request. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.lge.qpairticker.client;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lge.qpairticker.Logging;
import com.lge.qpairticker.TickerSetting;

public class TickerService extends Service {
    private IntentFilter mFilter;
    BroadcastReceiver mTickerReceiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        Logging.d();
        mFilter = new IntentFilter();
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // this registration lives in the service.
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        mFilter.addAction(Intent.ACTION_USER_PRESENT);

        /* custom action that also triggers a ticker request */
        mFilter.addAction("test_action");

        mTickerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                /* check share setting */
                if (!TickerSetting.isShowTicker(context)) {
                    Logging.d("App sharing setting is off");
                    return;
                }

                Logging.d("action : " + action);

                // Dismissal comes before the lock check, so it still runs when the next check
                // returns early.
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    final TickerMainStarter tickerView = TickerMainStarter
                            .getInstance(context);
                    tickerView.dismiss();
                    Logging.d("ACTION_SCREEN_OFF tickerView :" + tickerView + " is closed");
                }

                /* do not request service while device is locked */
                if (TickerSetting.isLockScreen(context)) {
                    Logging.d("Device status is locked");
                    return;
                }

                /* request app info from TickerClientService on unlock, screen on or test action */
                if (Intent.ACTION_USER_PRESENT.equals(action) ||
                        Intent.ACTION_SCREEN_ON.equals(action) ||
                        "test_action".equals(action)) {
                    Intent tickerIntent = new Intent(
                            context, TickerClientService.class);
                    tickerIntent.setPackage("com.lge.p2p");
                    tickerIntent.putExtra("extra_int_request", TickerClientService.REQUEST_INFORM);
                    // The request code tells TickerClientService to send back app info, which
                    // later arrives at TickerMainStarter as a show-ticker message.
                    context.startService(tickerIntent);
                    Logging.d("start Service TickerClientService");
                }
            }
        };

        registerReceiver(mTickerReceiver, mFilter);
        Logging.d("registerReceiver : mTickerReceiver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d("Ticker service called");
        // START_STICKY lets the system recreate the service after it is killed; onCreate then runs
        // again and registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing the field after unregistering means a second onDestroy does not unregister
        // again.
        if (null != mTickerReceiver) {
            unregisterReceiver(mTickerReceiver);
            Logging.d("unregisterReceiver : mTickerReceiver");
            mTickerReceiver = null;
        }
        Logging.d();
        super.onDestroy();
    }
}
