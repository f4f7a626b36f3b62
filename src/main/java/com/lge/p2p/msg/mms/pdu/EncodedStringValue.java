package com.lge.p2p.msg.mms.pdu;

/**
 * A header text with its character set (MIBEnum), as the platform's MMS library keeps it.
 */
public class EncodedStringValue extends com.google.android.mms.pdu.EncodedStringValue {
    public EncodedStringValue(int charset, byte[] data) {
        super(charset, data);
    }

    public EncodedStringValue(String data) {
        super(data);
    }

    /**
     * Rewraps a platform value as this type with the same charset and text; null stays null.
     */
    static EncodedStringValue of(com.google.android.mms.pdu.EncodedStringValue value) {
        return value == null ? null : new EncodedStringValue(value.getCharacterSet(), value.getTextString());
    }
}
