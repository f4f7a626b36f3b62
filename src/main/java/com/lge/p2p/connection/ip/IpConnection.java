/*
 * Provides an IP connection bearer whose only live state is a connected flag, set true by
 * IpConnectionEvent.Connected and false by Disconnected. The on, off, connect, send and setup
 * methods have empty bodies, and isPolling always returns false. The nested LifeCycle module
 * builds the bearer when it receives ApplicationCreated, on its own HandlerThread joined to the
 * default EventBus through a LooperEventBus, and tears it down on ApplicationTerminated. Other
 * modules reach the bearer through getModuleInterface.
 */
package com.lge.p2p.connection.ip;

import android.os.HandlerThread;

import com.lge.p2p.connection.IConnectionBearer;
import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.ApplicationTerminated;
import com.lge.p2p.module.IModule;
import com.lge.p2p.utils.LooperEventBus;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

public class IpConnection implements IConnectionBearer
{
	private static final String TAG = IpConnection.class.getSimpleName();

	/**
	 * Written only by the two onEvent handlers at the end and read by isConnected; starts false.
	 */
	private boolean mIsConnected;

    public static class LifeCycle implements IModule<IConnectionBearer>
    {
        private HandlerThread mHandlerThread;
        private LooperEventBus mLooperEventBus;
        private IConnectionBearer mConnection;

        public LifeCycle()
        {
        }

        /**
         * Must run before ApplicationTerminated, because the terminate handler uses all three
         * fields without checking them for null. Registering the bearer is what lets its
         * IpConnectionEvent handlers receive events.
         */
        public synchronized void onEvent(ApplicationCreated event)
        {
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mLooperEventBus = new LooperEventBus(EventBus.getDefault(), mHandlerThread.getLooper());

            mConnection = new IpConnection();
            mLooperEventBus.register(mConnection);
        }

        public synchronized void onEvent(ApplicationTerminated event)
        {
            // Order matters: off runs while the bearer is still registered, the bearer is
            // unregistered before the reference is dropped, and the looper thread is quit last.
            mConnection.off();
            mLooperEventBus.unregister(mConnection);
            mConnection = null;
            mHandlerThread.quit();
        }

        @Override
        public Class<IConnectionBearer> getModuleInterfaceClass()
        {
            return IConnectionBearer.class;
        }

        @Override
        public IConnectionBearer getModuleInterface()
        {
            return mConnection;
        }
    }

	@Override
	public void on()
	{

	}

	@Override
	public void forceOn()
    {

    }

    @Override
	public void off()
	{

	}

	@Override
	public void connect()
	{

	}

	@Override
	public void send(PeerMessage message)
	{

	}

	@Override
	public boolean isConnected()
	{
		return mIsConnected;
	}

	@Override
    public boolean isPolling()
    {
        return false;
    }

    @Override
    public void reconnect() { }

    @Override
    public void startSetup(boolean isLeading) { }

    @Override
    public void cancelSetup(boolean isLeading) { }

    public void onEvent(IpConnectionEvent.Connected event)
	{
		mIsConnected = true;
	}

	public void onEvent(IpConnectionEvent.Disconnected event)
	{
		mIsConnected = false;
	}
}
