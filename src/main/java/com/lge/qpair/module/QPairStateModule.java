package com.lge.qpair.module;

import android.content.Context;

import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.PrivateModule;
import com.lge.p2p.properties.Properties;

import de.greenrobot.event.EventBus;

/**
 * Saves the user's on/off choice (clearing the properties on a reset) and the connection state
 * in the local properties.
 */
public class QPairStateModule extends PrivateModule {

    private Context context;

    public void onEvent(ApplicationCreated event) {
        // Every save reads this context, so this event must come before the others.
        context = event.application;
    }

    public void onEvent(PeerServiceEvent.QPairOnByUser event) {
        save(Properties.IS_ON, true);
        // Posted only after the commit, so its listeners read IS_ON as true.
        EventBus.getDefault().post(new PeerServiceEvent.QPairOnByUserAfterSaved());
    }

    public void onEvent(PeerServiceEvent.QPairOffByUser event) {
        save(Properties.IS_ON, false);
        if (event.doReset) {
            Properties.clearProperties(context);
        }
    }

    public void onEvent(ConnectionEvent.Connected event) {
        save(Properties.IS_CONNECTED, true);
    }

    public void onEvent(ConnectionEvent.Disconnected event) {
        save(Properties.IS_CONNECTED, false);
    }

    private void save(String key, boolean value) {
        // commit, not apply: the value is written before the handler returns.
        Properties.fromLocal(context).edit().putBoolean(key, value).commit();
    }
}
