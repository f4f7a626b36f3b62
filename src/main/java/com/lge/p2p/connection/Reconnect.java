/*
 * Runs reconnect polling from connection events. A disconnect while the transport is available
 * starts a run. Each startReconnect queues one RequestPoll 25 seconds later, and its handler asks
 * every IConnectionBearer module to reconnect. A Bluetooth connection failure continues the run
 * only while the peer is marked gone. A Bluetooth connect, a handshake failure or lost
 * availability calls stopReconnect, which resets the count and cancels a pending poll. All
 * handlers synchronize on this instance.
 */
package com.lge.p2p.connection;

import android.content.Context;

import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.ScreenOnEvent;
import com.lge.p2p.module.Modules;
import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.LooperEventBus;

import de.greenrobot.event.EventBus;

public class Reconnect implements IReconnect {

    /**
     * From a count of 0, twenty starts each queue a poll, and the twenty-first resets instead.
     */
    private static final int MAX_TRY = 20;
    private int mRetryCount = 0;
    private boolean mWorking = false;
    private Context mContext;
    private boolean mIsPollingStarted;
    /**
     * Set by a disconnect and cleared by a Bluetooth connect.
     */
    private boolean mIsPeerDisappear;

    @Override
    public boolean isPollingStarted() {
        return mIsPollingStarted;
    }

    /**
     * Its class is also the key that stopReconnect uses to cancel pending posts.
     */
    private static class RequestPoll {
    }

    public Reconnect(Context context) {
        mWorking = false;
        mContext = context;
    }

    public void registerEventBus() {
        Logging.d("registerEventBus");
        LooperEventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        Logging.d("unregisterEventBus");
        LooperEventBus.getDefault().unregister(this);
    }

    public synchronized void startReconnect() {
        Logging.d("startReconnecting :: " + "try = " + mRetryCount + ", Working = " + mWorking);
        // A start while a poll is pending is ignored, so polls never stack.
        if (!mWorking) {
            // Run exhausted: clear the flags without queuing, so the next start begins a new run.
            if (mRetryCount >= MAX_TRY) {
                this.mIsPollingStarted = false;
                mRetryCount = 0;
                return;
            }

            if (mRetryCount == 0) {
                Logging.d("BluetoothEvent.PollingStart()");
                this.mIsPollingStarted = true;
                LooperEventBus.getDefault().postDelayed(
                        new BluetoothEvent.PollingStart(), 500);
            }

            mRetryCount++;
            LooperEventBus.getDefault().postDelayed(new RequestPoll(),
                    25 * 1000);
            mWorking = true;
        }
    }


    public synchronized void onEvent(RequestPoll event) {
        // Clear the pending flag first so a later start can queue the next poll.
        mWorking = false;
        for (IConnectionBearer bearer : Modules.getAllModuleInterfaces(mContext, IConnectionBearer.class)) {
            bearer.reconnect();
        }
    }

    public synchronized void onEvent(BluetoothEvent.ConnectionFailed event) {
        if (isConnectionAvailable() && mIsPeerDisappear) {
            startReconnect();
        } else {
            stopReconnect();
        }
    }

    public synchronized void onEventAsync(ConnectionEvent.ConnectionFailed event) {
        if (event.failHandShake) {
            stopReconnect();
        }
    }

    public synchronized void onEvent(ConnectionEvent.Disconnected event) {
        if (isConnectionAvailable()) {
            mIsPeerDisappear = true;
            startReconnect();
        } else {
            stopReconnect();
        }
    }

    public synchronized void onEvent(BluetoothEvent.Connected event) {
        mIsPeerDisappear = false;
        stopReconnect();
    }

    public synchronized void onEvent(ScreenOnEvent.On event) {
        if (!mIsPollingStarted
                && !Modules.getModuleInterface(mContext, IConnection.class).isConnected()) {
            // Presets the count so the next start queues one last poll without announcing
            // PollingStart: 19 becomes 20, and the start after that hits MAX_TRY and resets.
            mRetryCount = 19;
            return;
        }
    }

    public synchronized void stopReconnect() {
        Logging.d("stop Reconnecting");
        mRetryCount = 0;
        mIsPollingStarted = false;
        if (mWorking) {
            mWorking = false;
            LooperEventBus.getDefault().removeDelayedPost(RequestPoll.class);
        }
    }

    private static boolean isConnectionAvailable() {
        // Reads the latest sticky AvailabilityChanged from the default EventBus; if none has been
        // posted yet, this counts as unavailable.
        ConnectionEvent.AvailabilityChanged event = (ConnectionEvent.AvailabilityChanged) EventBus.getDefault()
                .getStickyEvent(ConnectionEvent.AvailabilityChanged.class);
        if (event != null && event.available) {
            return true;
        } else {
            return false;
        }
    }
}
