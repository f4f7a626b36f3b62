/*
 * Starts or stops the client-side TickerService from peer-connection state broadcasts, but only
 * when ticker support is reported.
 */
package com.lge.qpairticker.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.qpairticker.Logging;
import com.lge.qpairticker.TickerSetting;

public class TickerStartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!TickerSetting.isSupported()) {
			Logging.d("Ticker not supported");
			return;
		}
		// Intents without the extra are ignored, so they are not read as disconnects through the
		// false default.
		if (!intent.hasExtra("com.lge.p2p.is_on")) {
			Logging.d("Intent has not extra for P2P_IS_ON");
			return;}

		Logging.d("Ticker Started");
		if ("com.lge.p2p.STATE_CHANGED".equals(intent.getAction())) {
			boolean isP2pConnected = intent.getBooleanExtra("com.lge.p2p.is_on", false);
			Intent i = new Intent(context, TickerService.class);
			i.setPackage("com.lge.qpairticker.client");
			if (isP2pConnected) {
				Logging.d("TickerService startService");
				context.startService(i);
			} else {
				Logging.d("TickerService stopService");
				// Package info saved during the ending session is removed before the service
				// stops.
				TickerSetting.deletePreviousPackageInfo(context);
				context.stopService(i);
			}
		}
	}
}
