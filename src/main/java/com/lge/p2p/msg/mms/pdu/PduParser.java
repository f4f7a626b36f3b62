package com.lge.p2p.msg.mms.pdu;

import android.content.Context;

/**
 * Reads a binary MMS PDU; hands on to the platform's MMS library.
 */
public class PduParser {
    private final byte[] mPdu;

    public PduParser(byte[] pdu, Context context) {
        mPdu = pdu;
    }

    /** The PDU read, or null if it does not parse. */
    public GenericPdu parse() {
        // Null bytes give null without calling the platform parser.
        return mPdu == null ? null : GenericPdu.of(new com.google.android.mms.pdu.PduParser(mPdu, true).parse());
    }
}
