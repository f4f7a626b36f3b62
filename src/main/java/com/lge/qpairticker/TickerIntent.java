/*
 * Shared string constants used as intent actions and extra keys by the ticker's receiver and
 * services. Some travel to the peer device, so each value has to match the other side's text
 * exactly.
 */
package com.lge.qpairticker;

public class TickerIntent {

    public static final String EXTRA_WINDOW_REMOVE = "window-remove";
    public static final String EXTRA_TOP_WINDOWE = "top-window";

    public static final String ACTION_CLIENT_CLICK_TICKER = "com.lge.p2p.ticker.CLICK_TICKER";

    public static final String ACTION_CLIENT_REQUSET_INFORM = "com.lge.p2p.ticker.REQUST_INFORM";

    /**
     * TickerClientService reads this as an int: 0 means REQUEST_INFORM, and a missing value
     * defaults to -1, in which case the request is ignored.
     */
    public static final String EXTRA_REQUSET = "extra_int_request";

    public static final String ACTION_SERVER_SERVER_INFORM = "com.lge.p2p.ticker.SERVER_INFORM";

    public static final String ACTION_P2P_STATE_CHANGED = "com.lge.p2p.STATE_CHANGED";
    public static final String ACTION_FLOATING_WINDOW_CHANGED = "com.lge.intent.action.FLOATING_WINDOW_CHANGED";
    public static final String EXTRA_BOOLEAN_P2P_IS_ON = "com.lge.p2p.is_on";

    /**
     * TickerClientService sets this as the action of the peer intent it starts on the other
     * device, so changing the text changes which service the peer is asked to start.
     */
    public static final String ACTION_P2P_START_SERVER_SERVICE = "com.lge.qpairticker.server.TickerServerService";

    public static final String ACTION_P2P_START_NOTIFICATION_SERVICE = "com.lge.p2p.ticker.TickerClientNotificationService";

    public static final String EXTRA_STRING_APP_COMPONET_NAME = "extra_string_app_componet_name";
    public static final String EXTRA_STRING_QSLICE_PACKAGE_NAME = "extra_string_qslide_package_name";
    /**
     * Holds a clone of the received inform broadcast, with its component cleared, stored as a
     * Parcelable in the bundle sent to TickerMainStarter.
     */
    public static final String EXTRA_OBJECT_SHARE_INFO_INTENT = "extra_object_share_info_intent";

    /**
     * Sent with the value REQUEST_INFORM alongside the server-start action, so the peer service
     * knows which request it is handling.
     */
    public static final String EXTRA_INT_HANDLING_INTENT_KEY = "extra_int_handling_intent_key";

    public static final String EXTRA_SHARINGAPP_PACKAGE = "extra_string_sharing_app_package";
    public static final String EXTRA_SHARINGAPP_CLASS = "extra_string_sharing_app_class";
}
