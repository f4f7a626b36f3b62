/*
 * Defines the shared string and integer constants that tethering components use to talk to each
 * other through Android Intents and to read and write SharedPreferences. The constants are grouped
 * into nested classes: broadcast action names, extra keys and framework action names, reason
 * codes, preference keys, and one numeric limit. No state is held and nothing runs here; every
 * field is a compile-time constant. That means the Java compiler copies each value into the
 * classes that reference it, so any class using a changed value must be recompiled too.
 */
package com.lge.p2pclients.tethering.util;

/**
 * The nested classes are inner classes, not static ones, but they hold only static final
 * compile-time constants, which inner classes may declare. Callers reach them as
 * TetheringIntentCommand.Action.X without creating an instance.
 */
public class TetheringIntentCommand {

    /**
     * Broadcast action names. Receivers match an action by exact, case-sensitive string
     * comparison, so the literal text is what senders and receivers must agree on. The Java field
     * name can be renamed freely. Each value here is distinct from the others, so no two constants
     * trigger the same filter.
     */
    public class Action {
        /**
         * Common prefix for most actions. Concatenating it with a literal still yields a
         * compile-time constant, so these fields can serve as switch case labels.
         */
        private static final String ATETHERING = "com.lge.p2pclients.tethering";

        /**
         * For example, ATETHERING + ".start_show_remote_hotspot_action" produces
         * "com.lge.p2pclients.tethering.start_show_remote_hotspot_action".
         */
        public static final String ACTION_START_SHOW_REMOTE_HOTSPOT_ACTION = ATETHERING
                + ".start_show_remote_hotspot_action";
        public static final String ACTION_START_OK_HOTSPOT_ACTION = ATETHERING
                + ".start_ok_hotspot_action";

        public static final String ACTION_STOP_HOTSPOT_ACTION = ATETHERING
                + ".stop_hotspot_action";

        /**
         * Unlike its neighbours, this suffix is camel case. Because matching is case-sensitive,
         * the exact value is "com.lge.p2pclients.tethering.startRemote".
         */
        public static final String ACTION_START_REMOTE = ATETHERING + ".startRemote";

        public static final String ACTION_SEND_TURN_OFF_WIFI_DIRECT = ATETHERING
                + ".turn_off_wifi_direct";
        public static final String ACTION_SEND_TURN_OFF_WIFI_DIRECT_TO_PHONE = ATETHERING
                + ".turn_off_wifi_direct_to_phone";
        public static final String ACTION_SEND_TURN_OFF_HOTSPOT_ACTION = ATETHERING
                + ".send_turn_off_auto_tethering_action";

        public static final String ACTION_SEND_NOT_SUPPORT_TETHERING = ATETHERING
                + ".send_not_support_tethering";

        public static final String ACTION_SEND_NETWORK_FAIL = ATETHERING
                + ".send_network_fail";

        public static final String ACTION_SEND_SHOW_DIRECT_DIALOG = ATETHERING
                + ".show_direct_dialog";

        /**
         * The similar ACTION_DIRECT_IS_ON further down has the value ".direct_is_on", without
         * "send_". The two are separate actions and do not match each other.
         */
        public static final String ACTION_SEND_DIRECT_IS_ON = ATETHERING
                + ".send_direct_is_on";

        public static final String ACTION_SEND_PHONE_NETWORK_DATA_DSIABLE = ATETHERING
                + ".phone_network_data_disable";

        public static final String ACTION_SEND_PHONE_SSID_EMPTY = ATETHERING
                + ".send_phone_ssid_empty";
        public static final String ACTION_SEND_PHONE_SSID_ERROR = ATETHERING
                + ".send_phone_ssid_error";

        public static final String ACTION_SEND_SET_CONNECT_TIMEOUT = ATETHERING
                + ".send_set_connect_timeout";

        public static final String ACTION_SEND_DIRECT_IS_OFF = ATETHERING
                + ".direct_is_off";

        public static final String ACTION_START_TETHERING_FROM_NOTI = ATETHERING
                + ".start_tethering_from_noti";

        public static final String ACTION_START_P2P_ERROR_HANDLING = ATETHERING
                + ".start_p2p_error_handling";

        public static final String ACTION_START_P2P_TETHERING_SERVICE = ATETHERING
                + ".start_p2p_tetheirng_service";

        /**
         * This value and the next one do not use ATETHERING. They sit under "com.lge.p2p" instead,
         * so changing the prefix does not affect them.
         */
        public static final String ACTION_P2P_STATE_CHANGED = "com.lge.p2p.STATE_CHANGED";

        public static final String ACTION_QPAIR_CONNECTION_CHANGED = "com.lge.p2p.CONNECTION_CHANGED";

        public static final String ACTION_DIRECT_IS_ON = ATETHERING
                + ".direct_is_on";

        public static final String ACTION_START_AUTO_TETHERING_ACTION = ATETHERING
                + ".start_auto_tethering_action";

        public static final String ACTION_FINISH_TURN_OFF_WIFI_DIRECT = ATETHERING
                + ".finish_turn_off_wifi_direct";

        public static final String ACTION_TURN_OFF_HOTSPOT_ACTION = ATETHERING
                + ".turn_off_auto_tethering_action";

        public static final String ACTION_OFF_AUTO_TETHERING_ACTION = ATETHERING
                + ".off_auto_tethering_action";

        public static final String ACTION_RESULT_TURN_OFF_WIFI_DIRECT = ATETHERING
                + ".result_finish_turn_off_wifi_direct";

        public static final String ACTION_START_WIFI_SCAN = ATETHERING
                + ".start_wifi_scan";

        public static final String ACTION_SEND_START_USE_HOTSPOT = ATETHERING
                + ".send_use_hotspot";

        public static final String ACTION_REUSLT_NO_SIM = ATETHERING
                + ".result_no_sim";

        public static final String ACTION_REUSLT_NO_SIM_TO_P2P = ATETHERING
                + ".result_no_sim_p2p";

        public static final String ACTION_REUSLT_PHONE_NETWORK_DATA_DSIABLE = ATETHERING
                + ".result_phone_network_data_disable";

        /**
         * These two also bypass ATETHERING and omit the ".tethering" segment. Their full strings
         * are exactly the literals shown.
         */
        public static final String ACTION_SEND_HOTSPOT_STATUS_OFF = "com.lge.p2pclients.send_hotspot_off";
        public static final String ACTION_HOTSPOT_STATUS_OFF = "com.lge.p2pclients.hotspot_off";

        public static final String ACTION_REQUEST_PHONE_HOTSPOT_CONFIG = ATETHERING
                + ".request_get_phone_hotspot_config";

        /**
         * The suffix mixes upper and lower case, e.g. "HospotOn". Any sender must reproduce it
         * character for character for a receiver to match.
         */
        public static final String ACTION_SEND_GET_HOTSPOT_CONFIG = ATETHERING
                + ".complete_HospotOn_get_Hotspot_Config";

        public static final String ACTION_GET_PHONE_HOTSPOT_CONFIG = ATETHERING
                + ".get_phone_hotspot_config";

        public static final String ACTION_COMPLETE_GET_HOTSPOT_CONFIG = ATETHERING
                + ".complete_get_phone_hostpot_config";

        public static final String ACTION_COMPLETE_GOT_HOTSPOT_CONFIG = ATETHERING
                + ".complete_got_hotspot_config";

        public static final String ACTION_COMPLETE_GET_HOTSPOTON_PHONE = ATETHERING
                + ".complete_get_HospotOn_phone";

        public static final String ACTION_COMPLETE_HOTSPOT_ON = ATETHERING
                + ".complete_Hotspot_On";

        public static final String ACTION_START_HOTSPOT_ON = ATETHERING
                + ".start_hotspot_to_phone";

        public static final String ACTION_DISCONNECT_HOTSPOT = ATETHERING
                + ".disconnect_hotspot_to_phone";

        public static final String ACTION_CHANGE_PHONE_HOTSPOT_CONFIG = ATETHERING
                + ".changed_phone_hotspot_config";

        public static final String ACTION_SEND_CHANGED_PHONE_HOTSPOT_CONFIG = ATETHERING
                + ".send_changed_phone_hotspot_config";

        public static final String ACTION_SEND_STOP_HOTSPOT_ACTION = ATETHERING
                + ".send_stop_hotspot_action";

        public static final String ACTION_CHANGED_TABLET_WIFI_STATUS = ATETHERING
                + ".changed_tablet_wifi_network";

        public static final String ACTION_REQUEST_DISCONNECT_HOTSPOT = ATETHERING
                + ".disconnect_hotspot";

        public static final String ACTION_SAVE_CURRENT_CONNECTED_AP = ATETHERING
                + ".save_current_connected_ap";

        public static final String ACTION_GET_AUTO_PREF_FROM_TABLET = ATETHERING
                + ".get_auto_pref_from_tablet";

        public static final String ACTION_SEND_AUTO_PREF_TO_PHONE = ATETHERING
                + ".send_auto_pref_to_phone";

        public static final String ACTION_COMPLETE_DISCONNECT_HOTSPOT = ATETHERING
                + ".complete_hotspot_off";

        public static final String ACTION_CHECK_HOTSPOT_CURRENT_STEP = ATETHERING
                + ".check_hotspot_current_step";

        public static final String ACTION_SEND_HOTSPOT_CURRENT_STEP = ATETHERING
                + ".send_hotspot_current_step";

        public static final String ACTION_CONNECT_TIMEOUT_FAIL = ATETHERING
                + ".result_connect_time_out_fail";

        public static final String ACTION_CHECK_SAVED_LIST = ATETHERING
                + ".check_saved_list";

        public static final String ACTION_CHECK_SAVED_LIST_COMPLETE = ATETHERING
                + ".check_saved_list_complete";

        public static final String ACTION_CHANGE_HOTSPOT_BUTTION = ATETHERING
                + ".change_hotspot_button";

        public static final String ACTION_SEND_NO_SIM_RESULT = ATETHERING
                + ".send_no_sim_result";

        public static final String ACTION_COMPLETE_SEND_HOTSPOT_CONFIG_TO_P2P = ATETHERING
                + ".complete_send_hotspot_config_to_p2p";
    }

    /**
     * Extra keys for Intent bundles, plus several platform broadcast action strings. Those
     * platform strings can be given to an IntentFilter directly, without importing the framework
     * constant.
     */
    public class Parameter {
        public static final String INTENT_SSID = "ssid";
        public static final String INTENT_BSSID = "bssid";
        public static final String INTENT_PASSWORD = "password";
        public static final String INTENT_SECURITY_TYPE = "security_type";
        /**
         * These four strings are the values of the standard Wi-Fi and Wi-Fi Direct broadcast
         * actions. A filter built from them receives the system broadcasts.
         */
        public static final String INTENT_NETWORK_STATE_CHANGED_ACTION = "android.net.wifi.STATE_CHANGE";
        public static final String INTENT_WIFI_DIRECT_STATE_CHANGED_ACTION = "android.net.wifi.p2p.STATE_CHANGED";
        public static final String INTENT_WIFI_DIRECT_CONNECTED_ACTION = "android.net.wifi.p2p.CONNECTION_STATE_CHANGE";
        public static final String INTENT_WIFI_DIRECT_DEVICE_CHANGED_ACTION = "android.net.wifi.p2p.THIS_DEVICE_CHANGED";

        public static final String INTENT_BUTTON = "button";
        public static final String INTENT_DATA_DIALOG_TYPE = "dialog_type";

        /**
         * The value is the hotspot (soft AP) state broadcast, even though the field name says
         * "connected". EXTRA_WIFI_AP_STATE below is read from that broadcast as "wifi_state".
         */
        public static final String INTENT_WIFI_HOTSPOT_CONNECTED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
        public static final String EXTRA_WIFI_AP_STATE = "wifi_state";
        /**
         * This Wi-Fi state broadcast and the scan-results broadcast are listed alongside the
         * others so receivers can register for every needed action from one class.
         */
        public static final String INTENT_WIFI_CHANGED_ACTION = "android.net.wifi.WIFI_STATE_CHANGED";
        public static final String INTENT_WIFI_SCAN_RESULT = "android.net.wifi.SCAN_RESULTS";

        public static final String EXTRA_BOOLEAN_P2P_IS_ON = "com.lge.p2p.is_on";

        public static final String EXTRA_MODEL_NAME = "model_name";

        /**
         * Integer values carried under INTENT_DATA_DIALOG_TYPE. They run from 0 to 7 with no gaps
         * or repeats, so a receiver can switch on them. An int extra that is absent reads as the
         * caller's default, so a default of 0 would look like DIALOG_TYPE_HOTSPOT_START.
         */
        public static final int DIALOG_TYPE_HOTSPOT_START = 0;
        public static final int DIALOG_TYPE_WIFI_DIRECT = 1;
        public static final int DIALOG_TYPE_NO_SIM = 2;
        public static final int DIALOG_TYPE_PHONE_DATA_DISABLE = 3;
        public static final int DIALOG_TYPE_HOTSPOT_OFF = 4;
        public static final int DIALOG_TYPE_NOT_SUPPORT = 5;
        public static final int DIALOG_TYPE_NOT_SUPPORT_NA = 6;
        public static final int DIALOG_TYPE_SSID_EMPTY = 7;

        public static final String EXTRA_BOOLEAN_RECOVER = "recover";

        /**
         * Boolean extras. When a key is missing, Intent.getBooleanExtra returns the caller's
         * default, so receivers choose what absence means.
         */
        public static final String EXTRA_BOOLEAN_IS_AUTO_THTHERING = "is_auto_tethering_data";
        public static final String EXTRA_BOOLEAN_IS_HOTSPOT_ACTION_REQ = "is_hotspot_action_request";
        public static final String EXTRA_BOOLEAN_IS_HOTSPOT_ON = "is_hotspot_on";
        public static final String EXTRA_BOOLEAN_IS_RECOVER_CONNECT = "is_recover_connect";

        /**
         * Keys for a config result and a current step value. The Java names read EXRA, but only
         * the string values "hotspot_config_result" and "current_step" matter at runtime.
         */
        public static final String EXRA_HOTSPOT_CONFIG_RESULT = "hotspot_config_result";
        public static final String EXTRA_CHANGE_HOTSPOT_BUTTON_DATA = "change_hotspot_button_data";

        public static final String EXRA_CURRENT_STEP = "current_step";
    }

    /**
     * Integer codes numbered 0 to 6 with no repeats. Code 1 is the only one whose name describes
     * success.
     */
    public class ReasonCode {
        public static final int WIFI_MANAGER_IS_NULL = 0;
        public static final int CALL_CONNECT_SUCCESS = 1;
        public static final int CALL_CONNECT_FAIL = 2;
        public static final int INVALID_NETWORK_ID = 3;
        public static final int WIFI_IS_OFF = 4;
        public static final int AP_IS_DISABLED = 5;
        public static final int WIFICONFIGLIST_IS_NULL = 6;
    }

    /**
     * Keys used in SharedPreferences. A key names one stored value per preferences file, so two
     * constants sharing a string would read and write the same entry.
     */
    public class PrefData {
        public static final String PREF_IS_REQ = "is_request";

        public static final String PREF_IS_TABLET = "is_tablet";

        public static final String PREF_IS_AUTO_THTERING = "is_auto_tethering";

        public static final String PREF_IS_WIFI_DIRECT = "is_wifi_direct";

        public static final String PREF_IS_TETHERING_ON_ACTION = "is_tethering_on";

        public static final String PREF_IS_AUTO_START_PENNDING = "is_auto_start_pendding";

        public static final String PREF_MODEL_NAME = "p2p_peer_model_name";

        /**
         * The "p2p_" keys have different strings from their unprefixed counterparts above, e.g.
         * "p2p_is_request" versus "is_request". Both sets can therefore be stored in one
         * preferences file without overwriting each other.
         */
        public static final String PREF_P2P_REQ = "p2p_is_request";

        public static final String PREF_P2P_IS_TABLET = "p2p_is_tablet";

        public static final String PREF_P2P_IS_AUTO_THTERING = "p2p_is_auto_tethering";

        public static final String PREF_P2P_IS_WIFI_DIRECT = "p2p_is_wifi_direct";

        /**
         * These three keys hold the same strings as Parameter.INTENT_SSID, INTENT_SECURITY_TYPE
         * and INTENT_PASSWORD. The same text is used whether the value travels in an Intent or is
         * stored in preferences.
         */
        public static final String PREF_SSID = "ssid";
        public static final String PREF_TYPE = "security_type";
        public static final String PREF_PW = "password";

        public static final String PREF_SAVED_WIFI_ENABLED_STATUS = "saved_wifi_enable_status";

        /**
         * These booleans record hotspot and connection flags between events. Because they live in
         * preferences, they outlast the component that wrote them.
         */
        public static final String PREF_IS_HOTSPOT_ENABLE_BY_QPAIR = "is_hotspot_enable_by_qpair";

        public static final String PREF_IS_QPAIR_CONNECTED = "is_qpair_connected";

        public static final String PREF_P2P_HOTSPOT_CONFIG = "p2p_hotspot_config";

        public static final String PREF_IS_SCREEN_ON = "is_screen_on";

        public static final String PREF_IS_AUTO_HOTSPOT_OFF = "is_auto_hotspot_off";

    }

    /**
     * Numeric limits that are not Intent or preference keys.
     */
    public class Constant {
        /**
         * The limit is 4. Whether a loop compares with less-than or less-than-or-equal against it
         * decides whether 4 or 5 attempts are made.
         */
        public static final int MAX_RETRY_CONNECT_CNT = 4;
    }

}
