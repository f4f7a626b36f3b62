/*
 * Module that owns a Reconnect and a screen-on receiver while the P2P feature is on. A
 * StateChanged with on creates and registers both; one with off unregisters, stops and drops them.
 * ApplicationCreated must arrive first, since both use the context it stores.
 */
package com.lge.p2p.connection;

import android.content.Context;

import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.IModule;

public class ReconnectionLifeCycle implements IModule<IReconnect> {
    /**
     * Returned while no Reconnect exists, so getModuleInterface never gives null and reports
     * polling as not started.
     */
    private static final IReconnect NOT_POLLING_RECONNECT = new IReconnect() {
        @Override
        public boolean isPollingStarted() {
            return false;
        }
    };

    private Reconnect mReconnect;
    private Context mContext;
    private ScreenOnOffReceiver mScreenOnOffReceiver;

    @Override
    public IReconnect getModuleInterface() {
        return mReconnect != null ? mReconnect : NOT_POLLING_RECONNECT;
    }

    @Override
    public Class<IReconnect> getModuleInterfaceClass() {
        return IReconnect.class;
    }

    public synchronized void onEvent(ApplicationCreated event) {
        mContext = event.application;
    }

    public void onEvent(P2pEvent.StateChanged event) {
        if (event.on) {
            mReconnect = new Reconnect(mContext);
            mReconnect.registerEventBus();

            mScreenOnOffReceiver = new ScreenOnOffReceiver();
            mScreenOnOffReceiver.register(mContext);
        } else {
            if (mReconnect != null) {
                mReconnect.unregisterEventBus();
                mReconnect.stopReconnect();
                mReconnect = null;
            }
            if (mScreenOnOffReceiver != null) {
                mScreenOnOffReceiver.unregister(mContext);
                mScreenOnOffReceiver = null;
            }
        }
    }
}
