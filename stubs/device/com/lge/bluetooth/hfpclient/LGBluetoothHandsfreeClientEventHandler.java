// Stand-in for the device firmware's hands-free client callbacks.
package com.lge.bluetooth.hfpclient;

import android.bluetooth.BluetoothDevice;

public abstract class LGBluetoothHandsfreeClientEventHandler {
    public abstract void onConnectionStateChange(int errcode, BluetoothDevice device, int newState, int prevState);

    public abstract void onCallStateChange(int callId, int status, int callState, int numActive, int numHeld,
            String number, int addrType, boolean outgoing);

    public abstract void onAudioStateChange(int newState, int prevState);
}
