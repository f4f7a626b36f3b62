/*
 * Forwards SEND_SHARE_INFO broadcasts from sharing apps to TickerServerService as SEND_INFORM
 * commands; cloning the intent keeps all of the reply's extras.
 */
package com.lge.qpairticker.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.qpairticker.Logging;

public class TickerServerShareDataReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logging.d("recive action is " + action);
		if ("com.lge.qpairticker.SEND_SHARE_INFO".equals(action)) {
			Intent shareDataIntent = (Intent) intent.clone();
			// The sender's component is cleared so that the new action and this app's package
			// decide where the intent goes.
			shareDataIntent.setComponent(null);
			shareDataIntent.setAction("com.lge.qpairticker.server.TickerServerService");
			shareDataIntent.setPackage(context.getPackageName());// keep the forwarded intent inside this app
			shareDataIntent.putExtra("extra_int_handling_intent_key", TickerServerService.SEND_INFORM);
			context.startService(shareDataIntent);
		}
	}
}
