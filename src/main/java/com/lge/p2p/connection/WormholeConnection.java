/*
 * Fans the app-level IConnection calls out to the bearer modules, looked up from Modules on every
 * call, so a bearer added or removed later is picked up by the next call. Commands go to each
 * bearer in lookup order. The status queries return true as soon as one bearer reports true, and
 * false when none does or there are none. The nested LifeCycle creates the instance on
 * ApplicationCreated and drops it on ApplicationTerminated.
 */
package com.lge.p2p.connection;

import android.content.Context;

import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.ApplicationTerminated;
import com.lge.p2p.module.IModule;
import com.lge.p2p.module.Modules;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.PeerMessage;

// Delegates every call to all registered IConnectionBearer modules.
public class WormholeConnection implements IConnection
{
    private final Context mContext;

    public WormholeConnection(Context context) {
        this.mContext = context;
    }

    @Override
    public void forceOn() {
        for (IConnectionBearer bearer : Modules.getAllModuleInterfaces(mContext, IConnectionBearer.class)) {
            bearer.forceOn();
        }
    }

    @Override
    public void on() {
        for (IConnectionBearer bearer : Modules.getAllModuleInterfaces(mContext, IConnectionBearer.class)) {
            bearer.on();
        }
    }

    @Override
    public void off() {
        for (IConnectionBearer bearer : Modules.getAllModuleInterfaces(mContext, IConnectionBearer.class)) {
            bearer.off();
        }
    }

    @Override
    public void connect() {
        for (IConnectionBearer bearer : Modules.getAllModuleInterfaces(mContext, IConnectionBearer.class)) {
            bearer.connect();
        }
    }

    @Override
    public void send(PeerMessage message) {
        for (IConnectionBearer bearer : Modules.getAllModuleInterfaces(mContext, IConnectionBearer.class)) {
            // Each bearer gets the message, so with two bearers it is sent twice, once per
            // transport.
            Logging.d(message + " is sent through ConnectionBearer " + bearer + ".");
            bearer.send(message);
        }
    }

    @Override
    public boolean isConnected() {
        for (IConnectionBearer bearer : Modules.getAllModuleInterfaces(mContext, IConnectionBearer.class)) {
            // Stops at the first connected bearer; later ones are not queried.
            if (bearer.isConnected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPolling() {
        for(IConnectionBearer connectionBearer : Modules.getAllModuleInterfaces(mContext, IConnectionBearer.class)) {
            if(connectionBearer.isPolling()) { return true; }
        }
        return false;
    }

    public static class LifeCycle implements IModule<IConnection> {
        private IConnection mConnection;

        @Override public IConnection getModuleInterface() {
            // Null before ApplicationCreated and after ApplicationTerminated.
            return mConnection;
        }

        @Override public Class<IConnection> getModuleInterfaceClass() {
            return IConnection.class;
        }

        public synchronized void onEvent(ApplicationCreated event) {
            mConnection = new WormholeConnection(event.application);
        }

        public synchronized void onEvent(ApplicationTerminated event) {
            mConnection = null;
        }
    }
}
