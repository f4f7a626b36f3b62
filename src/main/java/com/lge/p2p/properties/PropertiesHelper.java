/*
 * Names the five preference files and opens each one in the given context, and the other classes
 * here reach the files through these accessors or constants. Local files hold this device's
 * values, while the peer files hold copies received from the other device.
 */
package com.lge.p2p.properties;

import android.content.Context;
import android.content.SharedPreferences;

public class PropertiesHelper {

    public final static String LOCAL_PREFERENCES = "qpair_pref";
    public final static String PEER_PREFERENCES = "peer_qpair_pref";
    public final static String LOCAL_CLIENT_PREFERENCES = "client_pref";
    public final static String PEER_CLIENT_PREFERENCES = "peer_client_pref";
    public final static String LOCAL_CLIENT_NOTIFICATION_PREFERENCES = "notification_pref";

    /**
     * Incoming file names get this prefix, so a peer's qpair_pref lands in peer_qpair_pref and its
     * client_pref in peer_client_pref; without the underscore it is the peer URI segment.
     */
    final static String PEER_PREFIX = "peer_";

    public static SharedPreferences fromLocal(Context context) {
        return context.getSharedPreferences(LOCAL_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences fromPeer(Context context) {
        return context.getSharedPreferences(PEER_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences fromLocalClient(Context context) {
        return context.getSharedPreferences(LOCAL_CLIENT_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences fromPeerClient(Context context) {
        return context.getSharedPreferences(PEER_CLIENT_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences fromLocalNotiClient(Context context) {
        // The only file opened with MODE_MULTI_PROCESS; it is neither watched by the change
        // listeners nor included in syncing.
        return context.getSharedPreferences(LOCAL_CLIENT_NOTIFICATION_PREFERENCES, Context.MODE_MULTI_PROCESS);
    }

}
