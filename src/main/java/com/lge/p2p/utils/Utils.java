package com.lge.p2p.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.EdgeEffect;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lge.p2pclients.call.utils.P2PCallUtils;

import java.lang.reflect.Field;
import java.util.List;

/** Small helpers shared by the app's screens and services. */
public class Utils {
	private static final String APP_PACKAGE = "com.lge.p2p";
	private static final String QMEMO_PACKAGE = "com.lge.QuickClip";
	private static final String SOFTPHONE_PACKAGE_PREFIX = "com.lge.softphone";

	/** True for the watch manager build, which is this code under another package name. */
	public static boolean IsWatchManager(Context context) {
		return !APP_PACKAGE.equals(context.getPackageName());
	}

	public static String bundleToString(Bundle bundle) {
		if (bundle == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("Bundle{");
		for (String key : bundle.keySet()) {
			sb.append(' ').append(key).append('=').append(bundle.get(key));
		}
		return sb.append(" }").toString();
	}

	/** The label of the memo app, or its usual name when it is not installed. */
	public static String getQmemoAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(QMEMO_PACKAGE, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "QMemo";
		}
	}

	/** Whether the top activity's class name contains the given name. */
	public static boolean isForeground(Context context, String name) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		return top != null && top.getClassName().contains(name);
	}

	public static boolean isInstalledSoftPhone(Context context) {
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.startsWith(SOFTPHONE_PACKAGE_PREFIX)) {
				return true;
			}
		}
		return false;
	}

	/** The list's overscroll glows take the colour. */
	public static void setListEdageEffectColor(Context context, ListView listView, int color) {
		P2PCallUtils.setListEdageEffectColor(context, listView, color);
	}

	/** The scroll view's overscroll glows take the colour; it has the list's glow fields. */
	public static void setScrollEdageEffectColor(Context context, ScrollView scrollView, int color) {
		P2PCallUtils.setListEdageEffectColor(context, scrollView, color);
	}

	/** The pager's glows at both ends take the colour; each wraps a platform glow. */
	public static void setPageEdgeGlowColor(Context context, ViewPager pager, int color) {
		for (String edge : new String[] {"mLeftEdge", "mRightEdge"}) {
			try {
				Field compatField = ViewPager.class.getDeclaredField(edge);
				compatField.setAccessible(true);
				Object compat = compatField.get(pager);
				Field glow = compat.getClass().getDeclaredField("mEdgeEffect");
				glow.setAccessible(true);
				((EdgeEffect) glow.get(compat)).setColor(color);
			} catch (Exception e) {
				// that edge keeps the platform's colour
			}
		}
	}
}
