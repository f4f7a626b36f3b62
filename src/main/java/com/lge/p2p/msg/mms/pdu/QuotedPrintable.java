package com.lge.p2p.msg.mms.pdu;

/**
 * Quoted-printable as MIME parts use it; hands on to the platform's MMS library.
 */
public class QuotedPrintable {
    public static byte[] decodeQuotedPrintable(byte[] data) {
        // Decoding only; no encoder is offered here.
        return com.google.android.mms.pdu.QuotedPrintable.decodeQuotedPrintable(data);
    }
}
