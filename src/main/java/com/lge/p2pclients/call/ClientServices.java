package com.lge.p2pclients.call;

import android.content.Context;

/**
 * Starts and stops the call service for P2PCallReceiver.
 */
public interface ClientServices {
    public void startClientService(Context context);

    public void stopClientService(Context context);
}
