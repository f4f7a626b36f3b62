/*
 * Handles the server's inform broadcast. When ticker display is enabled and the screen is
 * unlocked, it posts the app component name, the qslide package list and a copy of the broadcast
 * to TickerMainStarter's handler as MSG_SHOW_TICKER. A name equal to the one stored from the
 * previous broadcast, or a message with nothing to show, is dropped.
 */
package com.lge.qpairticker.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.lge.qpairticker.Logging;
import com.lge.qpairticker.TickerIntent;
import com.lge.qpairticker.TickerSetting;

import java.util.ArrayList;

public class TickerClientEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// These gates run before the action check, so every received broadcast costs several
		// provider queries even when the action is not handled.
		if (!TickerSetting.isShowTicker(context)) {
			Logging.d("App sharing setting is off");
			return;
		} else if (TickerSetting.isLockScreen(context)) {
			Logging.d("Device status is locked");
			return;
		}

		if (TickerIntent.ACTION_SERVER_SERVER_INFORM.equals(action)) {
			Logging.i("ACTION_SERVER_SERVER_INFORM");
			String appComponetName = intent
					.getStringExtra(TickerIntent.EXTRA_STRING_APP_COMPONET_NAME);

			ArrayList<String> qSlidePackage = intent.getStringArrayListExtra(TickerIntent.EXTRA_STRING_QSLICE_PACKAGE_NAME);

			// check same informanition to previously received
			boolean isSame = TickerSetting.isSamePreviousPackageInfo(context,
					appComponetName);

			// The previous-name call also stores the new name, so it runs exactly once per
			// broadcast. A name equal to the last one, ignoring case, is dropped even if the
			// qslide list changed.
			if (isSame) {
				Logging.d("previous Package is same with current package");
			} else if (TextUtils.isEmpty(appComponetName)
					&& ((qSlidePackage == null) || ((qSlidePackage != null) && (qSlidePackage
							.size() <= 0)))) {
				// nothing to show
			} else {
				// Reached when the app name is non-empty or the qslide list has at least one
				// entry.
				Logging.d("appComponetName : " + appComponetName
						+ "QslidePackage" + qSlidePackage);

				TickerMainStarter tickerView = TickerMainStarter
						.getInstance(context);
				Logging.i("action : " + action + " tickerView " + tickerView);

				// The clone's component is cleared, so the copy stored in the bundle names no
				// target class.
				Intent i = (Intent) intent.clone();
				i.setComponent(null);
				Bundle data = new Bundle();
				data.putString(TickerIntent.EXTRA_STRING_APP_COMPONET_NAME,
						appComponetName);
				data.putStringArrayList(TickerIntent.EXTRA_STRING_QSLICE_PACKAGE_NAME, qSlidePackage);
				data.putParcelable(TickerIntent.EXTRA_OBJECT_SHARE_INFO_INTENT,
						i);
				// The message is handled later on the handler's own thread, so onReceive returns
				// before any ticker is shown.
				Message msg = Message.obtain();
				msg.what = TickerMainStarter.MSG_SHOW_TICKER;
				msg.setData(data);

				tickerView.getHandler().sendMessage(msg);
			}
		}
	}
}
