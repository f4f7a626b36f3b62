/*
 * Static helpers that drive the device's Wi-Fi radio, its soft access point and the joining of a
 * phone hotspot, many of them reaching hidden WifiManager members through reflection. The main
 * path starts at connectPhoneHotspot, which shows a toast, flags readiness through a content
 * provider and a sticky broadcast, then passes through generateNetworkConfig and connectAP to
 * getReasonCode. getReasonCode finds or adds a saved network, invokes a hidden connect overload
 * and returns an integer reason code. setSoftApEnabled and setSoftWifiDisabled share a
 * SharedPreferences file, so Wi-Fi switched off for the hotspot can be switched back on later.
 * Other methods are standalone queries of connectivity, SIM, screen and reflected constants.
 */
package com.lge.p2pclients.tethering.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.lge.p2pclients.tethering.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class TetheringUtils {
	public static final int OPEN_INDEX = 0;
	public static final int WPA_INDEX = 1;
	public static final int WPA2_INDEX = 4;

	private static String sTAG = "TetheringUtils";
	/**
	 * Process-wide flag set and read only through setIsGetHotspotConfig and getIsGetHotspotConfig.
	 * It lives in memory only, so it starts as false in each new process.
	 */
	private static boolean sIsGetHotspotCongig = false;

	public static void setwifiEnabled(boolean flag, Context context) {
		Log.i(sTAG, "onOffWifi :" + flag);
		WifiManager wfm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wfm.setWifiEnabled(flag);
	}

	/**
	 * Returns null unless the Wi-Fi NetworkInfo reports connected. Otherwise the SSID comes
	 * straight from WifiInfo and may carry surrounding quotes, which removeDoubleQuotes can strip.
	 */
	public static String getCurrentSSID(Context context) {
		String ssid = null;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo.isConnected()) {
			final WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (connectionInfo != null) {
				ssid = connectionInfo.getSSID();
			}
		}
		return ssid;
	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wfm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (wfm.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
			return true;
		else
			return false;
	}

	/**
	 * The result depends only on the active network being of Wi-Fi type; the supplicant state is
	 * read just for the log. When a mobile network is the active one, this returns false even if
	 * Wi-Fi is associated.
	 */
	public static boolean isWifiNetworkConnected(Context context) {
		WifiManager wfm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiInfo wifiInfo = wfm.getConnectionInfo();
		SupplicantState supState = wifiInfo.getSupplicantState();
		Log.i(sTAG, "supState :" + supState);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
			Log.i(sTAG, "wifi network connected");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans the concrete WifiManager class's declared methods by name and invokes each one called
	 * isWifiApEnabled with no arguments. status stays false when no such method exists or the call
	 * throws, because the exceptions are only printed.
	 */
	public static boolean isHotspotOn(Context context) {
		boolean status = false;
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		Method[] wmMethods = wifi.getClass().getDeclaredMethods();
		for (Method method : wmMethods) {
			if (method.getName().equals("isWifiApEnabled")) {
				try {
					status = (Boolean) method.invoke(wifi);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * Reads the access point configuration through the reflected getWifiApConfiguration. It
	 * returns null when the method is absent or its invocation throws, and setHospotEnable and
	 * getSecurityTypeIndex both treat that null as their fallback case.
	 */
	public static WifiConfiguration getWifiApConfiguration(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		Method m = getWifiManagerMethod("getWifiApConfiguration", wifiManager);
		if (m != null)
			try {
				return (WifiConfiguration) m.invoke(wifiManager);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}

	private static Method getWifiManagerMethod(String methodName,
			WifiManager wifiManager) {
		// Matches on the name only, so if the name is overloaded, whichever overload
		// getDeclaredMethods lists first is returned; that array's order is not specified.
		Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
		for (Method method : wmMethods) {
			if (method.getName().equals(methodName))
				return method;
		}
		return null;
	}

	/**
	 * Ignores methodName and always looks for "connect"; the overload taking a network id is
	 * returned.
	 */
	private static Method getWifiManagerConnectMethod(String methodName,
			WifiManager wifiManager) {
		Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
		for (Method method : wmMethods) {
			if (method.getName().equals("connect") && method.getParameterTypes()[0] == int.class) {
				Log.i(sTAG, "method.getName() : " + method.getName());
				return method;
			}
		}
		return null;
	}

	/**
	 * Only the active network's type counts, so a mobile network that is connected but not active
	 * yields false.
	 */
	public static boolean isMobileNetworkConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connManager.getActiveNetworkInfo();
		boolean status;
		if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			Log.i(sTAG, "3G/4G on");
			status = true;
		} else {
			Log.i(sTAG, "3G/4G off");
			status = false;
		}
		return status;
	}

	/**
	 * When no AP configuration can be read, this only logs. Otherwise it invokes the public
	 * setWifiApEnabled(WifiConfiguration, boolean) with the stored configuration. Reflection
	 * failures are printed and swallowed, and the caller gets no result back.
	 */
	public static void setHospotEnable(boolean enable, Context context) {
		Log.i(sTAG, "setHospotEnable :" + enable);
		WifiConfiguration wifi_configuration = TetheringUtils
				.getWifiApConfiguration(context);
		WifiManager wfm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi_configuration != null) {
			try {
				Method method = wfm.getClass().getMethod("setWifiApEnabled",
						WifiConfiguration.class, boolean.class);
				method.invoke(wfm, wifi_configuration, enable);

			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Log.i(sTAG, "wifi_configuration is null");
		}
	}

	/**
	 * Writes one boolean into the provider at uriString and returns the row count from
	 * ContentResolver.update. connectPhoneHotspot ignores that count.
	 */
	private static int changeP2pProperty(Context context, String uriString,
			boolean value) {
		Uri uri = Uri.parse(uriString);
		ContentValues cv = new ContentValues();
		cv.put("", value);

		return context.getContentResolver().update(uri, cv, null, null);
	}

	/**
	 * Returns 0 only when WifiManager is unavailable; otherwise it returns getReasonCode's result.
	 * The readiness property and the "ready" broadcast are issued before the connection attempt,
	 * so they go out even when the attempt later fails.
	 */
	public static int connectPhoneHotspot(Context context, String ssid,
			String pass, String type, boolean isToastShow) {
		Log.i(sTAG, "connectPhoneHotspot");
		Log.i(sTAG, "connectPhoneHotspot ssid : " + ssid);
		Log.i(sTAG, "connectPhoneHotspot isToastShow : " + isToastShow);

		final String temp_auto_str_1 = context.getResources().getString(
				R.string.p2p_client_tethering_toast_auto_phone_connect);

		final String temp_auto_str_2 = context.getResources().getString(
				R.string.p2p_client_tethering_dialog_start_new_msg);
		final String temp_auto_str = temp_auto_str_1 + "\n" + temp_auto_str_2;

		if (isToastShow) {
			// showToast keeps re-showing this message through its timer for 5000 ms.
			showToast(context,
					temp_auto_str,
					55,
					5000);
		}

		changeP2pProperty(context, "content://com.lge.qpair.property/local/hotspot_auto/is_ready",
				true);
		TetheringUtils.broadcastAlwaysConnectedWithPeer(context, "ready");
		int resoncode;

		WifiManager wfm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (wfm == null) {
			Log.e(sTAG, "WifiManager is null");
			return 0;
		} else {
			Log.i(sTAG, "WifiManager :" + wfm);
		}
		resoncode = generateNetworkConfig(ssid, pass, wfm, context, type);
		return resoncode;
	}

	public static int generateNetworkConfig(String ssid, String pass,
			WifiManager wfm, Context context, String type) {
		Log.i(sTAG, "generateNetworkConfig type :" + type);

		WifiConfiguration wfc = new WifiConfiguration();

		// An SSID with any Hangul character gets a zero-width space appended. getReasonCode
		// compares saved SSIDs against this altered ssid. Example: a name of two Hangul syllables
		// becomes those syllables plus U+200B, and wfc.SSID is that string wrapped in double
		// quotes.
		if (ssid != null && (containsHangul(ssid) == true)) {
			Log.i(sTAG, "save ssid contain kr");
			ssid = ssid + "\u200B";
		}

		wfc.SSID = "\"".concat(ssid).concat("\"");
		// type is compared with equals, so it must not be null. WPA and WPA2 share the same PSK
		// setup, with the password wrapped in quotes as a passphrase. An unrecognised type leaves
		// key management empty but still goes on to connectAP.
		if (type.equals("WPA") || type.equals("WPA2")) {
			wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wfc.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			String password = pass;
			wfc.preSharedKey = "\"".concat(password).concat("\"");
			Log.i(sTAG, "WifiConfiguration SSID :" + wfc.SSID);
		} else if (type.equals("OPEN")) {
			wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type.equals("EAP")) {
			wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		} else if (type.equals("WEP")) {
			wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
		} else {
			Log.i(sTAG, "wrong sequrity type :" + type);
		}
		return connectAP(wfc, wfm, ssid, context, type);
	}

	public static int connectAP(WifiConfiguration wfc, WifiManager wifi,
			String ssid, Context context, String type) {
		Log.i(sTAG, "connectAP");
		Log.i(sTAG, "Type :" + type);

		// This only requests Wi-Fi on and does not wait. getReasonCode reads the state again and
		// requires ENABLED, so while the radio is still enabling the result is 4.
		int state = wifi.getWifiState();
		if (state != WifiManager.WIFI_STATE_ENABLING
				&& state != WifiManager.WIFI_STATE_ENABLED) {
			wifi.setWifiEnabled(true);
		}

		return getReasonCode(wfc, wifi, ssid, context, type);
	}

	/**
	 * Reason codes by path: 4 when Wi-Fi is not fully enabled, 6 when the saved list is null, 3
	 * when the network id is -1, and 5 when the matching saved entry is disabled and the tethering
	 * flag is false. The result is 2 when the connect overload is missing or its invocation
	 * throws, and 1 once connect is invoked. A saved entry is matched by its unquoted SSID, and
	 * its id is reused instead of adding a duplicate.
	 */
	private static int getReasonCode(WifiConfiguration wfc, WifiManager wifi,
			String ssid, Context context, String type) {
		final int DEFAULT_NOTWORK_ID_VALUE = 0;
		boolean isId = false;
		int tempID = DEFAULT_NOTWORK_ID_VALUE;
		int reason_code = 1;
		List<WifiConfiguration> wifiConfigurationList = wifi
				.getConfiguredNetworks(); // list of saved

		if (TetheringUtils.isWifiEnabled(context)) {

			if (wifiConfigurationList != null) {
				for (WifiConfiguration w : wifiConfigurationList) {
					if (!removeDoubleQuotes(w.SSID).equals(ssid)) {
						Log.e(sTAG, "else : id = " + w.SSID);
					} else {
						Log.i(sTAG, "w.status : " + w.status);
						Log.i(sTAG, "w.status ison: " + getIsTetheringOnAction(context));
						// A saved network marked DISABLED blocks the attempt unless the
						// is_tethering_on preference is set. The loop still records that entry's
						// id and updates its key before stopping.
						if ((w.status == WifiConfiguration.Status.DISABLED)
								&& getIsTetheringOnAction(context) == false) {
							Log.i(sTAG, "AP is disable");
							reason_code = 5;
						}
						isId = true;
						tempID = w.networkId;
						// Open networks have no key to refresh. For other types the saved entry
						// takes the newly built preSharedKey, so a changed hotspot password
						// replaces the stored one.
						if (!type.equals("OPEN")) {
							updateWifiConfiguration(wfc, wifi, context, w);
						}
						break;
					}
				}
				int networkID = getNetworkID(wfc, wifi, type, isId, tempID);
				// The disconnect runs whenever the state differs from 1, and it runs before
				// connect, so any current association is dropped before the new attempt.
				if (wifi.getWifiState() != 1) {
					wifi.disconnect();
				}
				Log.i(sTAG, "  wifi.disconnect();");
				// A valid id with reason 5 falls through to the final else, which only sets 5
				// again. By the branch order, an id of -1 gives 3 even when reason 5 was set.
				if ((networkID != -1)
						&& (reason_code != 5)) {
					Method connect_method = getWifiManagerConnectMethod(
							"connect", wifi);
					if (connect_method != null) {
						showLogAboutConnectMethodParam(connect_method);
						try {
							// connect(int, listener), with no listener.
							connect_method.invoke(wifi, networkID, null);
							Log.i(sTAG, "m.invoke(networkID, null); "
									+ networkID);
							return 1;
						} catch (IllegalArgumentException e1) {
							Log.e(sTAG, "e1 :" + e1);
							return 2;
						} catch (IllegalAccessException e1) {
							Log.e(sTAG, "e2 :" + e1);
							return 2;
						} catch (InvocationTargetException e1) {
							Log.e(sTAG, "e3 :" + e1);
							return 2;
						}
					} else {
						reason_code = 2;
						Log.i(sTAG, "connect_method is null");
					}
				} else if (networkID == -1) {
					reason_code = 3;
					Log.e(sTAG, "networkID is -1");
				} else {
					reason_code = 5;
					Log.i(sTAG, "RESONCODE_AP_IS_DISABLED");
				}
			} else {
				Log.i(sTAG, "wifiConfigurationList is null");
				reason_code = 6;
			}
		} else {
			reason_code = 4;
			Log.e(sTAG, "wifi is off");
		}
		return reason_code;
	}

	private static void updateWifiConfiguration(WifiConfiguration wfc,
			WifiManager wifi, Context context, WifiConfiguration w) {
		Log.i(sTAG, "change config on saved list");
		// Only the key is copied; the saved entry keeps its own SSID, id and other fields.
		// updateNetwork's return value is ignored.
		w.preSharedKey = wfc.preSharedKey;
		wifi.updateNetwork(w);
	}

	private static void showLogAboutConnectMethodParam(Method connect_method) {
		Class[] paramTyArr = connect_method.getParameterTypes();
		Log.i(sTAG, "m.name : " + connect_method.getName());
        for(int j=0; j<paramTyArr.length; j++){
        	Log.i(sTAG, "  " + j + " " + paramTyArr[j]);
        }				
	}

	/**
	 * Reuses the saved id when a match was found; otherwise wfc is added as a new saved network.
	 * addNetwork's failure value of -1 passes unchanged to getReasonCode.
	 */
	private static int getNetworkID(WifiConfiguration wfc, WifiManager wifi,
			String type, boolean isId, int tempID) {
		int networkID;
		if (isId) {
			networkID = tempID;
			Log.i(sTAG, "if networkID :" + networkID);
			Log.i(sTAG, "if Type :" + type);
		} else {
			networkID = wifi.addNetwork(wfc);
			Log.i(sTAG, "else Type :" + type);
			Log.i(sTAG, "else wfc.SSID :" + wfc.SSID);
		}
		return networkID;
	}

	/**
	 * Despite its name, this returns a type string, not an index. WPA_PSK is tested first, then
	 * the reflected WPA2 key bit, then NONE. A null configuration, or one with none of these bits
	 * set, yields WPA2.
	 */
	public static String getSecurityTypeIndex(Context context) {
		WifiConfiguration wf = getWifiApConfiguration(context);
		String type_OPEN = "OPEN";
		String type_WPA = "WPA";
		String type_WPA2 = "WPA2";

		if (wf != null) {
			if (wf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) == true) {
				Log.i(sTAG, "WPA");
				return type_WPA;
			} else if (wf.allowedKeyManagement.get(getWPA2Value()) == true) {
				Log.i(sTAG, "WPA2");
				return type_WPA2;
			} else if (wf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE) == true) {
				Log.i(sTAG, "OPEN");
				return type_OPEN;
			} else {
				Log.i(sTAG, "TYPE is error!!!!");
				Log.i(sTAG, "WPA2");
				return type_WPA2;
			}
		} else {
			Log.i(sTAG, "WifiConfiguration is null");
			return type_WPA2;
		}
	}

	public static void setIsGetHotspotConfig(boolean flag) {
		sIsGetHotspotCongig = flag;
	}

	public static boolean getIsGetHotspotConfig() {
		return sIsGetHotspotCongig;
	}

	/*
	 * SIM_STATE_UNKNOWN = 0; SIM_STATE_ABSENT = 1; SIM_STATE_PIN_REQUIRED = 2;
	 * SIM_STATE_PUK_REQUIRED = 3; SIM_STATE_NETWORK_LOCKED = 4;
	 * SIM_STATE_READY = 5;
	 */
	public static boolean isSimInserted(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		Log.i(sTAG, "getSimStatus status :" + simState);
		boolean isSimInserted = false;

		// Only SIM_STATE_ABSENT and states not listed here give false. The unknown,
		// network-locked, PIN and PUK states all count as inserted.
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			isSimInserted = false;
			break;
		case TelephonyManager.SIM_STATE_READY:
		case TelephonyManager.SIM_STATE_UNKNOWN:
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			isSimInserted = true;
			break;
		}
		return isSimInserted;
	}

	/**
	 * Reads the static KeyMgmt field named WPA2_PSK by reflection and falls back to 4 when the
	 * field is absent or unreadable. The receiver passed to getInt is ignored for a static field.
	 */
	public static int getWPA2Value() {
		Log.i(sTAG, "getWPA2Value");
		int wpa2_value = 4;

		try {
			Class cls = Class.forName(WifiConfiguration.KeyMgmt.class.getName());

			Field[] fieldlist = cls.getDeclaredFields();
			for (int i = 0; i < fieldlist.length; i++) {
				Field fld = fieldlist[i];
				if (fld.getName().equals("WPA2_PSK")) {
					wpa2_value = fld.getInt(cls);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return wpa2_value;
	}

	/**
	 * Looks up a WifiManager field by exact name among its declared fields and reads it as an int.
	 * It returns 0 when no field matches or the read throws, so a failure cannot be told apart
	 * from a real zero.
	 */
	public static int getStaticIntValue(String values) {
		Log.i(sTAG, "getStaticIntValue");
		int static_value = 0;

		try {
			Class cls = Class.forName(WifiManager.class.getName());

			Field[] fieldlist = cls.getDeclaredFields();
			for (int i = 0; i < fieldlist.length; i++) {
				Field fld = fieldlist[i];
				if (fld.getName().equals(values)) {
					static_value = fld.getInt(cls);
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.i(sTAG, values + ":" + static_value);
		return static_value;
	}

	/**
	 * Uses the same lookup as getStaticIntValue but converts the field's value with toString. A
	 * failed read, including a null value whose toString throws, leaves the result empty.
	 */
	public static String getStaticStringValue(String values) {
		Log.i(sTAG, "getStaticIntValue");
		String static_value = "";

		try {
			Class cls = Class.forName(WifiManager.class.getName());

			Field[] fieldlist = cls.getDeclaredFields();
			for (int i = 0; i < fieldlist.length; i++) {
				Field fld = fieldlist[i];
				if (fld.getName().equals(values)) {
					static_value = fld.get(cls).toString();
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.i(sTAG, values + ":" + static_value);
		return static_value;
	}

	/**
	 * Returns true at the first character in the Hangul syllables, Hangul compatibility jamo or
	 * Hangul jamo blocks. An empty string returns false, and a null one throws.
	 */
	public static boolean containsHangul(String str) {
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock
					.of(ch);
			if (Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicodeBlock)
					|| Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
							.equals(unicodeBlock)
					|| Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Strips one pair of quotes only when the length exceeds 1 and both ends are quotes. For
	 * example, Home wrapped in quotes becomes Home, a lone quote character is returned unchanged,
	 * and null returns null.
	 */
	public static String removeDoubleQuotes(String string) {
		if (string != null) {
			final int length = string.length();
			if ((length > 1) && (string.charAt(0) == '"')
					&& (string.charAt(length - 1) == '"')) {
				return string.substring(1, length - 1);
			}
		}
		return string;
	}

	public static void startScan(Context mContext) {
		WifiManager wfm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		wfm.startScan();
	}

	/**
	 * Returns null unless Wi-Fi is in the ENABLED state, including while it is still enabling. The
	 * WifiInfo returned need not describe a connected network.
	 */
	public static WifiInfo getConnectedNetwork(Context context) {
		WifiInfo wf_info = null;
		WifiManager wfm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wfm != null && wfm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			wf_info = wfm.getConnectionInfo();
		} else {
			Log.i(sTAG, "Wi-Fi is not enabled.");
		}
		return wf_info;
	}

	/**
	 * As a sticky broadcast, the last value stays attached to this action, so receivers registered
	 * later still get it. connectPhoneHotspot sends "ready".
	 */
	public static void broadcastAlwaysConnectedWithPeer(Context context,
			String on) {
		context.sendStickyBroadcast(new Intent(
				"com.lge.p2pclients.tethering.change_always_connected_with_peer")
				.putExtra("always_connected_with_peer", on));
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	public static List<WifiConfiguration> getWifiConfigurationLis(
			Context context) {
		WifiManager wfm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wfm.getConfiguredNetworks();
	}

	/**
	 * Enabling while Wi-Fi is on or enabling first turns Wi-Fi off and records that in
	 * preferences. Disabling restores Wi-Fi only when that record is set, then clears it, so Wi-Fi
	 * returns to its earlier state across an on-off pair. setSoftWifiDisabled sets the same
	 * record.
	 */
	public static void setSoftApEnabled(boolean enable, Context context) {
		Log.i(sTAG, "setSoftapEnabled : " + enable);
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		int wifiState = mWifiManager.getWifiState();
		if (enable
				&& ((wifiState == WifiManager.WIFI_STATE_ENABLING) || (wifiState == WifiManager.WIFI_STATE_ENABLED))) {
			mWifiManager.setWifiEnabled(false);
			TetheringUtils.setSavedWifiEnabledStatus(context, true);
		}
		setHospotEnable(enable, context);
		if (!enable
				&& (TetheringUtils.getSavedWifiEnabledStatus(context) == true)) {
			mWifiManager.setWifiEnabled(true);
			TetheringUtils.setSavedWifiEnabledStatus(context, false);
		}
	}

	public static void setSoftWifiDisabled(Context context) {
		Log.i(sTAG, "setSoftWifiDisabled");
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		int wifiState = mWifiManager.getWifiState();
		if ((wifiState == WifiManager.WIFI_STATE_ENABLING)
				|| (wifiState == WifiManager.WIFI_STATE_ENABLED)) {
			mWifiManager.setWifiEnabled(false);
			TetheringUtils.setSavedWifiEnabledStatus(context, true);
		} else {
			Log.i(sTAG, "wifi is offed");
		}
	}

	/**
	 * commit writes synchronously, so the value is stored before setSoftApEnabled continues.
	 */
	public static void setSavedWifiEnabledStatus(Context context, boolean flag) {
		Log.i(sTAG, "setSavedWifiEnableStatus : " + flag);
		SharedPreferences pref_r = context.getSharedPreferences(
				"p2p_hotspot_config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref_r.edit();
		editor.putBoolean(
				"saved_wifi_enable_status",
				flag);
		editor.commit();
	}

	public static boolean getSavedWifiEnabledStatus(Context context) {
		return context.getSharedPreferences(
				"p2p_hotspot_config",
				Context.MODE_PRIVATE).getBoolean(
				"saved_wifi_enable_status",
				false);
	}
	
	/**
	 * Shares the p2p_hotspot_config file with the saved Wi-Fi status. This class only reads
	 * is_tethering_on, which defaults to false.
	 */
	public static boolean getIsTetheringOnAction(Context context) {
		return context.getSharedPreferences(
				"p2p_hotspot_config",
				Context.MODE_PRIVATE).getBoolean(
				"is_tethering_on",
				false);
	}	
	/**
	 * Shows the toast at once, then a CountDownTimer shows it again about every second and once
	 * more at finish, keeping it up for roughly sec milliseconds. The vertical offset comes from a
	 * dimension resource. The timer and the toast need a thread with a Looper, such as the main
	 * thread.
	 */
	public static void showToast(final Context context, String toast_msg,
			int gravity, int sec) {
		Log.i(sTAG, "showToast");
		final Toast toast = android.widget.Toast.makeText(context, toast_msg,
				android.widget.Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0,
				context.getResources()
						.getDimensionPixelSize(
								R.dimen.p2p_tethering_toast_top_offset));
		toast.show();
		new CountDownTimer(sec, 1000) {
			public void onTick(long millisUntilFinished) {
				toast.show();
			}

			public void onFinish() {
				toast.show();
			}
		}.start();
	}
}
