// Stand-in for the device firmware's hands-free client profile (profile 20), used only below API 21.
// Inert: no proxy is ever handed out, and every link reads as disconnected.
package com.lge.bluetooth.hfpclient;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.IBinder;

import java.util.Collections;
import java.util.List;

public final class LGBluetoothHandsfreeClient implements BluetoothProfile {
    public static boolean getProfileProxy(Context context, ServiceListener listener) {
        return false;
    }

    public static void closeProfileProxy(LGBluetoothHandsfreeClient client) {
    }

    public List<BluetoothDevice> getConnectedDevices() {
        return Collections.emptyList();
    }

    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
        return Collections.emptyList();
    }

    public int getConnectionState(BluetoothDevice device) {
        return STATE_DISCONNECTED;
    }

    public void onServiceConnected(IBinder service) {
    }

    public void onServiceDisconnected() {
    }

    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean connect(BluetoothDevice device) {
        return false;
    }

    public boolean disconnect(BluetoothDevice device) {
        return false;
    }

    public boolean acceptCall(BluetoothDevice device, int flag) {
        return false;
    }

    public boolean rejectCall(BluetoothDevice device) {
        return false;
    }

    public boolean terminateCall(BluetoothDevice device, int index) {
        return false;
    }

    public int getAudioState(BluetoothDevice device) {
        return 0;
    }

    public boolean connectAudio() {
        return false;
    }

    public boolean disconnectAudio() {
        return false;
    }

    public void registerEventHandler(LGBluetoothHandsfreeClientEventHandler handler) {
    }

    public void unregisterEventHandler() {
    }
}
