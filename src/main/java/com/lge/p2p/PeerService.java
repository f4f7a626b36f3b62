/*
 * A bind-only service that creates one PeerContextR0 binder in onCreate and returns that same
 * binder to every onBind call, whatever the Intent.
 */
package com.lge.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lge.p2p.utils.Logging;

public class PeerService extends Service {
    private IBinder mBinderR0;

    @Override
    public void onCreate() {
        Logging.i();
        super.onCreate();
        mBinderR0 = new PeerContextR0(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logging.i();
        return mBinderR0;
    }

    @Override
    public void onDestroy() {
        Logging.i();
        super.onDestroy();
    }
}
