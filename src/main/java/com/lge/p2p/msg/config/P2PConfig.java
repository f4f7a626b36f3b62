/*
 * Holds process-wide static configuration: country and operator codes (defaulting to Korea and
 * LGU) drive Korean-mode checks, SMS encoding and editor length. Build-time codes come from system
 * properties with fixed fallbacks. Flags such as message enablement, pairing on/off and revoked
 * permission are read from content provider URIs whose first column holds the string "true". init
 * must run before setSettingValue, which dereferences the context it stores. The notification flag
 * is cached in sMessageEnable, so the getter and setter share that state.
 */
package com.lge.p2p.msg.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.CountryDetector;
import android.net.Uri;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

public class P2PConfig {
    /**
     * Set by init; setSettingValue dereferences it, so calling that first throws.
     */
    private static Context sContext;
    private static SharedPreferences sP2PMsgPref;
    private static SharedPreferences sharedPreferences;
    private static final String TAG = "P2PMsgConfig";
    private static final int GLOBAL_MAX = 140;
    /**
     * Cached notification number: null means not yet set, and getNoit_num turns null into "".
     */
    private static String mNoti_num = null;

    public static final String P2PMSG_CONFIG_PREFERENCE = "P2PMsgConfig_Prefs";
    /**
     * This and the next two URIs are queried or updated through the content resolver; the first
     * column is compared to "true".
     */
    public static final String URI_QPAIR_ENABLED = "content://com.lge.qpair.property/local/qpair/is_on";
    public static final String URI_QPAIR_REVOKED_PERMISSION = "content://com.lge.qpair.property/local/qpair/revoke";
    public static final String URI_ON_TABLET = "content://com.lge.qpair.property/local/message/enabled";
    private static final int KR_MAX = 80;

    /**
     * Tokens matched by checkBuildOperator against the stored country and operator codes; OP_ETC
     * and CN_CT have no branch there, so they always yield false.
     */
    public static enum BUILD_OP {
        OP_ETC,
        US_ATT,
        US_MPCS,
        TCL_MX,
        VIV_BR,
        CA_BELL,
        CA_ROGERS,
        CA_TELUS,
        US_TRF,
        ES_TLF,
        US_TMO,
        CN_COMMON,
        CN_CT,
        ISR_CCM,
        ISR_ORI,
        ISR_OPEN,
        VDF_ES,
        KR_COMMON,
        KR_SKT,
        KR_KTF,
        KR_LGU,
        EU_COMMON
    }

	/**
	 * Defaults used until a setter or initConfig changes them.
	 */
	private static String sCountryCode = P2PConfig.COUNTRY_KOREA;
	private static String sOperatorCode = P2PConfig.OPERATOR_LGU;
    /**
     * Last flag read from, or successfully written to, the tablet-message URI; it is returned
     * as-is when a query yields no row.
     */
    private static boolean sMessageEnable = true;

    public static void init(Context context) {
        Log.v(TAG, "P2PMsgonfig.init()");
        sContext = context;
        sP2PMsgPref = sContext.getSharedPreferences(P2PMSG_CONFIG_PREFERENCE, Context.MODE_PRIVATE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sContext);
    }

    public P2PConfig() {
		super();
	}

	/**
	 * The argument is not consulted: both codes are reset to the Korea defaults.
	 */
	public void initConfig(String operatorCode) {
		sCountryCode = COUNTRY_KOREA;
		sOperatorCode = OPERATOR_LGU;
	}

    public static String getmCountryCode() {
        return sCountryCode;
    }

    public static void setmCountryCode(String mCountryCode) {
        P2PConfig.sCountryCode = mCountryCode;
    }

    public static String getmOperatorCode() {
        return sOperatorCode;
    }

    public static void setmOperatorCode(String mOperatorCode) {
        P2PConfig.sOperatorCode = mOperatorCode;
    }

	public static boolean getLGUFeatureSetMode() {
		// True only when the stored operator is exactly "LGU"; TextUtils.equals accepts null.
		if (TextUtils.equals(OPERATOR_LGU, sOperatorCode))
			return true;
	    return false;
	}

	public static int getSmsCharacterEncoding() {
	int result = 0;
	// Returns 1 in Korean mode and 0 otherwise, so with the defaults (KR/LGU) the result is 1.
	if(getPhone_KOREAMode())
		{
			Log.v(TAG, "getSmsCharacterEncoding -Korea ");
			result = 1;
		}
	else{
	    	Log.v(TAG, "getSmsCharacterEncoding -Global ");
	    	result = 0;
	       }
	return result;
	}

	public static int getSmsToMmsTextThreshold() {
		return 1;
	}

    public static boolean getKOREAFeatureSetMode() {
        // Calls equals on sOperatorCode, so a null set through setmOperatorCode throws here, while
        // the TextUtils checks elsewhere accept null.
        return (sOperatorCode.equals(OPERATOR_SKT) || sOperatorCode.equals(OPERATOR_KT)||sOperatorCode.equals(OPERATOR_LGU));
    }

    /**
     * Korean mode holds when the country is "KR" or the operator is any of the three Korean codes;
     * e.g. country "US" with operator "SKT" gives true. The log prints the stored operator, not
     * the argument.
     */
    public static boolean getPhone_KOREAMode(String operatorCode, String countryCode) {
    	boolean imKOREA = false;
    	Log.d(TAG, "operatorCode is ="+sOperatorCode);
    	if(TextUtils.equals(COUNTRY_KOREA, countryCode)||
             TextUtils.equals(OPERATOR_KT, operatorCode)||
                 TextUtils.equals(OPERATOR_SKT, operatorCode)||
                     TextUtils.equals(OPERATOR_LGU, operatorCode)){
    		Log.d(TAG, "getPhone_KOREAMode is true ");
            imKOREA = true;
    	}
    	return imKOREA;
    }

    public static boolean getPhone_KOREAMode() {
		return getPhone_KOREAMode(sOperatorCode,sCountryCode);
    }

    /**
     * Each token needs an exact country match and, except for KR_COMMON, CN_COMMON and EU_COMMON,
     * an exact operator match; e.g. US_ATT is true only for country "US" and operator "ATT".
     */
    public static boolean checkBuildOperator(BUILD_OP value) {
    	boolean retValue = false;
    	String country = sCountryCode;
    	String operator = sOperatorCode;
    	if (value == BUILD_OP.US_ATT) {
        	if (country.equals("US") && operator.equals("ATT")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.US_TRF) {
        	if (country.equals("US") && operator.equals("TRF")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.US_TMO) {
        	if (country.equals("US") && operator.equals("TMO")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.CN_COMMON) {
        	if (country.equals("CN")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.VIV_BR) {
        	if (country.equals("BR") && operator.equals("VIV")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.US_MPCS) {
        	if (country.equals("US") && operator.equals("M3MPCS")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.ES_TLF) {
        	if (country.equals("ES") && operator.equals("TLF")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.TCL_MX) {
        	if (country.equals("MX") && operator.equals("TCL")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.CA_BELL) {
        	if (country.equals("CA") && operator.equals("BELL")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.CA_ROGERS) {
        	if (country.equals("CA") && operator.equals("RGS")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.CA_TELUS) {
        	if (country.equals("CA") && operator.equals("TLS")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.VDF_ES) {
        	if (country.equals("ES") && operator.equals("VDF")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.ISR_CCM) {
        	if (country.equals("IL") && operator.equals("CCM")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.ISR_ORI) {
        	if (country.equals("IL") && operator.equals("ORI")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.ISR_OPEN) {
        	if (country.equals("IL") && operator.equals("OPEN")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.KR_COMMON) {
        	if (country.equals("KR")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.KR_SKT) {
        	if (country.equals("KR") && operator.equals("SKT")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.KR_KTF) {
        	if (country.equals("KR") && operator.equals("KT")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.KR_LGU) {
        	if (country.equals("KR") && operator.equals("LGU")) {
        		retValue = true;
        	}
        } else if (value == BUILD_OP.EU_COMMON) {
        	if (country.equals("EU")) {
        		retValue = true;
        	}
        }
		return retValue;
    }

    public static String getBuildtimeCountryCode() {
        final String STRING_COM = "COM";
        String retValueCountry = STRING_COM;
        String valueCountry = SystemProperties.get(SYSTEM_PROPERTY_COUNTRY);
        // Falls back to "COM" when the property is null or empty.
        if (valueCountry != null && !TextUtils.isEmpty(valueCountry)) {
            retValueCountry = valueCountry;
        }
		return retValueCountry;
    }

    public static String getBuildtimeOperatorCode() {
        final String STRING_OPEN = "OPEN";
        String retValueOperator = STRING_OPEN;
        String valueOperator = SystemProperties.get(SYSTEM_PROPERTY_OPERATOR);
        // Falls back to "OPEN" when the property is null or empty.
        if (valueOperator != null && !TextUtils.isEmpty(valueOperator)) {
            retValueOperator = valueOperator;
        }
		return retValueOperator;
    }

    public static int getEditorSize() {
        // 80 in Korean mode and 140 otherwise; with the default KR/LGU codes this returns 80.
        int mEditorSize = GLOBAL_MAX;
        if ( getPhone_KOREAMode() ) {
            mEditorSize = KR_MAX;
        }
        return mEditorSize;
    }

    public static boolean getSupportPrivateInfoLogging() {
        // True only on "userdebug" builds; a missing property defaults to "user" and gives false.
        return "userdebug".equals(SystemProperties.get("ro.build.type", "user"));
    }

public static boolean getBTKeyboardConnectMode() {
	return false;
}

public static int getSendMsgWithEnterKeyMode() {
	return 0;
}

public static final String SYSTEM_PROPERTY_COUNTRY = "ro.build.target_country";
public static final String SYSTEM_PROPERTY_OPERATOR = "ro.build.target_operator";
public static final String COUNTRY_KOREA = "KR";
public static final String COUNTRY_MEXICO = "MX";
public static final String COUNTRY_JAPAN = "JP";
public static final String COUNTRY_US = "US";
public static final String COUNTRY_CANADA = "CA";
public static final String COUNTRY_BRAZIL = "BR";
public static final String COUNTRY_SPAIN = "ES";
public static final String COUNTRY_ES = "ES";
public static final String COUNTRY_CHINA = "CN";
public static final String COUNTRY_COM = "COM";
public static final String COUNTRY_ISRAEL = "IL";
public static final String COUNTRY_EU = "EU";
public static final String OPERATOR_TMO = "TMO";
public static final String OPERATOR_ATT = "ATT";
public static final String OPERATOR_HONGKONG = "HK";
public static final String OPERATOR_THAILAND = "TH";
public static final String OPERATOR_TURKEY = "TR";
public static final String OPERATOR_INDIA = "IN";
public static final String OPERATOR_DOCOMO = "DCM";
public static final String OPERATOR_KR = "KR";
public static final String OPERATOR_SKT = "SKT";
public static final String OPERATOR_KT = "KT";
public static final String OPERATOR_LGU = "LGU";
public static final String OPERATOR_TRF = "TRF";
public static final String OPERATOR_MPCS = "M3MPCS";
	public static final String OPERATOR_ES = "ES";
public static final String OPERATOR_TLF = "TLF";
public static final String OPERATOR_H3G = "H3G";
public static final String OPERATOR_VDF = "VDF";
public static final String OPERATOR_TIM = "TIM";
public static final String OPERATOR_VZW = "VZW";
public static final String OPERATOR_O2 = "O2";
public static final String OPERATOR_CT = "CHINA_TELECOM";
public static final String OPERATOR_CCM = "CCM";
public static final String OPERATOR_OPEN = "OPEN";
public static final String OPERATOR_ORI = "ORI";
public static final String OPERATOR_IUSACELL = "USC";
public static final String OPERATOR_BELL = "BELL";
public static final String OPERATOR_ROGERS = "RGS";
public static final String OPERATOR_TCL = "TCL";
public static final String OPERATOR_TELUS = "TLS";
public static final String OPERATOR_VIVO = "VIV";
public static final String OPERATOR_UNEFON = "UNF";
public static final String OPERATOR_ORG = "OGR";
public static final int PHOTO_SELECT_MASK = 3;
public static final int PHOTO_DEFAULT_IMAGE = 1; // (bit)

    public static boolean setSettingValue(String key, String value) {
        // commit writes synchronously, but the method returns true whatever commit reports.
        SharedPreferences mSettingPref = sContext.getSharedPreferences(P2PMSG_CONFIG_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mSettingPref.edit();
        edit.putString(key, value);
        edit.commit();
        Log.i(TAG, "[LGE]setSettingValue()/ "+key+" = ["+value+"]");

        return true;
    }

    public static boolean getNotificationOnOff(Context context) {
        boolean ret = getNotificationOnOffFromDB(context);
        return ret;
    }

    public static boolean setNotificationOnOff(Context context, boolean flag) {
        boolean ret = setNotificationOnOffFromDB(context, flag);
        return ret;
    }

    /**
     * A first-column value of "true" enables and any other value disables; when there is no row or
     * the query throws, the previously cached value is returned.
     */
    public static boolean getNotificationOnOffFromDB(Context context) {
        Uri uri = Uri.parse(URI_ON_TABLET);
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(uri, null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                sMessageEnable = (cur.getString(0).equals("true")) ? true : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        Log.d(TAG, "getNotificationEnabledFromDB = " + sMessageEnable);
        return sMessageEnable;
    }

    public static boolean setNotificationOnOffFromDB(Context context, boolean flag) {
        boolean b = true;
        Log.d(TAG, "setNotificationEnabledFromDB = " + flag);
        Uri uri = Uri.parse(URI_ON_TABLET);
        ContentValues value = new ContentValues(1);
        value.put("", flag);
        try {
            int u = context.getContentResolver().update(uri, value, null, null);
            // The cache changes only when at least one row is updated; the return value reports
            // only whether an exception was thrown, e.g. an update of 0 rows still returns true.
            if (u > 0) {
                sMessageEnable = flag;
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
            Log.e(TAG, "setNotificationEnabledFromDB  return error  = " + flag);
        }
        return b;
    }

    /**
     * False unless the first column equals "true"; a missing row or a thrown exception also gives
     * false.
     */
    public static boolean getQPairEnabledFromDB(Context context) {
        boolean ret = false;
        Uri uri = Uri.parse(URI_QPAIR_ENABLED);
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(uri, null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                Log.e(TAG, "getQPairEnabledFromDB = " + cur.getString(0));
                if (cur.getString(0).equals("true")) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        Log.d(TAG, "getQPairEnabledFromDB = ");
        return ret;
    }

    /**
     * Same pattern as the pairing query, against the revoke URI.
     */
    public static boolean getIsRevokedPermission(Context context) {
        boolean ret = false;
        Uri uri = Uri.parse(URI_QPAIR_REVOKED_PERMISSION);
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(uri, null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                Log.e(TAG, "getIsRevokedPermissionFromDB = "+cur.getString(0));
                if (cur.getString(0).equals("true")){
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        Log.d(TAG, "getIsRevokedPermissionFromDB = ");
        return ret;
    }

    public static void setNoit_num(String num) {
        mNoti_num = num;
    }

    public static String getNoit_num(Context context) {
        String num;
        // The first read with nothing set stores "" so later reads return the same empty value.
        if (mNoti_num != null) {
            num = mNoti_num;
        } else {
            mNoti_num = "";
            num = mNoti_num;
        }
        return num;
    }

    public static boolean getPreviewCondition(Context context) {
        // Defaults to true when the key has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_key_enable_preview", true);
    }

    public static final String getCurrentCountryIso(Context context) {
        // Returns null when the detector or its detected country is null, because the resulting
        // NullPointerException is caught.
        CountryDetector detector = (CountryDetector) context
                .getSystemService(Context.COUNTRY_DETECTOR);
        String countryIso = null;
        try {
            countryIso = detector.detectCountry().getCountryIso();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return countryIso;
    }
}
