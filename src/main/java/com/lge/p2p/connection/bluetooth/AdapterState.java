/*
 * Publishes Bluetooth adapter availability as a sticky ConnectionEvent.AvailabilityChanged on the
 * default EventBus, so a late reader such as Reconnect's availability check still sees the last
 * value. It posts the current state when constructed and again on each register, then follows
 * adapter broadcasts while registered. It also gives BluetoothConnection the adapter's enabled
 * check and an enable request.
 */
package com.lge.p2p.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lge.p2p.events.ConnectionEvent;

import de.greenrobot.event.EventBus;

class AdapterState extends BroadcastReceiver {
    boolean mIsRegistered = false;

    AdapterState(Context context) {
        postAvailability(isBluetoothOn(), isBluetoothOn(), context);
    }

    /**
     * Only STATE_ON and STATE_TURNING_OFF publish; other transitions are ignored. The first flag
     * is availability and the second the availability before (ConnectionEvent's wasAvailable).
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isTurnedOn(intent)) {
            postAvailability(true, false, context.getApplicationContext());
        } else if (isTurningOff(intent)) {
            postAvailability(false, true, context.getApplicationContext());
        }
    }

    /**
     * turningOff is passed on as the second constructor argument; the constructor and register
     * pass the current state for both flags.
     */
    private static void postAvailability(boolean availability, boolean turningOff, Context context) {
        EventBus.getDefault().postSticky(new ConnectionEvent.AvailabilityChanged(availability, turningOff, context));
    }

    synchronized void register(Context context) {
        if (!mIsRegistered) {
            mIsRegistered = true;
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(this, filter);

            postAvailability(isBluetoothOn(), isBluetoothOn(), context);
        }
    }

    synchronized void unregister(Context context) {
        if (mIsRegistered) {
            mIsRegistered = false;
            context.unregisterReceiver(this);
        }
    }

    private boolean isTurnedOn(Intent intent) {
        // A missing extra defaults to STATE_OFF here and to STATE_ON in isTurningOff, so an intent
        // without a state matches neither check.
        return BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
    }

    private boolean isTurningOff(Intent intent) {
        return BluetoothAdapter.STATE_TURNING_OFF == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
    }

    boolean isBluetoothOn() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    void setBluetoothOn() {
        // Only requests enabling; BluetoothConnection polls isBluetoothOn afterwards to see
        // whether it took effect.
        BluetoothAdapter.getDefaultAdapter().enable();
    }
}
