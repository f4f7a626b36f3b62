/*
 * Records the softphone's login state from its broadcasts: the logout action stores false, and any
 * other action delivered to this receiver stores true.
 */
package com.lge.qpair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;

public class SoftphoneOnOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Logging.d("from SoftPhone: "+action);

        if("com.lge.softphone.NOTIFY_LOGOUT".equals(action)){
            Properties.setSoftphoneStatus(context, false);
        }else {
            Properties.setSoftphoneStatus(context, true);
        }
    }

}
