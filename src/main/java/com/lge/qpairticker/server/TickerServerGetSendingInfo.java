/*
 * Records what the server device is showing and asks those apps to share data. It records the
 * component of the most recent non-home task and, when floating-window sharing is supported, the
 * packages that run the floating-window service. getShareDataAppCountAndgetScreenInform returns
 * how many share requests succeeded. The getters expose what that call gathered, so it must run
 * first; the component is re-read on every call, the package list only when sharing is supported.
 */
package com.lge.qpairticker.server;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lge.qpairticker.Logging;
import com.lge.qpairticker.TickerServerInfoId;
import com.lge.qpairticker.TickerSetting;

import java.util.ArrayList;
import java.util.List;

public class TickerServerGetSendingInfo {
	private int mShareAppCount = 0;
	private ComponentName mAppComponetName = null;
	private ArrayList<String> mQslidePackage = null;

	public ComponentName getAppComponetName() {
		return mAppComponetName;
	}

	public ArrayList<String> getQslidePackage() {
		return mQslidePackage;
	}

	private void setShareAppCount(int shareAppCount) {
		mShareAppCount = shareAppCount;
	}

	// it should be check how many Application is able to share data
	// and send request that is able to share data to application.
	// return the number of application which are able to receive data.
	public int getShareDataAppCountAndgetScreenInform(Context context, TickerServerInfoId InfoId) {
		// Up to three requests go out (recent app, first slide, second slide), and each one the
		// requester reports as sent adds one. Example: the app accepts and one of two slides
		// accepts, giving 2. The service waits for that many replies.
		mAppComponetName = getRecentAppComponentName(context);
		if (TickerSetting.isSupportQslideShare()) mQslidePackage = getQSlidePackageName(context);

		// Reset so the returned count covers only this call.
		setShareAppCount(0);

		TickerServerShareDataRequseter checkRequestData = new TickerServerShareDataRequseter();

		// Each target gets its own reference ID from InfoId, so its reply can be matched to the
		// right slot.
		if ((mAppComponetName != null)
				&& checkRequestData.sendActionForRequsetShareData(context, mAppComponetName.getPackageName(),
						"com.lge.qpairticker.REQUSET_SHARE_INFO", InfoId.referenceID_App)) {
			mShareAppCount++;
		}
		if (mQslidePackage != null && mQslidePackage.size() > 0) {

			if (checkRequestData.sendActionForRequsetShareData(context, mQslidePackage.get(0),
					"com.lge.qpairticker.REQUSET_SHARE_INFO", InfoId.referenceID_Qslide1)) {
				mShareAppCount++;
			}
			// Floating packages beyond the second are not asked.
			if (mQslidePackage.size() > 1) {// if Qslide apps are two
				if (checkRequestData.sendActionForRequsetShareData(context, mQslidePackage.get(1),
						"com.lge.qpairticker.REQUSET_SHARE_INFO", InfoId.referenceID_Qslide2)) {
					mShareAppCount++;
				}
			}
		}
		return mShareAppCount;
	}

	/**
	 * Scans up to 4 recent tasks and returns the base component of the first one whose base intent
	 * exists and is not in the home category; null when every task is home or has no base intent.
	 */
	private ComponentName getRecentAppComponentName(Context context) {
		ComponentName componentName = null;
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RecentTaskInfo> rtis = am.getRecentTasks(4, 0);
			for (ActivityManager.RecentTaskInfo recentTi : rtis) {
				Logging.d("recentTi.id " + recentTi.id);
				if ((recentTi.baseIntent != null)
						&& (recentTi.baseIntent.getCategories() == null || !recentTi.baseIntent.getCategories()
								.contains(Intent.CATEGORY_HOME))) {
					componentName = recentTi.baseIntent.getComponent();
					break;
				}
				Logging.d("RecentTask's category is Home or baseintent is null");
			}
			Logging.i("componentName is " + componentName);
		} else {
			Logging.d("context is null");
		}
		return componentName;
	}

	/**
	 * Returns null when the context or the running-service list is null. Otherwise returns a list,
	 * empty when the manager is missing or no floating-window service runs, with one package name
	 * per matching service entry.
	 */
	private ArrayList<String> getQSlidePackageName(Context context) {
		ArrayList<String> mQSlideAppList = null;
		if (context == null) {
			Logging.d("context is null");
			return mQSlideAppList;
		}
		mQSlideAppList = new ArrayList<String>();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
			if (serviceList == null) return null;
			for (int i = 0; i < serviceList.size(); i++) {
				if (("com.lge.app.floating.FloatingWindowService").equals(serviceList.get(i).service.getClassName())) {
					String qSlideApp = serviceList.get(i).service.getPackageName();
					mQSlideAppList.add(qSlideApp);
				}
			}
		}
		Logging.d("mQSlideAppList is " + mQSlideAppList.iterator().toString());
		return mQSlideAppList;
	}

}
