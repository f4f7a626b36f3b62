/*
 * An invisible pass-through activity launched from notification intents. The hotspot action sends
 * a tethering broadcast that carries the peer name. Any other launch, including one without an
 * action, posts a user-initiated QPair off event. It finishes in onCreate, and again on pause, so
 * it does not stay on screen.
 */
package com.lge.p2p.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lge.p2p.R;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

public class P2pNotificationDummyActivity extends FragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logging.d();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p2p_noti_dialog_dummy_activity);

        Intent intent = getIntent();
        // A null intent or any other action falls through to the QPair off branch.
        if(intent != null && "com.lge.p2pclients.tethering.call_hotspot_from_noti_action".equals(intent.getAction()))
        {
           stopHotspotNotifyingAction(getApplicationContext());
        }else{
            Logging.d("stop PeerServiceR1");
            EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser());
        }
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        finish();
    }

    private void stopHotspotNotifyingAction(Context context){
        Logging.d("stopHotspotNotifyingAction");
        Intent hotspotIntent = new Intent("com.lge.p2pclients.tethering.start_tethering_from_noti");
        hotspotIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The peer name falls back to the short unknown string, and is_hotspot_on is always true
        // in this broadcast.
        hotspotIntent.putExtra("model_name", Properties.getPeerName(context, context.getString(R.string.p2p_unknown_SHORT)));
        hotspotIntent.putExtra("is_hotspot_on", true);
        context.sendBroadcast(hotspotIntent);
    }
}
