/*
 * Holds the two labels that tell a service message from a settings message.
 */
package com.lge.p2p.msg.wapservice;

public class WapServiceConfig {
    /**
     * MESSAGE_TYPE.
     */
    public final static String LGE_SERVICE_MESSAGE = "Service Message";
    public final static String LGE_SERVICE_SETTING = "Setting Message";

}
