package com.lge.p2pclients.call;

import android.provider.CallLog;

public class P2PCallConstants {
    /** Call log types that count as a missed call. */
    public static final int[] CALLTYPES_MISSED = {CallLog.Calls.MISSED_TYPE};
}
