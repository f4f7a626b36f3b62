/*
 * Holds shared string constants: intent actions grouped in Action and extra keys grouped in
 * Parameter, so senders and receivers use identical literals. Both nested classes are inner
 * classes, but they hold only compile-time constants, which Java permits there. Callers can
 * therefore write P2pIntentCommand.Action.NAME without any instance.
 */
package com.lge.p2p.ui.utils;

public class P2pIntentCommand {

    /**
     * Action names for starting app screens and for the tethering and hotspot notification flow.
     */
    public class Action {

        /** activities related */
        /** action to start the main UI */
        public static final String ACTION_START_MAIN = "com.lge.p2p.action_start_main";
        /** action to start P2P settings UI */
        public static final String ACTION_START_SETTINGS = "com.lge.p2p.action_start_p2p_settings";
        /** action to view general settings UI */
        public static final String ACTION_VIEW_GENERAL_SETTINGS = "com.lge.p2p.action_view_general_settings";
        /** action to view guide UI */
        public static final String ACTION_VIEW_GUIDE = "com.lge.p2p.action_view_guide";

        /** intent action for P2P NOTI */
        public static final String ACTION_START_TETHERING_FROM_NOTI = "com.lge.p2pclients.tethering.start_tethering_from_noti";
        /**
         * Actions in this block share one tethering prefix and name steps of the hotspot exchange,
         * such as stopping the hotspot, requesting, getting and sending the hotspot config,
         * reporting or checking the current step, and starting a Wi-Fi scan.
         */
        public static final String ACTION_STOP_HOTSPOT_ACTION = "com.lge.p2pclients.tethering.stop_hotspot_action";
        public static final String ACTION_CHANGED_TABLET_WIFI_STATUS = "com.lge.p2pclients.tethering.changed_tablet_wifi_network";
        public static final String ACTION_CALL_HOTSPOT_FROM_NOTI = "com.lge.p2pclients.tethering.call_hotspot_from_noti_action";
        public static final String ACTION_OFF_AUTO_TETHERING_ACTION = "com.lge.p2pclients.tethering.off_auto_tethering_action";
        public static final String ACTION_START_AUTO_TETHERING_ACTION = "com.lge.p2pclients.tethering.start_auto_tethering_action";
        public static final String ACTION_COMPLETE_GOT_HOTSPOT_CONFIG = "com.lge.p2pclients.tethering.complete_got_hotspot_config";
        public static final String ACTION_COMPLETE_SEND_HOTSPOT_CONFIG_TO_P2P = "com.lge.p2pclients.tethering.complete_send_hotspot_config_to_p2p";
        public static final String ACTION_SEND_HOTSPOT_CURRENT_STEP = "com.lge.p2pclients.tethering.send_hotspot_current_step";
        public static final String ACTION_CHECK_HOTSPOT_CURRENT_STEP = "com.lge.p2pclients.tethering.check_hotspot_current_step";
        public static final String ACTION_SEND_NOT_SUPPORT_TETHERING = "com.lge.p2pclients.tethering.send_not_support_tethering";
        public static final String ACTION_SEND_TURN_OFF_WIFI_DIRECT = "com.lge.p2pclients.tethering.turn_off_wifi_direct";
        public static final String ACTION_REQUEST_PHONE_HOTSPOT_CONFIG = "com.lge.p2pclients.tethering.request_get_phone_hotspot_config";
        public static final String ACTION_GET_PHONE_HOTSPOT_CONFIG = "com.lge.p2pclients.tethering.get_phone_hotspot_config";
        public static final String ACTION_START_WIFI_SCAN = "com.lge.p2pclients.tethering.start_wifi_scan";

        /**
         * A second group with the same prefix, covering the hotspot button, disconnect, saving the
         * connected access point, the direct dialog and the no-SIM result.
         */
        public static final String ACTION_START_OK_HOTSPOT_ACTION = "com.lge.p2pclients.tethering.start_ok_hotspot_action";
        public static final String ACTION_CHANGE_HOTSPOT_BUTTION = "com.lge.p2pclients.tethering.change_hotspot_button";
        public static final String ACTION_START_SHOW_REMOTE_HOTSPOT_ACTION = "com.lge.p2pclients.tethering.start_show_remote_hotspot_action";
        public static final String ACTION_REQUEST_DISCONNECT_HOTSPOT = "com.lge.p2pclients.tethering.disconnect_hotspot";
        public static final String ACTION_SAVE_CURRENT_CONNECTED_AP = "com.lge.p2pclients.tethering.save_current_connected_ap";
        public static final String ACTION_SEND_SHOW_DIRECT_DIALOG = "com.lge.p2pclients.tethering.show_direct_dialog";
        public static final String ACTION_SEND_START_USE_HOTSPOT = "com.lge.p2pclients.tethering.send_use_hotspot";
        public static final String ACTION_REUSLT_NO_SIM_TO_P2P = "com.lge.p2pclients.tethering.result_no_sim_p2p";

        /**
         * Unlike the other actions, this value has the shape of a fully qualified activity class
         * name.
         */
        public static final String ACTION_CLICK_TICKER = "com.lge.qpairticker.client.TickerClientNotificationActivity";

        /**
         * The same value as the platform's Settings.ACTION_APPLICATION_DETAILS_SETTINGS, which
         * opens the details screen for the package given in a package: URI.
         */
        public static final String ACTION_APP_DETAILS_INFO = "android.settings.APPLICATION_DETAILS_SETTINGS";

    }

    /**
     * Extra keys; where a name includes BOOLEAN, STRING or INT, that is the type the key is meant
     * to carry, and other names give no type.
     */
    public class Parameter {

        /** Parameters related to activities */
        public static final String EXTRA_CALL_MAIN = "call_main";
        /**
         * Keys for screen launch and reset handling; some are bare words and others are
         * namespaced, so lookups must use these constants rather than retyped text.
         */
        public static final String EXTRA_CALL_SETTINGS = "call_settings";
        public static final String EXTRA_BOOLEAN_FROM_SETUP_WIZARD = "callFromSetup";
        public static final String EXTRA_BOOLEAN_OFF_FROM_PEER = "com.lge.qpair.off_from_peer";
        public static final String EXTRA_BOOLEAN_RESET_FROM_PEER = "com.lge.qpair.reset";
        public static final String EXTRA_BOOLEAN_RESET_LATER_DIALOG_POPUP = "com.lge.qpair.reset_later";
        public static final String EXTRA_RESET_SETTINGS = "reset_settings";
        /** Parameters related to P2P NOTI */
        public static final String EXTRA_STRING_SSID = "ssid";
        /**
         * Wi-Fi network details passed for the hotspot: SSID, password, security type and BSSID.
         */
        public static final String EXTRA_STRING_PASSWORD = "password";
        public static final String EXTRA_STRING_SECURITY_TYPE = "security_type";
        public static final String EXTRA_STRING_BSSID = "bssid";
        public static final String EXTRA_INT_SETTING_TYPE = "setting_type";
        public static final String EXTRA_BOOLEAN_IS_HOTSPOT_ACTION_REQ = "is_hotspot_action_request";
        public static final String EXTRA_CHANGE_HOTSPOT_BUTTON_DATA = "change_hotspot_button_data";
        /**
         * Step and result keys used with the step-reporting and config-result actions.
         */
        public static final String EXTRA_CURRENT_STEP = "current_step";
        public static final String EXTRA_HOTSPOT_CONFIG_RESULT = "hotspot_config_result";
        public static final String EXTRA_HOTSPOT_ENABLE_FOR_NOTI = "hotpost_enable_for_noti";

        /**
         * Further keys for hotspot state, setup completion, the model name and the recover-connect
         * flag.
         */
        public static final String EXTRA_BOOLEAN_IS_HOTSPOT_ON = "is_hotspot_on";
        public static final String EXTRA_FINISH_SETUP = "finish_setup";
        public static final String EXTRA_MODEL_NAME = "model_name";
        public static final String EXTRA_BOOLEAN_IS_RECOVER_CONNECT = "is_recover_connect";
    }

}
