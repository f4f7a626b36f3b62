// Host stand-in for the hidden BluetoothHeadsetClient, which Robolectric does not shadow: it plays the
// phone's audio gateway at the far end of the hands-free link, as the Bluetooth stack would report it.
// attach() (AndroidHost.start) hands the headset and hands-free proxies to the adapter; ring() is a call
// reaching the phone.
package com.lge.p2p.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothHeadsetClientCall;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(value = BluetoothHeadsetClient.class, isInAndroidSdk = false)
public class HeadsetClientShadow {
    /** The link, its audio and the call on the gateway; the client's requests, in order. */
    public static volatile int state, audio;
    public static volatile BluetoothHeadsetClientCall call;
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    /** The adapter's profile proxies: a headset (no other headset connected) and the hands-free client. */
    public static void attach(BluetoothAdapter adapter) {
        state = BluetoothProfile.STATE_DISCONNECTED;
        audio = BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED;
        call = null;
        requests.clear();
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET_CLIENT, Shadow.newInstanceOf(BluetoothHeadsetClient.class));
    }

    /** A call comes in on the phone: the gateway reports it incoming (state 4). */
    public static void ring(BluetoothDevice device, String number) {
        report(device, 1, 4, number);
    }

    @Implementation
    protected boolean connect(BluetoothDevice device) {
        requests.add("connect");
        // The link goes straight to connected, where the Bluetooth stack broadcasts
        // STATE_CONNECTING first.
        link(device, BluetoothProfile.STATE_CONNECTED);
        return true;
    }

    @Implementation
    protected boolean disconnect(BluetoothDevice device) {
        if (device == null) return false;
        requests.add("disconnect");
        link(device, BluetoothProfile.STATE_DISCONNECTED);
        return true;
    }

    /**
     * One link serves every device: the device argument is ignored, where the real client reports
     * each device's own state.
     */
    @Implementation
    protected int getConnectionState(BluetoothDevice device) {
        return state;
    }

    @Implementation
    protected int getAudioState(BluetoothDevice device) {
        return audio;
    }

    /** The phone answers: the call goes active (0) and its audio comes over the link. */
    @Implementation
    protected boolean acceptCall(BluetoothDevice device, int flag) {
        // The flag, which tells the real client what to do with another active call, is ignored.
        requests.add("accept");
        if (call == null) return false;
        report(device, call.getId(), 0, call.getNumber());
        audio(device, BluetoothHeadsetClient.STATE_AUDIO_CONNECTED);
        return true;
    }

    @Implementation
    protected boolean rejectCall(BluetoothDevice device) {
        requests.add("reject");
        return end(device);
    }

    @Implementation
    protected boolean terminateCall(BluetoothDevice device, BluetoothHeadsetClientCall which) {
        // The argument is ignored: the one call held here ends.
        requests.add("terminate");
        return end(device);
    }

    @Implementation
    protected boolean connectAudio(BluetoothDevice device) {
        audio(device, BluetoothHeadsetClient.STATE_AUDIO_CONNECTED);
        return true;
    }

    @Implementation
    protected boolean disconnectAudio(BluetoothDevice device) {
        audio(device, BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED);
        return true;
    }

    /** The call ends (7) and its audio goes. */
    private static boolean end(BluetoothDevice device) {
        if (call == null) return false;
        report(device, call.getId(), 7, call.getNumber());
        call = null;
        audio(device, BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED);
        return true;
    }

    private static void report(BluetoothDevice device, int id, int callState, String number) {
        call = new BluetoothHeadsetClientCall(device, id, callState, number, false, false, false);
        send(new Intent(BluetoothHeadsetClient.ACTION_CALL_CHANGED).putExtra(BluetoothHeadsetClient.EXTRA_CALL, call));
    }

    private static void link(BluetoothDevice device, int to) {
        int from = state;
        state = to;
        send(new Intent(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, from).putExtra(BluetoothProfile.EXTRA_STATE, to));
    }

    private static void audio(BluetoothDevice device, int to) {
        int from = audio;
        audio = to;
        send(new Intent(BluetoothHeadsetClient.ACTION_AUDIO_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, from).putExtra(BluetoothProfile.EXTRA_STATE, to));
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
