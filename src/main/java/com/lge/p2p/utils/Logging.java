package com.lge.p2p.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The app's log: every method takes any arguments, joins them and logs them under the current
 * tag, prefixed with the calling class and method.
 */
public class Logging {
	public static boolean sIsLoggingMode = false;

	private static String sTag = "P2P";

	public static void setTag(String tag) {
		sTag = tag;
	}

	/** A file log is not kept; the flag only turns the verbose mode on. */
	public static void enablePersistentLog(boolean enable) {
		sIsLoggingMode = enable;
	}

	public static void printAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			i("version", info.versionName, info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e(e);
		}
	}

	public static void v(Object... args) {
		Log.v(sTag, message(args));
	}

	public static void d(Object... args) {
		Log.d(sTag, message(args));
	}

	public static void i(Object... args) {
		Log.i(sTag, message(args));
	}

	public static void w(Object... args) {
		Log.w(sTag, message(args));
	}

	public static void e(Object... args) {
		Log.e(sTag, message(args));
	}

	private static String message(Object... args) {
		StackTraceElement caller = null;
		for (StackTraceElement e : new Throwable().getStackTrace()) {
			caller = e;
			if (!e.getClassName().equals(Logging.class.getName())) {
				break;
			}
		}
		String className = caller.getClassName();
		StringBuilder sb = new StringBuilder(className.substring(className.lastIndexOf('.') + 1))
				.append('.').append(caller.getMethodName()).append("()");
		for (Object arg : args) {
			sb.append(' ').append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : arg);
		}
		return sb.toString();
	}
}
