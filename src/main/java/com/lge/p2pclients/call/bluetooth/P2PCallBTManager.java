/*
 * Picks which Bluetooth call manager to use for this device: tablets get the client-side manager,
 * everything else gets the server-side one.
 */
package com.lge.p2pclients.call.bluetooth;

import android.content.Context;

import com.lge.p2pclients.call.bluetooth.client.P2PCallBTClientMngr;
import com.lge.p2pclients.call.bluetooth.server.P2PCallBTServerMngr;
import com.lge.p2pclients.call.utils.P2PCallUtils;

abstract public class P2PCallBTManager {

    public static P2PCallBTManager getBTManager(Context context) {
        P2PCallBTManager mBTMngr = null;
        // Each branch returns that manager's shared getInstance result, so repeated calls on the
        // same device type get the same object.
        if (P2PCallUtils.getIsTablet(context) == true) {
            mBTMngr = P2PCallBTClientMngr.getInstance(context);
        } else {
            mBTMngr = P2PCallBTServerMngr.getInstance(context);
        }
        return mBTMngr;
    }

    abstract public void connect();

    abstract public void disconnectBT();

    abstract public void unBindProfileService();
}
