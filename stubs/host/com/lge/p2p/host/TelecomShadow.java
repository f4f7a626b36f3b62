// Host stand-in for the telephony part of TelecomManager.endCall, which Robolectric leaves inert: the
// ringing or active call ends, and the phone's call state goes idle as Android reports it.
package com.lge.p2p.host;

import static org.robolectric.Shadows.shadowOf;

import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Implements(TelecomManager.class)
public class TelecomShadow extends ShadowTelecomManager {
    @Implementation
    public boolean endCall() {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Skips the ANSWER_PHONE_CALLS check Android enforces with SecurityException.
        if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) return false;
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        return true;
    }
}
