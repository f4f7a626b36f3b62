// Stands in for the device's multi-SIM SMS manager (firmware, no registry serves it). The host
// has one SIM, so there is no multi-SIM manager: getDefault() answers null, as on such a device.
package com.lge.telephony.msim;

import android.app.PendingIntent;

import java.util.ArrayList;

public class LGMSimSmsManager {
    public static LGMSimSmsManager getDefault() {
        return null;
    }

    public void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int simNumber) {
        android.telephony.SmsManager.getDefault().sendMultipartTextMessage(destinationAddress, scAddress, parts,
                sentIntents, deliveryIntents);
    }
}
