package com.lge.p2p.msg.mms.pdu;

/**
 * Base64 as MIME parts use it.
 */
public class Base64 {
    public static byte[] decodeBase64(byte[] data) {
        return com.google.android.mms.pdu.Base64.decodeBase64(data);
    }

    /**
     * Uses the standard alphabet with padding and no line breaks. Decoding goes through the
     * platform library.
     */
    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
