package com.lge.p2p.msg.mms.pdu;

import android.content.Context;

/**
 * Writes a PDU as binary MMS; hands on to the platform's MMS library.
 */
public class PduComposer {
    private final Context mContext;
    private final GenericPdu mPdu;

    public PduComposer(Context context, GenericPdu pdu) {
        mContext = context;
        mPdu = pdu;
    }

    /** The PDU's bytes, or null if it cannot be written. */
    public byte[] make() {
        // A new platform composer on each call, so each call writes the PDU as it is at that
        // moment.
        return new com.google.android.mms.pdu.PduComposer(mContext, mPdu.mPdu).make();
    }
}
