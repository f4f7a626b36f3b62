/*
 * Starts PeerServiceR1 when the service is created on API level 23 or higher and at least one of
 * the app's core runtime permissions is not granted. It does nothing on start commands and refuses
 * binding by returning null.
 */
package com.lge.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lge.p2p.utils.Logging;

public class PeerServiceR1RevokeStarterService extends Service {
    @Override
    public void onCreate() {
        Logging.d("onCreate()");
        super.onCreate();
        if (RuntimePermissionUtil.overMarshmallow()) {
            boolean hasAllPermissions = RuntimePermissionUtil.hasAllSelfPermissions(this);
            Logging.d("hasAllPermissions = " + hasAllPermissions);
            // A single missing permission is enough to start PeerServiceR1; when every core
            // permission is granted, creating this service has no further effect.
            if (!hasAllPermissions) {
                Logging.d("start PeerServiceR1 by revoke permission");
                startService(new Intent(this, PeerServiceR1.class));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d("onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
