/*
 * Runs hotspot tethering between two devices. On the phone path it checks the SIM and mobile data,
 * turns the Wi‑Fi hotspot on, and sends the hotspot SSID, password and security type to a
 * tethering service. On the tablet path it switches Wi‑Fi on and joins that hotspot. One Handler
 * runs the delayed retries, polling loops and timeouts, keyed by message codes, with try counters
 * kept in fields. Settings are split between private SharedPreferences files and single-value
 * content-provider rows addressed by URI. Results leave the class as Intents started on the
 * tethering service or sent as broadcasts.
 */
package com.lge.p2pclients.tethering.action;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lge.p2pclients.tethering.R;
import com.lge.p2pclients.tethering.util.TetheringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for tethering action The all function to tether will call functions of
 * TetheringAction
 */
public class TetheringAction {
    private String mTAG = "TetheringAction";
    private Context mContext;
    /**
     * Shared instance created lazily by getInstance; it keeps the Context from the first call that
     * created it.
     */
    private static TetheringAction sInstance = null;
    /* constants needed for database key components */
    private static final String AUTHORITY = "content://com.lge.qpair.property";
    /**
     * Every provider key below is a URI path under this local prefix, and each row holds one value
     * that is read from column 0 of the first cursor row.
     */
    private static final String LOCAL_CLIENT_PREF = AUTHORITY + "/" + "local";
    private static final String L_QPAIR_IS_CONNECTED = LOCAL_CLIENT_PREF + "/"
            + "qpair/is_connected";
    /**
     * Base for the numbered registered-SSID keys; the slot index is appended directly, so slot 0
     * is the URI ending in "ssid0" and slot 2 is the one ending in "ssid2".
     */
    private static final String SSID_URL = LOCAL_CLIENT_PREF+ "/hotspot_auto/ssid";

    // path suffixes below LOCAL_CLIENT_PREF
    public static final String LC_HOTSPOT_IS_AP_CHANGE = "/" + "hotspot_auto/" + "is_ap_change";
    public static final String LC_HOTSPOT_IS_RECONNECT = "/" + "hotspot_auto/" + "is_reconnect";
    private static final String LC_HOTSPOT_IS_READY  = "/" + "hotspot_auto/" + "is_ready";
    private static final String LC_HOTSPOT_IS_CONNECTED_WITH_PEER  = "/"
            + "hotspot_auto/" + "isconnectedwithpeer";
    private static final String LC_HOTSPOT_IS_SUPPORTED_BY_PHONE = "/"
            + "hotspot/" + "is_supported_by_phone";

    //MAX_CNT
    public static final int MAX_SSID_CNT = 3;
    /**
     * Limit for the WIFI_ON_TABLET retry loop: the counter is checked after it is incremented, so
     * the sixth pass is the one that gives up.
     */
    public static final int NETWORK_TRY_MAX_CNT = 5;
    /**
     * Counts PHONE_DATA_ENABLE retries; startTetheringActionPhone resets it to 0 when mobile data
     * is found connected.
     */
    private int mData_enable_try_cnt = 0;
    public static final int MAX_TRY_WIFI_OFF_CNT = 6;

    public static final int MAX_TRY_CONENCT_CEHCK_CNT = 8;
    /**
     * Delay in milliseconds before MSG_HOTSPOT_CONNECT_TIME_OUT fires, which is 40 s after
     * setConnectTimeOut.
     */
    public static final int CONNECT_TIMEOUT_MAX = 40000;
    /**
     * Period in milliseconds between CheckDataUsing passes while its polling loop stays alive.
     */
    public static final int CHECK_DATA_USEGE_TIMEOUT_MAX = 15000;
    public static final int STEP_2 = 1;
    private int mWifi_try_cnt = 0;
    private boolean mIs_disconnect_req = false;
    /**
     * Set true by startWifiScan and read through getIsMyScan; nothing else in this class uses it.
     */
    private boolean mIs_my_sacan = false;
    /**
     * Connection retry count, changed through reSetRetryConnectCnt and addRetryConnectCnt;
     * connectToHotspot passes TetheringUtils a flag that is true only when this count is 0.
     */
    private int mIsRetryConnect = 0;
    boolean mUse_data = false;

    /**
     * Bundle keys used to carry the hotspot credentials from one WIFI_ON_TABLET message to the
     * next.
     */
    private static final String MSG_DATA_TYPE = "type";
    private static final String MSG_DATA_PW = "password";
    private static final String MSG_DATA_SSID = "ssid";

    /**
     * Handler message codes; each what value selects one branch in handleMessage.
     */
    public static final int WIFI_ON_TABLET = 0;
    public static final int DIRECT_OFF = 3;
    public static final int MSG_HOTSPOT_CONNECT_TIME_OUT = 4;
    public static final int CHECK_DATA_USEGE = 7;
    public static final int AUTO_TETHREING_START_WIFI_CHECK = 9;
    public static final int PHONE_DATA_ENABLE = 10;
    public static final int AUTO_TETHREING_START_WIFI_ON_CHECK = 11;
    public static final int WIFI_ON_TABLET_AUTO = 6;


    /**
     * Hotspot SSID and pre-shared key, copied from the AP configuration by getHospotConfigAction.
     */
    private String mPhone_ssid;
    private String mPhone_pw;

    /**
     * Stored and returned for callers only; no other method of this class reads it.
     */
    private Intent mFirstHotspotIntent = null;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this object, and every retry, poll and timeout below runs on that thread in
     * order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                // Each message waits one second before its branch runs. This blocks the handler
                // thread, and the wait adds to every delay that is used when the message is
                // posted.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Tablet Wi‑Fi-on retry: each pass counts one attempt. While Wi‑Fi is still off, the
            // pass requests it again and reposts itself, roughly every 1.5 s. Once the count
            // passes NETWORK_TRY_MAX_CNT, auto tethering is turned off.
            if (msg.what == WIFI_ON_TABLET) {
                mWifi_try_cnt = mWifi_try_cnt + 1;
                if (mWifi_try_cnt > NETWORK_TRY_MAX_CNT) {
                    Log.i(mTAG,
                            "wifi setting has a some problem. please check wifi settings");
                    // Drops any pending Wi-Fi-on retry for this flow.
                    mHandler.removeMessages(WIFI_ON_TABLET);
                    mWifi_try_cnt = 0;
                    offAutoTethering();
                } else {
                    // The credentials travel in the message Bundle so that each reposted message
                    // carries them forward to the eventual connect call.
                    String ssid = msg.getData().getString(MSG_DATA_SSID);
                    String pw = msg.getData().getString(MSG_DATA_PW);
                    String type = msg.getData().getString(MSG_DATA_TYPE);
                    if (TetheringUtils.isWifiEnabled(mContext)) {
                        Log.i(mTAG, "wifi is enable handler");
                        connectToHotspot(mContext, ssid, pw, type);
                        // Once the connect attempt has been made, the counter and any queued
                        // retries are cleared so the next flow starts from zero.
                        mWifi_try_cnt = 0;
                        mHandler.removeMessages(WIFI_ON_TABLET);
                    } else {
                        TetheringUtils.setwifiEnabled(true, mContext);
                        // A new Message is built because a dispatched Message is recycled by the
                        // Looper after handleMessage returns, so it cannot be sent again.
                        Message msg_wifi = new Message();
                        msg_wifi.getData().putString(MSG_DATA_SSID, ssid);
                        msg_wifi.getData().putString(MSG_DATA_PW, pw);
                        msg_wifi.getData().putString(MSG_DATA_TYPE, type);
                        msg_wifi.what = WIFI_ON_TABLET;
                        mHandler.sendMessageDelayed(msg_wifi, 500);
                    }
                }
            } else if (msg.what == PHONE_DATA_ENABLE) {
                // Mobile data retry. startTetheringActionPhone posts this code whenever data is
                // down, and each arrival with the counter below 2 calls it again. For example,
                // with data staying down, the counter goes 0 then 1 then 2, and the third arrival
                // reports that data is disabled.
                removeMessages(PHONE_DATA_ENABLE);
                if (mData_enable_try_cnt < 2) {
                    startTetheringActionPhone();
                    mData_enable_try_cnt = mData_enable_try_cnt + 1;
                } else {
                    Log.i(mTAG, "Phone data is unavailable");
                    sendIntentToService("com.lge.p2pclients.tethering.phone_network_data_disable");
                }
            } else if (msg.what == DIRECT_OFF) {
                // Polled 2 s after turnOffWifiDirect disables Wi‑Fi. While the is-direct
                // preference is still true, it calls turnOffWifiDirect again, which reposts this
                // code. Once the preference is false, the service is told that the turn-off has
                // finished.
                if (!getPreferencesIsDirect()) {
                    sendIntentToService("com.lge.p2pclients.tethering.result_finish_turn_off_wifi_direct");
                } else {
                    turnOffWifiDirect();
                }
            } else if (msg.what == MSG_HOTSPOT_CONNECT_TIME_OUT) {
                // Reached only if removeConnectTimeOut has not run within CONNECT_TIMEOUT_MAX of
                // setConnectTimeOut.
                Log.i(mTAG, "wifi connect time out");
                sendIntentToService("com.lge.p2pclients.tethering.result_connect_time_out_fail");

            } else if (msg.what == CHECK_DATA_USEGE) {
                // CheckDataUsing reposts this code itself while its conditions hold, which forms
                // the 15 s polling loop.
                CheckDataUsing();
            } else if (msg.what == AUTO_TETHREING_START_WIFI_CHECK) {
                // Posted 10 s after startAutoTetheringAction asked for Wi‑Fi. This reruns
                // startAutoTetheringAction so that, with Wi‑Fi now on, it can take the startRemote
                // path.
                mHandler.removeMessages(AUTO_TETHREING_START_WIFI_CHECK);
                Log.i(mTAG, "AUTO_TETHREING_START_WIFI_CHECK startAutoTetheringAction");
                startAutoTetheringAction();
            }  else if (msg.what == AUTO_TETHREING_START_WIFI_ON_CHECK) {
                // Watchdog posted 2 s after the Wi‑Fi enable request. If Wi‑Fi is still off, both
                // pending checks are dropped and auto tethering is turned off; if Wi‑Fi is on,
                // nothing happens and the 10 s recheck proceeds.
                if (!TetheringUtils.isWifiEnabled(mContext)) {
                    mHandler.removeMessages(AUTO_TETHREING_START_WIFI_ON_CHECK);
                    mHandler.removeMessages(AUTO_TETHREING_START_WIFI_CHECK);
                    offAutoTethering();
                }
            }
        }
    };

    public TetheringAction(Context context) {
        mContext = context;
    }

    /**
     * The check is not synchronized, and once the instance exists, the Context arguments of later
     * calls are ignored.
     */
    public static TetheringAction getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TetheringAction(context);
        }
        return sInstance;

    }

    /**
     * Sets the get-config flag and then reads it back, so the branch runs whenever TetheringUtils
     * returns the stored true. After a 1 s sleep, sendIntentToService attaches a fresh SSID,
     * password and security type to the config action before starting the service.
     */
    public void startGetHotspotConfigActionPhone(Context context) {
        Log.i(mTAG, "startGetHotspotConfigActionPhone");
        TetheringUtils.setIsGetHotspotConfig(true);
        if (TetheringUtils.getIsGetHotspotConfig()) {
            try {
                Thread.sleep(1000);
                sendIntentToService("com.lge.p2pclients.tethering.complete_HospotOn_get_Hotspot_Config");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(mTAG, "getIsGetHotspotConfig() is true");
        }
    }

    /**
     * Phone-side start. Without a SIM, the service gets a no-SIM result. Otherwise soft Wi‑Fi is
     * disabled first. With mobile data up, the hotspot is turned on; if it is already on, the
     * completion intent with credentials is sent and the request flag is cleared. With data down,
     * PHONE_DATA_ENABLE is posted 2 s later and calls back here.
     */
    public void startTetheringActionPhone() {
        Log.i(mTAG, "startTetheringActionPhone");
        // Clears any queued data retry, so at most the one this call may post remains pending.
        mHandler.removeMessages(PHONE_DATA_ENABLE);
        try {
            if (!TetheringUtils.isSimInserted(mContext)) {
                Log.i(mTAG, "No sim card");
                sendIntentToService("com.lge.p2pclients.tethering.send_no_sim_result");
            } else {
                TetheringUtils.setSoftWifiDisabled(mContext);
                if (TetheringUtils.isMobileNetworkConnected(mContext)) {
                    mData_enable_try_cnt = 0;
                    // On this path hotspotOn only requests the AP and records ownership; this
                    // method sends no completion intent for it.
                    if(!TetheringUtils.isHotspotOn(mContext)){
                        hotspotOn(mContext);
                    } else {
                        sendIntentToService("com.lge.p2pclients.tethering.complete_Hotspot_On");
                        Log.i(mTAG, "ACTION_COMPLETE_HOTSPOT_ON on startTetheringActionPhone ");

                        saveRequestPreferences(false);
                    }

                    // Cleared on both hotspot branches, but only when mobile data is connected.
                    TetheringUtils.setIsGetHotspotConfig(false);
                } else {
                    Log.i(mTAG, "isMobileNetworkConnected is false");
                    Message msg = new Message();
                    msg.what = PHONE_DATA_ENABLE;
                    mHandler.sendMessageDelayed(msg, 2000);
                }
            }

        } catch (Exception e) {
            // Any exception, including those from TetheringUtils, is only logged; no retry is
            // scheduled and the service is not informed.
            Log.e(mTAG, "Exception :" + e);
        }

    }


    /**
     * If Wi‑Fi is off, it asks for Wi‑Fi and hands the credentials to the WIFI_ON_TABLET retry
     * loop 500 ms later. If Wi‑Fi is on, it resets that loop and connects at once. Exceptions are
     * only logged.
     */
    public void startTetheringActionTablet(String p_ssid, String p_password,
            String p_type) {
        try {
            Log.i(mTAG, "startTetheringActionTablet");
            if (!TetheringUtils.isWifiEnabled(mContext)) {
                Log.i(mTAG, "wifi is not enable");
                TetheringUtils.setwifiEnabled(true, mContext);
                Message msg = new Message();
                msg.getData().putString(MSG_DATA_SSID, p_ssid);
                msg.getData().putString(MSG_DATA_PW, p_password);
                msg.getData().putString(MSG_DATA_TYPE, p_type);
                msg.what = WIFI_ON_TABLET;
                mHandler.sendMessageDelayed(msg, 500);
            } else {
                Log.i(mTAG, "wifi is enable");
                mWifi_try_cnt = 0;
                mHandler.removeMessages(WIFI_ON_TABLET);
                connectToHotspot(mContext, p_ssid, p_password, p_type);
            }

        } catch (Exception e) {
            Log.e(mTAG, "Exception :" + e);
        }

    }

    /**
     * A reason code of 1 counts as success. Any other code shows a toast with gravity 55 for 5000
     * ms and turns auto tethering off.
     */
    public void connectToHotspot(Context context, String ssid, String password, String type) {
        int reason_code = TetheringUtils.connectPhoneHotspot(context, ssid, password, type,
                getRetryConnectCnt() == 0);
        Log.i(mTAG, "connectToHotspot : getRetryConnectCnt()"  + getRetryConnectCnt());
        if (reason_code != 1) {
            Log.i(mTAG, "reason_code : " + reason_code);
            showToastWithCustomDuration(mContext.
                    getResources().
                    getString(R.string.p2p_client_tethering_toast_disable_error_msg),
                    55, 5000);
            offAutoTethering();
        }
    }
    /**
     * Clears the ready flag and marks the hotspot off as automatic, and both preferences are
     * written before the service gets the disconnect action.
     */
    public void startHotspotOff() {
        Log.i(mTAG, "startHotspotOff");
        setPreferencesIsReady(false);
        setAutoHotspotOff(true);
        sendIntentToService("com.lge.p2pclients.tethering.disconnect_hotspot");
    }

    /**
     * Caches the SSID and preSharedKey from the current AP configuration. When the configuration
     * is null, it returns false and leaves the previously cached values in place.
     */
    public boolean getHospotConfigAction() {
        boolean result = false;
        WifiConfiguration wifiConfig = TetheringUtils.getWifiApConfiguration(mContext);
        if(wifiConfig != null){
            mPhone_ssid = wifiConfig.SSID;
            mPhone_pw = wifiConfig.preSharedKey;
            result = true;
        }
        return result;
    }

    /**
     * Returns the cached SSID, or null if getHospotConfigAction has never succeeded.
     */
    public String getHotspotSSID() {
        String SSID = null;
        if(mPhone_ssid != null){
            SSID = mPhone_ssid;
        }
        return SSID;
    }

    /**
     * Returns the cached pre-shared key, or null if getHospotConfigAction has never succeeded or
     * the configuration had none.
     */
    public String getHotspotPW() {
        String PW = null;
        if(mPhone_pw != null){
            PW = mPhone_pw;
        }
        return PW;
    }

    /**
     * sendIntentToService compares this value with "OPEN" to decide whether the password extra is
     * sent empty.
     */
    public String getHotspotSecurityType() {
        return TetheringUtils.getSecurityTypeIndex(mContext);
    }

    /**
     * Returns true on every call. The password and security type go to shared preferences, while
     * the SSID goes to the provider key that getPreferencesSSID reads.
     */
    public boolean saveHostpotConfig(String ssid, String pw, String type) {
        Log.i(mTAG, "saveHostpotConfig");
        savePreferences(ssid, pw, type);
        return true;
    }

    /**
     * Records that this class enabled the AP, so that hotspotOff only switches off a hotspot it
     * turned on itself.
     */
    public void hotspotOn(Context context) {
        Log.i(mTAG, "hotspotOn ");
        TetheringUtils.setHospotEnable(true, context);
        setIsHotspotEnabledByQPair(true);
    }

    /**
     * Does nothing but log when the ownership flag is false, which leaves a user-enabled hotspot
     * running.
     */
    public void hotspotOff(Context context) {
        Log.i(mTAG, "hotspotOnOff");
        if(getIsHotspotEnabledByQPair()) {
            TetheringUtils.setSoftApEnabled(false, context);
            setIsHotspotEnabledByQPair(false);
        } else {
            Log.i(mTAG, "hotspotOnOff getIsHotspotEnabledByQPair is false");
        }
    }

    public String getCurrentSSID(Context context) {
        return TetheringUtils.getCurrentSSID(context);
    }

    /**
     * The value is written by savePreferences. It is "" when the provider returns no row.
     */
    public String getPreferencesSSID() {
        return getP2pProperty("content://com.lge.qpair.property/local/hotspot_auto/peer_ssid");
    }

    /**
     * commit writes the preferences synchronously before the provider update for the SSID.
     */
    private void savePreferences(String ssid, String pw, String type) {
        SharedPreferences pref = mContext.getSharedPreferences("p2p_hotspot_config",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("password", pw);
        editor.putString("security_type", type);
        editor.commit();
        updateP2pStringProperty("content://com.lge.qpair.property/local/hotspot_auto/peer_ssid", ssid);
    }

    /**
     * The log reads the value back through getPreferencesIsRequest right after the synchronous
     * commit.
     */
    public void saveRequestPreferences(boolean flag) {
        SharedPreferences pref_r = mContext.getSharedPreferences("p2p_is_request",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_r.edit();
        editor.putBoolean("is_request", flag);
        editor.commit();
        Log.i(mTAG, " saveRequestPreferences : " + getPreferencesIsRequest());
    }

    public boolean getPreferencesIsRequest() {
        SharedPreferences mPref_r = mContext.getSharedPreferences("p2p_is_request",
                Activity.MODE_PRIVATE);
        return mPref_r.getBoolean("is_request", false);
    }

    /**
     * When this flag is true, setPreferencesIsAutoTethering also forwards each change to the
     * service.
     */
    public void saveIsTabletPreferences(boolean flag) {
        SharedPreferences pref_r = mContext.getSharedPreferences("p2p_is_tablet",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_r.edit();
        editor.putBoolean("is_tablet", flag);
        editor.commit();
    }

    public boolean getPreferencesIsTablet() {
        SharedPreferences mPref_r = mContext.getSharedPreferences("p2p_is_tablet",
                Activity.MODE_PRIVATE);
        return mPref_r.getBoolean("is_tablet", false);
    }

    /**
     * Defaults to true. Only an exact "true" or "false" string changes the result, so a missing
     * row, an empty string or any other text is treated as connected.
     */
    public boolean getQpairConnected() {
        boolean result = true;
        CharSequence value = getP2pProperty(L_QPAIR_IS_CONNECTED);
        if ((value == null) || (!("false".equals(value.toString())) && !("true".equals(value.toString())))) {
           Log.e(mTAG, "getQpairConnected value is null");
        } else {
            Log.i(mTAG, "saveConnected getQpairConnected : " + Boolean.valueOf(value.toString()));
            result = Boolean.valueOf(value.toString());
        }
        return result;
    }
    public boolean getScreenStatus(){
        return TetheringUtils.isScreenOn(mContext);
    }

    /**
     * Stored in the same p2p_hotspot_config file as the other hotspot flags; it reads as false
     * until it is first written.
     */
    public void setPendingStartAuto(boolean flag) {
        SharedPreferences pref_r = mContext.getSharedPreferences("p2p_hotspot_config",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_r.edit();
        editor.putBoolean("is_auto_start_pendding", flag);
        editor.commit();
    }

    public boolean getPendingStartAuto() {
        SharedPreferences mPref_r = mContext.getSharedPreferences("p2p_hotspot_config",
                Activity.MODE_PRIVATE);
        return mPref_r.getBoolean("is_auto_start_pendding", false);

    }

    /**
     * Written true by tetheringFunctionTrigger and false by resetHotspotData.
     */
    public void setIsTetheringOnAction(boolean flag) {
        SharedPreferences pref_r = mContext.getSharedPreferences("p2p_hotspot_config",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_r.edit();
        editor.putBoolean("is_tethering_on", flag);
        editor.commit();
    }
    /**
     * Set true by startHotspotOff before the disconnect request; read back through
     * getAutoHotspotOff, which defaults to false.
     */
    public void setAutoHotspotOff(boolean flag) {
        Log.i(mTAG, "setAutoHotspotOff : " + flag);
        SharedPreferences pref_r = mContext.getSharedPreferences("p2p_hotspot_config",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_r.edit();
        editor.putBoolean("is_auto_hotspot_off", flag);
        editor.commit();
    }

    public boolean getAutoHotspotOff() {
        SharedPreferences mPref_r = mContext.getSharedPreferences("p2p_hotspot_config",
                Activity.MODE_PRIVATE);
        return mPref_r.getBoolean("is_auto_hotspot_off", false);
    }

    /**
     * The DIRECT_OFF branch polls this flag to decide whether to keep turning Wi‑Fi off.
     */
    public void setPreferencesIsDirect(boolean flag) {
        SharedPreferences pref_r = mContext.getSharedPreferences("is_wifi_direct",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_r.edit();
        editor.putBoolean("p2p_is_wifi_direct", flag);
        editor.commit();
    }

    public boolean getPreferencesIsDirect() {
        SharedPreferences mPref_r = mContext.getSharedPreferences("is_wifi_direct",
                Activity.MODE_PRIVATE);
        return mPref_r.getBoolean("p2p_is_wifi_direct", false);
    }

    /**
     * Ownership flag checked by hotspotOff; set by hotspotOn and cleared when hotspotOff disables
     * the AP.
     */
    public void setIsHotspotEnabledByQPair(boolean flag) {
        Log.i(mTAG, "setIsHotspotEnabledByQPair : " + flag);
        SharedPreferences pref_r = mContext.getSharedPreferences("p2p_hotspot_config",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_r.edit();
        editor.putBoolean("is_hotspot_enable_by_qpair", flag);
        editor.commit();
    }
    public boolean getIsHotspotEnabledByQPair() {
        SharedPreferences mPref_r = mContext.getSharedPreferences("p2p_hotspot_config",
                Activity.MODE_PRIVATE);
        return mPref_r.getBoolean("is_hotspot_enable_by_qpair", false);
    }

    /**
     * Defaults to false. Unlike getQpairConnected, a missing or unreadable value here means auto
     * tethering is off.
     */
    public boolean getPreferencesIsAutoTethering() {
        boolean result = false;
        CharSequence value = getP2pProperty(LOCAL_CLIENT_PREF + "/hotspot_auto/enabled");
        if ((value == null) || (!("false".equals(value.toString())) && !("true".equals(value.toString())))) {
           Log.e(mTAG, "value is null");
        } else {
           result = Boolean.valueOf(value.toString());
        }
        return result;
    }

    /**
     * Defaults to false unless the provider holds exactly "true".
     */
    public boolean getPreferencesIsReady() {
        boolean result = false;
        String value = getP2pProperty(LOCAL_CLIENT_PREF + LC_HOTSPOT_IS_READY);
        if ((value == null) || (!("false".equals(value)) && !("true".equals(value)))) {
            Log.e(mTAG, "getPreferencesIsReady : null");
        } else {
            Log.i(mTAG, "getPreferencesIsReady : " + Boolean.valueOf(value));
            result = Boolean.valueOf(value);
        }
        return result;
    }

    public void setPreferencesIsReady(boolean flag) {
        Log.i(mTAG, "setPreferencesIsReady  :" + flag);
        updateP2pProperty(LOCAL_CLIENT_PREF + LC_HOTSPOT_IS_READY, flag);
    }

    /**
     * Defaults to true unless the provider holds exactly "false"; for example, an empty row gives
     * true.
     */
    public boolean getPreferencesIsAlwaysConnect() {
        boolean result = true;
        String value = getP2pProperty(LOCAL_CLIENT_PREF + LC_HOTSPOT_IS_RECONNECT);
        if ((value == null) || (!("false".equals(value)) && !("true".equals(value)))) {
            Log.e(mTAG, "value is null");
        } else {

            result = Boolean.valueOf(value);
        }
        return result;
    }

    /**
     * Defaults to true, so Wi‑Fi counts as preferred unless the provider holds exactly "false".
     */
    public boolean getPreferencesIsWiFiPreferred() {
        boolean result = true;
        String value = getP2pProperty(LOCAL_CLIENT_PREF + LC_HOTSPOT_IS_AP_CHANGE);
        if ((value == null) || (!("false".equals(value)) && !("true".equals(value)))) {
            Log.i(mTAG, "getPreferencesIsChangeAP is null ");
        } else {
            Log.i(mTAG, "getPreferencesIsChangeAP : " + Boolean.valueOf(value));
            result = Boolean.valueOf(value);
        }
        return result;

    }

    /**
     * Returns column 0 of the first row as a string, which can itself be null. It returns "" when
     * the query gives no cursor or no rows. The finally block closes the cursor even on the early
     * return.
     */
    private String getP2pProperty(String uriString) {
        Uri uri = Uri.parse(uriString);
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null,
                null);
        try {
            if ((cursor != null) && (cursor.moveToFirst())) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Turning the flag off first runs resetHotspotData, which clears the flags and timers before
     * the provider value changes. When the device is marked as a tablet, the service also receives
     * the new value in the is_auto_tethering_data extra.
     */
    public void setPreferencesIsAutoTethering(boolean flag) {
        if(!flag){
            resetHotspotData();
        }
        Log.i(mTAG, "setPreferencesIsAutoTethering flag :" + flag);
        updateP2pProperty(LOCAL_CLIENT_PREF + "/hotspot_auto/enabled", flag);
        if (getPreferencesIsTablet()) {
            Intent intt = new Intent();
            intt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intt.setAction("com.lge.p2pclients.tethering.send_auto_pref_to_phone");
            intt.putExtra("is_auto_tethering_data", flag);
            intt.setClassName("com.lge.p2p",
                    "com.lge.p2pclients.tethering.P2pTetheringService");
            mContext.startService(intt);
        }
    }


    /**
     * The on/off broadcast goes out on every call. The provider is written only when the stored
     * value differs, and the ready flag is cleared in every case.
     */
    public void setPreferencesIsConnectedWithPeer(boolean flag) {
        Log.i(mTAG, "test setPreferencesIsConnectedWithPeer flag :" + flag);
        String on_off;
        if(flag){
            on_off = "on";
        } else {
            on_off = "off";
        }

        TetheringUtils.broadcastAlwaysConnectedWithPeer(mContext, on_off);
        // Since && binds tighter than ||, this is true exactly when flag and the stored value
        // differ. For example, flag false with stored true writes; flag false with a missing row,
        // which reads as false, does not.
        if((!flag) && getPreferencesIsConnectedWithPeer() ||
                (flag) && !getPreferencesIsConnectedWithPeer()){
            String perfurl = LOCAL_CLIENT_PREF + LC_HOTSPOT_IS_CONNECTED_WITH_PEER;
            Log.i(mTAG, "test flag :" + flag);
            Log.i(mTAG, "test Peer():"  + getPreferencesIsConnectedWithPeer());
            updateP2pProperty(perfurl, flag);
        } else {
            Log.i(mTAG, "test current status is same");
        }

        setPreferencesIsReady(false);
    }

    public void sendBroadcastAlwaysConnectedWithPeer(String flag){
        TetheringUtils.broadcastAlwaysConnectedWithPeer(mContext, flag);
    }

    public boolean getPreferencesIsConnectedWithPeer() {
        boolean result = false;
        String perfurl = LOCAL_CLIENT_PREF + LC_HOTSPOT_IS_CONNECTED_WITH_PEER;
        CharSequence value = getP2pProperty(perfurl);
        if ((value == null) || (!("false".equals(value.toString())) && !("true".equals(value.toString())))) {
           Log.e(mTAG, "value is null");
        } else {
           result = Boolean.valueOf(value.toString());
        }
        return result;
    }

    /**
     * The value goes under an empty column name, so the URI alone identifies the row. The result
     * is the provider's updated-row count.
     */
    private int updateP2pProperty(String uriString, boolean value) {
        Uri uri = Uri.parse(uriString);
        ContentValues cv = new ContentValues();
        cv.put("", value);
        return mContext.getContentResolver().update(uri, cv, null, null);
    }

    /**
     * Only the exact resource text "true" marks tethering as supported; any other text stores
     * false.
     */
    public void setIsSuppotedTetheringByPhone(Context context) {
        boolean is_supported_by_phone = true;
        if (context.getResources().
                getString(R.string.p2p_client_tethering_is_tethering_function_available_by_phone) != null) {
            is_supported_by_phone = "true".equals(context.getResources().getString(R.string.p2p_client_tethering_is_tethering_function_available_by_phone));
        }
        String url = LOCAL_CLIENT_PREF + LC_HOTSPOT_IS_SUPPORTED_BY_PHONE;
        Log.i(mTAG, "setIsSuppotedTetheringByPhone : " +  is_supported_by_phone);
        updateP2pProperty(url, is_supported_by_phone);
    }

    /**
     * String counterpart of updateP2pProperty, with the same empty column name and the URI as the
     * key.
     */
    private int updateP2pStringProperty(String uriString, String value) {
        Uri uri = Uri.parse(uriString);
        ContentValues cv = new ContentValues();
        cv.put("", value);
        return mContext.getContentResolver().update(uri, cv, null, null);

    }

    /**
     * For the two hotspot-on completion actions, a fresh AP configuration is read and saved, and
     * the intent carries ssid, security_type and password, with the password empty when the type
     * is "OPEN". If that configuration is null, no intent is started at all. Other actions are
     * started without extras.
     */
    private void sendIntentToService(String action) {
        Intent intt = new Intent();
        intt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intt.setClassName("com.lge.p2p",
                "com.lge.p2pclients.tethering.P2pTetheringService");
        intt.setAction(action);

        if (action.equals("com.lge.p2pclients.tethering.complete_Hotspot_On")|| action.
                equals("com.lge.p2pclients.tethering.complete_HospotOn_get_Hotspot_Config")) {
            if (getHospotConfigAction()) {
                Log.i(mTAG, "sendIntentOnPeer action : " + action);
                String ssid = getHotspotSSID();
                String pw = getHotspotPW();
                String security_type = getHotspotSecurityType();
                saveHostpotConfig(ssid, pw, security_type);
                intt.putExtra("ssid", ssid);
                intt.putExtra("security_type", security_type);
                if (security_type.equals("OPEN")) {
                    intt.putExtra("password", "");
                } else {
                    intt.putExtra("password", pw);
                }
                mContext.startService(intt);
            } else {
                Log.i(mTAG, "WifiConfig is null");
            }
        } else {
            mContext.startService(intt);
        }
    }

    public boolean isWifiEnabled(){
        return TetheringUtils.isWifiEnabled(mContext);
    }

    /**
     * Turns the auto-tethering preference and the tethering-on flag on before starting, but only
     * when the peer is connected. Otherwise it shows a network error toast and stops auto
     * tethering.
     */
    public void tetheringFunctionTrigger() {
        Log.i(mTAG, "tetheringFunctionTrigger");
        if (getQpairConnected()) {
            setPreferencesIsAutoTethering(true);
            setIsTetheringOnAction(true);
            startAutoTetheringAction();
        } else {
            Log.i(mTAG, "Qpair is disconnect");
            Toast.makeText(mContext, mContext.getResources().getString
                    (R.string.p2p_client_tethering_toast_network_error_msg), Toast.LENGTH_SHORT).show();
            offAutoTethering();
        }
    }

    /**
     * Runs only when auto tethering is on and the peer is connected. With Wi‑Fi preferred and no
     * Wi‑Fi network: if Wi‑Fi is off, it is enabled and the method is rerun by the 10 s check,
     * guarded by the 2 s watchdog; if Wi‑Fi is on, startRemote runs. With a Wi‑Fi network already
     * connected, nothing more happens. Without Wi‑Fi preference, startRemote runs at once.
     */
    public void startAutoTetheringAction() {
        // Clears any pending connect timeout on every entry, including the rerun from the handler.
        removeConnectTimeOut();
        Log.i(mTAG, "getPreferencesIsAutoTehtering : " + getPreferencesIsAutoTethering());
        Log.i(mTAG, "getPreferencesIsWiFiPreferred : " + getPreferencesIsWiFiPreferred());
        Log.i(mTAG, "getQpairConnected : " + getQpairConnected());

        if (getPreferencesIsAutoTethering()) {
            if(getQpairConnected()) {
                Log.i(mTAG, "Qpair is connect");
                // Drops an earlier queued recheck so that at most the one posted below stays
                // pending.
                mHandler.removeMessages(AUTO_TETHREING_START_WIFI_CHECK);
                if (getPreferencesIsWiFiPreferred()) {
                    if (!TetheringUtils.isWifiNetworkConnected(mContext)) {
                        if (!TetheringUtils.isWifiEnabled(mContext)) {
                            TetheringUtils.setwifiEnabled(true, mContext);
                            mHandler.sendEmptyMessageDelayed(AUTO_TETHREING_START_WIFI_CHECK, 10000);
                            mHandler.sendEmptyMessageDelayed(AUTO_TETHREING_START_WIFI_ON_CHECK, 2000);
                        } else {
                            mHandler.removeMessages(AUTO_TETHREING_START_WIFI_CHECK);
                            startRemote();
                        }
                    }
                } else {
                    startRemote();
                }
            } else {
                Log.i(mTAG, "Qpair is disconnect");
                Toast.makeText(mContext, mContext.getResources().
                        getString(R.string.p2p_client_tethering_toast_network_error_msg), Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.i(mTAG, "AutoTehtering is off");
        }
    }

    public boolean getisWifiNetworkConnected() {
        return TetheringUtils.isWifiNetworkConnected(mContext);
    }

    /**
     * Starts the service with the startRemote action, then broadcasts start_ok_hotspot_action; the
     * two are sent independently, one after the other.
     */
    public void startRemote() {
        Log.i(mTAG, "startRemote on Auto Tethering");
        Intent intt = new Intent();
        intt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intt.setAction("com.lge.p2pclients.tethering.startRemote");
        intt.setClassName("com.lge.p2p",
                "com.lge.p2pclients.tethering.P2pTetheringService");
        mContext.startService(intt);
        Intent start_ok= new Intent();
        start_ok.setAction("com.lge.p2pclients.tethering.start_ok_hotspot_action");
        mContext.sendBroadcast(start_ok);
    }

    /**
     * Each call disables Wi‑Fi and schedules a DIRECT_OFF check 2 s later, and that check calls
     * back here while the is-direct flag stays true.
     */
    public void turnOffWifiDirect() {
        Log.i(mTAG, "turnOffWifiDirect");
        TetheringUtils.setwifiEnabled(false, mContext);
        mHandler.sendEmptyMessageDelayed(DIRECT_OFF, 2000);
    }

    /**
     * Each call posts another timeout message without clearing earlier ones; removeConnectTimeOut
     * drops all of them.
     */
    public void setConnectTimeOut() {
        Log.i(mTAG, "setConnectTimeOut");
        mHandler.sendEmptyMessageDelayed(MSG_HOTSPOT_CONNECT_TIME_OUT, CONNECT_TIMEOUT_MAX);
    }

    public void removeConnectTimeOut(){
        Log.i(mTAG, "removeConnectTimeOut");
        mHandler.removeMessages(MSG_HOTSPOT_CONNECT_TIME_OUT);
    }

    public void startWifiScan() {
        Log.i(mTAG, "startWifiScan");
        TetheringUtils.startScan(mContext);
        setIsMyScan(true);
    }

    /**
     * Keeps the 15 s loop alive only while a Wi‑Fi network is connected, its SSID matches the
     * saved peer SSID, and Wi‑Fi is preferred. Each such pass reposts itself and then starts a
     * scan. Any other outcome removes the pending check, which ends the loop.
     */
    public void CheckDataUsing() {
        Log.i(mTAG, "CheckDataUsing");
        if (TetheringUtils.isWifiNetworkConnected(mContext)) {
            if (checkCurrentWifiConnectionWithHotspot()) {
                if (getPreferencesIsWiFiPreferred()) {
                    mHandler.sendEmptyMessageDelayed(CHECK_DATA_USEGE, CHECK_DATA_USEGE_TIMEOUT_MAX);
                    startWifiScan();
                } else {
                    removeCheckDataMsg();
                }
            } else {
                removeCheckDataMsg();
            }
        } else {
            removeCheckDataMsg();
        }
    }

    public void removeCheckDataMsg() {
        Log.i(mTAG, "removeCheckDataMsg");
        mHandler.removeMessages(CHECK_DATA_USEGE);
    }

    public void setIsMyScan(boolean flag) {
        mIs_my_sacan = flag;
    }

    public boolean getIsMyScan() {
        return mIs_my_sacan;
    }

    /**
     * Reads the count from ssid_cnt, which is 0 when missing, and fetches slots 0 to count−1. For
     * example, a count of 2 reads the keys ending in ssid0 and ssid1. A slot with no row comes
     * back as "" and is still added.
     */
    public ArrayList<String> getRegistedSSIDLIst() {
        ArrayList<String> ssid_arry = new ArrayList<String>();
        String ssid_url = SSID_URL;
        int ssid_num = getP2pIntProperty(mContext, LOCAL_CLIENT_PREF + "/hotspot_auto/ssid_cnt");
        String ssid;
        Log.i(mTAG, "getRegistedSSIDLIst :" + ssid_num);
        if (ssid_num > 0) {
            String temp_url;
            for (int i = 0; i < ssid_num; i++) {
                temp_url = ssid_url + Integer.toString(i);
                Log.i(mTAG, "temp_url :" + temp_url);
                ssid = getP2pProperty(temp_url);
                if (ssid != null) {
                    ssid_arry.add(ssid);
                }
            }
        }
        return ssid_arry;
    }

    /**
     * Returns an empty list when Wi‑Fi is off, even if the configuration list is available.
     * Otherwise it holds each saved configuration's SSID exactly as WifiConfiguration stores it.
     */
    public ArrayList<String> getSavedSSIDLIst() {
        Log.i(mTAG, "getSavedSSIDLIst");
        ArrayList<String> ssid_arry = new ArrayList<String>();
        List<WifiConfiguration> wifiConfigList = TetheringUtils.
                getWifiConfigurationLis(mContext);
        if(TetheringUtils.isWifiEnabled(mContext)) {
            if (wifiConfigList != null) {
                for (WifiConfiguration w : wifiConfigList) {
                    ssid_arry.add(w.SSID);
                    Log.i(mTAG, "getSavedSSIDLIst:  w.SSID :" + w.SSID);
                }
            }
        } else{
            Log.i(mTAG, "getSavedSSIDLIst:  wifi is disable");
        }
        return ssid_arry;
    }

    /**
     * If at least one registered SSID is read, all MAX_SSID_CNT slots are checked against the
     * saved configurations, not just the counted ones. The completion broadcast is sent whenever
     * isReq is true, whether or not any slot was checked.
     */
    public void refreshRegistedSsid(boolean isReq){
        String temp_url;

        ArrayList<String> registed_ssid_list = getRegistedSSIDLIst();
        if (registed_ssid_list != null && registed_ssid_list.size() > 0) {
            for(int i = 0; i < MAX_SSID_CNT ; i++){
                temp_url = SSID_URL + Integer.toString(i);
                compairWithConfigList(mContext, temp_url);
            }
        } else {
            Log.i(mTAG, "refreshRegistedSsid:  There is no Registed AP");
        }

        if (isReq) {
            Intent hotspotIntent = new Intent();
            hotspotIntent.setAction("com.lge.p2pclients.tethering.check_saved_list_complete");
            mContext.sendBroadcast(hotspotIntent);
        }
    }


    /**
     * Deletes the slot's provider row when Wi‑Fi is on, the slot holds a non-empty SSID, and no
     * saved configuration's SSID is an exact string match. The return value is false on every
     * path.
     */
    private boolean compairWithConfigList(Context mContext, String url){
        boolean is_regist_ssid_in_saved_list = false;
        String mSsid = getP2pProperty(url);
        List<WifiConfiguration> w_config_list = TetheringUtils.getWifiConfigurationLis(mContext);
        if(TetheringUtils.isWifiEnabled(mContext) && (mSsid != null) && (mSsid.length() > 0)) {
            if (w_config_list != null) {
                for (WifiConfiguration w : w_config_list) {
                    if (mSsid.equals(w.SSID)) {
                        is_regist_ssid_in_saved_list = true;
                    }
                    Log.i(mTAG, "refreshRegistedSsid:  w.SSID :" + w.SSID);
                }
                if (is_regist_ssid_in_saved_list == false) {
                    //delete
                    Log.i(mTAG, "refreshRegistedSsid:  registed_ssid_list is deleted :" + mSsid);
                    if (deleteP2pSSIDProperty(mContext, url)) {
                        Log.i(mTAG, "delete ok");
                    }
                }
            }
        }else{
            Log.i(mTAG, "refreshRegistedSsid:  wifi is disable");
        }
        return false;
    }

    /**
     * Reads column 0 of the first row as an int; it returns 0 when there is no cursor or no row,
     * and the cursor is closed in the finally block.
     */
    private static int getP2pIntProperty(Context mContext, String uriString) {
        Uri uri = Uri.parse(uriString);
        Cursor cursor = mContext.getContentResolver().query(uri,
                null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns true when the provider reports at least one deleted row for the URI.
     */
    public boolean deleteP2pSSIDProperty(Context context, String uriString ) {
        Log.i(mTAG, "deleteP2pProperty :" + uriString);

        int counter = 0;
        Uri uri = Uri.parse(uriString);
        counter = context.getContentResolver().delete(uri, null, null);
        Log.i(mTAG, "deleteP2pProperty result :" + counter);
        if (counter > 0) {
            return true;
        } else{
            return false;
        }
    }

    /**
     * Compares the saved peer SSID with the connected network's SSID after removing the double
     * quotes. When the saved SSID contains Hangul, a zero-width space (U+200B) is appended first,
     * so it only matches a current SSID that ends with that character. Without a connected
     * network, the result is false.
     */
    public boolean checkCurrentWifiConnectionWithHotspot() {
        boolean isConnectedWithPeer = false;
        String pSSID = getPreferencesSSID().toString();
        String temp_ssdi = null;
        if (TetheringUtils.getConnectedNetwork(mContext) != null) {
            temp_ssdi = TetheringUtils.getConnectedNetwork(mContext).getSSID();
        }
        if (temp_ssdi != null) {
            temp_ssdi = TetheringUtils.removeDoubleQuotes(temp_ssdi);
        }

        if (pSSID != null && (TetheringUtils.containsHangul(pSSID))) {
            Log.i(mTAG, "save ssid contain kr");
            pSSID = pSSID + "\u200b";
        }

        if (temp_ssdi != null && pSSID != null && pSSID.equals(temp_ssdi)) {
            isConnectedWithPeer = true;
        }
        if (temp_ssdi != null && pSSID != null) {
            Log.i(mTAG, " pSSID :" + pSSID + " :size : " + pSSID.length());
            Log.i(mTAG, " temp_ssdi :" + temp_ssdi+ " :size : " + temp_ssdi.length());
            Log.i(mTAG, " isConnectedWithHotspotAP :" + isConnectedWithPeer);
        }
        return isConnectedWithPeer;
    }

    /**
     * Broadcasts "off" directly. resetHotspotData then broadcasts "off" again through
     * setPreferencesIsConnectedWithPeer(false).
     */
    public void actionForQpairOff() {
        Log.i(mTAG, "actionForQpairOff");
        TetheringUtils.broadcastAlwaysConnectedWithPeer(mContext, "off");
        resetHotspotData();
    }

    public void setFirstHotspotIntent(Intent intent) {
        mFirstHotspotIntent  = intent;
    }

    public Intent getFirstHotspotIntent() {
        return mFirstHotspotIntent;
    }

    public void removeStartWifiCheck(){
        mHandler.removeMessages(AUTO_TETHREING_START_WIFI_CHECK);
    }
    /**
     * Clears the ready flag, cancels the three handler timers, and clears the tethering-on flag.
     * It then clears the peer flag, which broadcasts "off" and clears the ready flag a second
     * time.
     */
    public void resetHotspotData() {
        setPreferencesIsReady(false);
        resetTetheringTimer();
        setIsTetheringOnAction(false);
        setPreferencesIsConnectedWithPeer(false);
    }

    /**
     * Cancels the data-usage poll, the connect timeout and the pending Wi‑Fi start check.
     */
    public void resetTetheringTimer() {
        removeCheckDataMsg();
        removeConnectTimeOut();
        removeStartWifiCheck();
    }

    /**
     * Broadcasts a stop with is_recover_connect set and then notifies the service. Unlike
     * resetAutoTethering, it leaves the auto-tethering preference unchanged.
     */
    public void offAutoTethering() {
        Log.i(mTAG, "offAutoTethering");

        Intent stop_intent= new Intent();
        stop_intent.setAction("com.lge.p2pclients.tethering.stop_hotspot_action");
        stop_intent.putExtra("is_recover_connect", true);
        mContext.sendBroadcast(stop_intent);
        sendIntentToService("com.lge.p2pclients.tethering.off_auto_tethering_action");
    }

    /**
     * Turns the preference off only when it is on, which also runs resetHotspotData. It then
     * broadcasts the same stop intent, but sends no intent to the service.
     */
    public void resetAutoTethering() {
        Log.i(mTAG, "resetAutoTethering");
        if(getPreferencesIsAutoTethering()){
            setPreferencesIsAutoTethering(false);
        }
        Intent stop_intent= new Intent();
        stop_intent.setAction("com.lge.p2pclients.tethering.stop_hotspot_action");
        stop_intent.putExtra("is_recover_connect", true);
        mContext.sendBroadcast(stop_intent);
    }

    /**
     * Retry counter read by connectToHotspot; only 0 versus non-zero affects the connect call.
     */
    public void reSetRetryConnectCnt() {
        mIsRetryConnect = 0;
    }

    public void addRetryConnectCnt() {
        mIsRetryConnect = mIsRetryConnect + 1;
    }

    public int getRetryConnectCnt() {
        return mIsRetryConnect;
    }

    /**
     * Gravity and duration are passed unchanged to TetheringUtils.showToast; connectToHotspot uses
     * 55 and 5000.
     */
    public void showToastWithCustomDuration(String toast_msg, int gravity, int duration) {
        TetheringUtils.showToast(mContext, toast_msg, gravity, duration);
    }
}
