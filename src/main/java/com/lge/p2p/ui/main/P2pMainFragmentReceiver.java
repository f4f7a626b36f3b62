/*
 * Handles one broadcast action that stops peer ringing. It posts a Dismiss event on the default
 * EventBus and commits false under "ring/is_play" in the local client properties; any other action
 * is only logged.
 */
package com.lge.p2p.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

public class P2pMainFragmentReceiver extends BroadcastReceiver {
  private String mTAG = P2pMainFragmentReceiver.class.getSimpleName();

  public static final String ACTION_R_RING_MY_PEER_DISMISS =
    "com.lge.p2p.r.RING_MY_PEER.dismiss";

  @Override public void onReceive(Context context, Intent intent) {
    Logging.e(mTAG, "onReceive : ");
    String action = intent.getAction();
    Logging.e(mTAG, "action : " + action);

    if (ACTION_R_RING_MY_PEER_DISMISS.equals(action)) {
      EventBus.getDefault().post(new Dismiss());
      Properties.fromLocalClient(context).edit().putBoolean("ring/is_play", false)
        .commit();
    }
  }

  /**
   * Carries no data, so subscribers match on the type alone. As a non-static inner class, each
   * instance holds the receiver that created it.
   */
  public class Dismiss {
    public Dismiss(){

    }
  }
}
