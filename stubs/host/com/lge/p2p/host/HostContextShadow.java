// Host stand-in for Android's ContextImpl where Robolectric 4.18.1 falls short: sticky broadcasts
// as a user (else dropped) and binds, which AndroidHost answers with the running service's binder.
package com.lge.p2p.host;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class HostContextShadow extends ShadowContextImpl {
    @Implementation
    protected void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        // The user is ignored; Android delivers to that user only.
        sendStickyBroadcast(intent);
    }

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        return AndroidHost.bind(intent, conn, flags);
    }

    @Implementation
    protected void unbindService(ServiceConnection conn) {
        AndroidHost.unbind(conn);
    }
}
