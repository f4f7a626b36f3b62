package com.lge.qpairticker.server;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lge.qpairticker.Logging;
import com.lge.qpairticker.TickerShareDataIntent;

import java.util.List;

/**
 * Asks an app for the data it shares with the peer. The app answers with
 * com.lge.qpairticker.SEND_SHARE_INFO carrying the same info id (TickerServerShareDataReceiver).
 */
public class TickerServerShareDataRequseter {

	/** Returns true when the package has a receiver for the action and the request was sent. */
	public boolean sendActionForRequsetShareData(Context context, String packageName, String action, String infoId) {
		// Limited to the one package, so no other app receives the request.
		Intent request = new Intent(action).setPackage(packageName);
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(request, 0);
		Logging.d("receivers of " + action + " in " + packageName + " : " + receivers.size());
		// With no receiver no SEND_SHARE_INFO answer can come, so nothing is sent.
		if (receivers.isEmpty()) return false;
		// The answer carries this id back, so it can be matched to this request.
		request.putExtra(TickerShareDataIntent.EXTRA_STRING_INFO_ID, infoId);
		context.sendBroadcast(request);
		return true;
	}
}
