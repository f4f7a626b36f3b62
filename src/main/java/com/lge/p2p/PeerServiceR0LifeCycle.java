/*
 * Keeps PeerService running only while the peer service is on and the qmemo/enabled property is
 * true on either the local or the peer client, defaulting to false. A StateChanged event supplies
 * the context and the on/off flag and re-reads the property. Later PropertyChanged events for that
 * key re-evaluate the decision only once a context has been stored.
 */
package com.lge.p2p;

import android.content.Context;
import android.content.Intent;

import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.module.PrivateModule;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.PropertiesEvent;
import com.lge.p2p.utils.Logging;

public class PeerServiceR0LifeCycle extends PrivateModule {
    private Context context;
    private boolean isPeerServiceOn = false;
    private boolean isQMemoClientOn = false;

    public void onEvent(P2pEvent.StateChanged e) {
        isPeerServiceOn = e.on;
        context = e.context;
        isQMemoClientOn = readQMemoEnabled(context);
        startOrStopR0Service();
    }

    public void onEvent(PropertiesEvent.PropertyChanged e) {
        if ("qmemo/enabled".equals(e.propertiesKey) && context != null) {
            isQMemoClientOn = readQMemoEnabled(context);
            startOrStopR0Service();
        }
    }

    /**
     * Does nothing until the first StateChanged supplies a context. After that, every call issues
     * either startService or stopService, even when the outcome has not changed since the last
     * call.
     */
    private void startOrStopR0Service() {
        if (context != null) {
            Intent serviceIntent = new Intent(context, PeerService.class);
            if (isPeerServiceOn && isQMemoClientOn) {
                Logging.i("startService " + serviceIntent);
                context.startService(serviceIntent);
            } else {
                Logging.i("stopService " + serviceIntent);
                context.stopService(serviceIntent);
            }
        }
    }

    private static boolean readQMemoEnabled(Context context) {
        return	Properties.fromLocalClient(context).getBoolean("qmemo/enabled", false)
                || Properties.fromPeerClient(context).getBoolean("qmemo/enabled", false);
    }
}
