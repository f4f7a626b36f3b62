/*
 * Launches up to two floating-window apps on this device from a list of package names, placing
 * each at a fixed position and handing it a shared info intent. startQSlideApps resolves each
 * package to its floating-capable activity and counts the floating windows already running here.
 * If any exist, it broadcasts a close request and waits. A receiver for floating-window-changed
 * broadcasts drives the rest: each removal lowers the running count, and when the count reaches
 * zero the first app starts; the next start notice triggers the second app and unregisters the
 * receiver. The count, the package/class table and the info intent are shared between these calls,
 * so startQSlideApps must run before the callbacks can do anything.
 */
package com.lge.qpairticker.client;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.lge.qpairticker.Logging;

import java.util.ArrayList;
import java.util.List;

public class TickerStartQslide implements InterfaceQslide, InterfaceQslide.QslideCallback {
	private Context mContext;
	/**
	 * Number of packages the caller supplied; startSecondQslideApp acts only when it is exactly 2.
	 */
	private int mQslideNumber;
	private BroadcastReceiver mFloatingReceiver;
	/**
	 * Fixed screen coordinates per slot, set in the constructor ({300, 200} for slot 0, {200, 300}
	 * for slot 1) and passed as the floating position extra.
	 */
	private int[][] mPosition = new int[2][2];
	/**
	 * Row 0 and row 1 are the two slots; column 0 holds the package name and column 1 the activity
	 * class name found by getQSlideClassName.
	 */
	private String mQSlideLists[][] = new String[2][2];
	/**
	 * Floating windows that were running here when the request arrived, lowered by one on each
	 * removal broadcast; both start methods wait until it is 0.
	 */
	private int mClientQslideCount = 0;

	/**
	 * Last non-null info intent passed to startQSlideApps, forwarded to each app that is started.
	 */
	private Intent mInfoIntent;

	public TickerStartQslide(Context context) {
		Logging.d("TickerStartQslide is created");
		mContext = context;
		mPosition[0] = new int[] { 300, 200 };
		mPosition[1] = new int[] { 200, 300 };
	}

	public void startQSlideApps(ArrayList<String> qSlidePackage, Intent inforIntent) {

		if (mContext == null) {
			Logging.d("mContext is null");
			return;
		}
		if (qSlidePackage == null) {
			Logging.d("qSlidePackage is null");
			return;
		}

		// The receiver is registered before the close request goes out, so the removal broadcasts
		// that request produces reach onGetCloseQslideAppResult.
		registFloatingReceiver(this);
		mClientQslideCount = checkClientQslideCount();
		if (mClientQslideCount > 0) {
			mContext.sendBroadcast(new Intent("com.lge.intent.action.FLOATING_WINDOW_CLOSE_REQUESTED"));
			Logging.d("request Clode Qslide / sendBroadcast "
					+ "com.lge.intent.action.FLOATING_WINDOW_CLOSE_REQUESTED");
		}

		// When the list is empty, the method returns here with the receiver still registered and
		// any close request already sent.
		mQslideNumber = qSlidePackage.size();
		Logging.d("Server QslideNumber is " + mQslideNumber);
		if (mQslideNumber == 0) {
			Logging.d("mQslideNumber is 0");
			return;
		}
		getQslideInform(qSlidePackage);
		// A null inforIntent keeps the intent stored by an earlier call.
		if (inforIntent != null) mInfoIntent = inforIntent;
		/*
		 * If the Client's Qslide is Empty, Qslide start immediately. If the
		 * Client has Qslide, receiver registered in FloatingReceiver
		 */
		if (mClientQslideCount == 0 && !startFirstQslideApp()) startSecondQslideApp();
	}

	/**
	 * Counts entries in the running-service list whose class is the floating-window service;
	 * returns 0 when the context, the manager or the list is missing.
	 */
	private int checkClientQslideCount() {
		int count = 0;
		if (mContext == null) {
			Logging.d("context is null");
			return count;
		}
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
			if (serviceList == null) return count;
			for (int i = 0; i < serviceList.size(); i++) {
				if (("com.lge.app.floating.FloatingWindowService").equals(serviceList.get(i).service.getClassName())) {
					count++;
				}
			}
		}
		Logging.d("current client qslide count is " + count);
		return count;
	}

	/**
	 * Each removal notice lowers the count. Example with 2 windows running: the first removal
	 * gives 1 and both start methods decline; the second gives 0 and slot 0 starts. If slot 0
	 * cannot start (empty entry or app not installed), slot 1 is tried directly.
	 */
	@Override
	public void onGetCloseQslideAppResult(String result) {
		Logging.d("onGetCloseQslideAppResult " + result);
		mClientQslideCount--;
		if (!startFirstQslideApp()) startSecondQslideApp();
	}

	/**
	 * Returns false while client windows are still open or slot 0 is unresolved; otherwise returns
	 * startQSlideApp's result for slot 0.
	 */
	private boolean startFirstQslideApp() {
		if (mClientQslideCount == 0 && mQSlideLists != null && !TextUtils.isEmpty(mQSlideLists[0][0])
				&& !TextUtils.isEmpty(mQSlideLists[0][1])) {
			Logging.d();
			return startQSlideApp(mQSlideLists[0][0], mQSlideLists[0][1], mPosition[0], this, mInfoIntent,
					"extra_string_slide1_info");
		}
		return false;

	}

	private void getQslideInform(ArrayList<String> qSlidePackage) {
		// Caps the work at the two table rows, so only the first two packages are resolved.
		int count = Math.min(mQslideNumber, mQSlideLists.length);
		for (int i = 0; i < count; i++) {
			mQSlideLists[i][0] = qSlidePackage.get(i);
			mQSlideLists[i][1] = getQSlideClassName(qSlidePackage.get(i));
			Logging.d("mQSlideLists " + mQSlideLists[i][0] + " " + mQSlideLists[i][1]);
		}
	}

	// If more than one Qslide activity matches, the first one's class name
	// is used.
	private String getQSlideClassName(String packageName) {
		// Stays empty when nothing matches; the start methods treat an empty class name as
		// unresolved and skip that slot.
		String className = "";
		PackageManager pm = mContext.getPackageManager();
		if (pm != null) {
			Intent intent = new Intent();
			// Looks for MAIN activities in the QSLIDE category, limited to the given package.
			intent.addCategory("com.lge.intent.category.QSLIDE");
			intent.setAction("android.intent.action.MAIN");
			intent.setPackage(packageName);
			List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
			if (resolveInfoList != null && resolveInfoList.size() > 0) {
				className = resolveInfoList.get(0).activityInfo.name;
			}
		}
		return className;
	}

	/**
	 * Returns false only when the component is not installed. Returns true when the data-share
	 * intent was delivered, and also after a direct launch attempt, even if startActivity threw a
	 * RuntimeException that was only logged.
	 */
	@Override
	public boolean startQSlideApp(String QSlidePackage, String QSlideActivity, int[] position,
			QslideCallback QSlideReceiver, final Intent inforIntent, final String inforIntentString) {
		ComponentName componentName = new ComponentName(QSlidePackage, QSlideActivity);
		if (!TickerClientDataUtils.isInstalledApp(mContext, componentName)) return false;

		// When the app accepts the share intent, it is not launched directly here.
		if (TickerClientDataUtils.sendIntentforStartDataShareApp(mContext, componentName,
				"com.lge.qpairticker.INFO_QSLIDE_SHARE", inforIntent, inforIntentString)) return true;

		// start QSlide App
		try {
			Intent intent = new Intent();
			intent.setClassName(QSlidePackage, QSlideActivity);
			// NEW_TASK is required to start an activity from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The position array and the launchAsFloating flag ask the target to open as a
			// floating window at the slot's coordinates.
			intent.putExtra("com.lge.app.floating.position", position);
			intent.putExtra("com.lge.app.floating.launchAsFloating", true);
			mContext.startActivity(intent);
			Logging.d("startQSlideApp " + intent);
		} catch (RuntimeException e) {
			Logging.e(e.toString());
		}
		return true;
	}

	/**
	 * A start notice (top-window extra) starts slot 1 and then unregisters the receiver, so later
	 * window changes no longer reach these callbacks.
	 */
	@Override
	public void onGetStartQslideAppResult(String result) {
		Logging.d("Starting Qslide " + result + " request Slide is " + mQSlideLists[0][1]);
		startSecondQslideApp();
		unRegistFloatingReceiver();
	}

	/**
	 * Slot 1 starts only when exactly two packages were given, no client windows remain and slot 1
	 * resolved to a package and class.
	 */
	private boolean startSecondQslideApp() {
		if (mQslideNumber == 2 && mClientQslideCount == 0 && mQSlideLists != null
				&& !TextUtils.isEmpty(mQSlideLists[1][0]) && !TextUtils.isEmpty(mQSlideLists[1][1])) {
			Logging.d();
			return startQSlideApp(mQSlideLists[1][0], mQSlideLists[1][1], mPosition[1], this, mInfoIntent,
					"extra_string_slide2_info");
		}
		return false;
	}

	private void registFloatingReceiver(final QslideCallback qcCallback) {
		// Dropping any earlier receiver first keeps at most one registered per instance.
		unRegistFloatingReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.lge.intent.action.FLOATING_WINDOW_CHANGED");

		mFloatingReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Logging.d("action : " + action);
				if ("com.lge.intent.action.FLOATING_WINDOW_CHANGED".equals(action)) {
					String startQSlide = intent.getStringExtra("top-window");
					String closeQSlide = intent.getStringExtra("window-remove");
					// If a broadcast carries both extras, top-window wins and is handled as a
					// start.
					if (!TextUtils.isEmpty(startQSlide)) {
						qcCallback.onGetStartQslideAppResult(startQSlide);
					} else if (!TextUtils.isEmpty(closeQSlide)) {
						qcCallback.onGetCloseQslideAppResult(closeQSlide);
					} else {
						Logging.d("Qslide not Started or Closed");
					}
				}
			}
		};
		mContext.registerReceiver(mFloatingReceiver, mFilter);
		Logging.d("registerReceiver : mFloatingReceiver");
	}

	private void unRegistFloatingReceiver() {
		if (mFloatingReceiver != null) {
			// Clearing the field afterwards stops a second unregister, which would throw
			// IllegalArgumentException for an unknown receiver.
			mContext.unregisterReceiver(mFloatingReceiver);
			mFloatingReceiver = null;
			Logging.d("unRegistFloatingReceiver : mFloatingReceiver");
		}
	}

}
