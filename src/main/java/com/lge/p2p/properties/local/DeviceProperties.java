/*
 * Reads device traits from Android system properties and caches the local ones in the "qpair_pref"
 * shared preferences. initLocalDeviceInfo writes the device type and build country/operator there.
 * The tablet-region checks then read those values either locally or from the peer's preference
 * file. Every system-property read goes through one reflective helper, which falls back to a
 * default.
 */
package com.lge.p2p.properties.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class DeviceProperties {

	public static final String DEVICE_TYPE = "device_type";
	public static final String BUILD_COUNTRY = "build_country";
	public static final String BUILD_OPERATOR = "build_operator";

	/**
	 * Preference file holding the peer's values, kept apart from the local file so the same keys
	 * can exist in both.
	 */
	public static SharedPreferences fromPeer(Context context) {
		return context.getSharedPreferences(
				"peer_qpair_pref", Context.MODE_PRIVATE);
	}

	public static SharedPreferences fromLocal(Context context) {
		return context.getSharedPreferences(
				"qpair_pref", Context.MODE_PRIVATE);
	}

	/**
	 * Stores "tablet" only for an LG-made tablet; every other device, including other tablets, is
	 * recorded as "phone".
	 */
	public static void initLocalDeviceInfo(Context context) {
		setDeviceType(context, isLgTablet());
		setDeviceBuildInfo(context);
	}

	private static void setDeviceType(Context context, boolean isLgTablet) {
		String deviceType = isLgTablet ? "tablet" : "phone";

		fromLocal(context).edit().putString(DEVICE_TYPE, deviceType).apply();
	}

	/**
	 * A key is written only when its property is non-empty, so an empty read leaves any earlier
	 * stored value in place.
	 */
	private static void setDeviceBuildInfo(Context context) {
		String buildCountry = getFromSystemProperties("ro.build.target_country", "");
		SharedPreferences.Editor editor = fromLocal(context).edit();

		if (!TextUtils.isEmpty(buildCountry)) {
			editor.putString(BUILD_COUNTRY, buildCountry).apply();
		}

		String buildOperator = getFromSystemProperties("ro.build.target_operator", "");
		if (!TextUtils.isEmpty(buildOperator)) {
			editor.putString(BUILD_OPERATOR, buildOperator).apply();
		}
	}
	
	/**
	 * Reads the country from whichever side is the tablet. If the local type is "tablet", the
	 * local file is used; otherwise the peer's file is used. For example, a phone paired with a
	 * tablet reads the peer's build_country. The result is "" when nothing is stored.
	 */
	static String getTabletBuildCountry(Context context) {
		boolean isDeviceTablet = "tablet".equals(fromLocal(context).getString(
				DeviceProperties.DEVICE_TYPE, ""));
		return (isDeviceTablet ? fromLocal(context) : fromPeer(context))
				.getString(DeviceProperties.BUILD_COUNTRY, "");
	}

	public static boolean isTabletForChina(Context context) {
		return "CN".equals(getTabletBuildCountry(context));
	}

	public static boolean isTabletForKorea(Context context) {
		return "KR".equals(getTabletBuildCountry(context));
	}

	public static boolean isTabletForVerizon(Context context) {
		return "VZW".equals(getTabletBuildOperator(context));
	}

	public static boolean isTabletForATT(Context context) {
		return "ATT".equals(getTabletBuildOperator(context));
	}
	
	static String getTabletBuildOperator(Context context) {
		boolean isDeviceTablet = "tablet".equals(fromLocal(context).getString(
				DeviceProperties.DEVICE_TYPE, ""));
		return (isDeviceTablet ? fromLocal(context) : fromPeer(context))
				.getString(DeviceProperties.BUILD_OPERATOR, "");
	}

	/**
	 * The fallback "NOT_TABLET" does not contain the case-sensitive "tablet", so an unreadable
	 * property yields false.
	 */
	public static boolean isTablet() {
		String characteristics = getFromSystemProperties("ro.build.characteristics", "NOT_TABLET");
		return characteristics.contains("tablet");
	}

	/**
	 * The manufacturer must equal "lge" ignoring case; the fallback "NOT_LGE" fails this.
	 */
	public static boolean isLgTablet() {
		String manufacturer = getFromSystemProperties("ro.product.manufacturer", "NOT_LGE");
		return "lge".equalsIgnoreCase(manufacturer)
				&& DeviceProperties.isTablet();
	}

	public static boolean isNativeTablet() {
		if (DeviceProperties.isLgTablet()) {
			List<String> nativeTabletList = Arrays.asList("LG-V510");
			return nativeTabletList.contains(Build.MODEL);
		} else {
			return false;
		}
	}
	
	/**
	 * SystemProperties.get is reached by reflection because it is not part of the public SDK. Any
	 * failure to load, find, link or invoke it, or a non-String result, returns def.
	 */
	private static String getFromSystemProperties(String key, String def) {
		String value;
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("get", String.class, String.class);
			value = (String) method.invoke(null, key, def);
		} catch (ClassNotFoundException | LinkageError | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | ClassCastException e) {
			value = def;
		} 
		return value;
	}
	
	/**
	 * Unlike isTabletForVerizon, this reads this device's own system property, not the stored
	 * preferences.
	 */
	public static boolean isTabletForUsOperator() {
		List<String> usOperatorList = Arrays.asList("VZW", "ATT", "ACG",
				"MPCS", "RGS", "TLS", "TMO", "USC", "SPR", "CRK", "LRF", "TRF");
		String operator = getFromSystemProperties("ro.build.target_operator", "");
		return usOperatorList.contains(operator);
	}
	
	public static boolean isTabletForVzwOperator() {
		List<String> usOperatorList = Arrays.asList("VZW");
		String operator = getFromSystemProperties("ro.build.target_operator", "");
		return usOperatorList.contains(operator);
	}
	
	/**
	 * Returns -1 when the density property is unset or not an integer.
	 */
	public static int getLcdDensity() {
		int dpi = -1;
		try {
			dpi = Integer.parseInt(getFromSystemProperties("ro.sf.lcd_density",
					"-1"));
		} catch (NumberFormatException e) {
		}
		return dpi;
	}
}
