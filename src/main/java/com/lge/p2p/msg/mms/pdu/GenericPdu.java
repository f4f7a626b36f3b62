package com.lge.p2p.msg.mms.pdu;

import com.lge.p2p.msg.mms.InvalidHeaderValueException;

/**
 * A message PDU of any type, kept in the platform MMS library's PDU.
 */
public class GenericPdu {
    final com.google.android.mms.pdu.GenericPdu mPdu;

    GenericPdu(com.google.android.mms.pdu.GenericPdu pdu) {
        mPdu = pdu;
    }

    /** Ours for the platform's, typed as it is. */
    static GenericPdu of(com.google.android.mms.pdu.GenericPdu pdu) {
        // RetrieveConf is tested first because it is itself a MultimediaMessagePdu and would
        // otherwise lose its narrower type.
        if (pdu instanceof com.google.android.mms.pdu.RetrieveConf) {
            return new RetrieveConf((com.google.android.mms.pdu.RetrieveConf) pdu);
        } else if (pdu instanceof com.google.android.mms.pdu.MultimediaMessagePdu) {
            return new MultimediaMessagePdu((com.google.android.mms.pdu.MultimediaMessagePdu) pdu);
        }
        // null gives null. Other types get only the generic accessors.
        return pdu == null ? null : new GenericPdu(pdu);
    }

    public int getMessageType() {
        return mPdu.getMessageType();
    }

    public void setMessageType(int value) throws InvalidHeaderValueException {
        try {
            mPdu.setMessageType(value);
        } catch (com.google.android.mms.InvalidHeaderValueException e) {
            // Only the message is kept; the platform exception's cause and stack are dropped.
            throw new InvalidHeaderValueException(e.getMessage());
        }
    }

    public void setMmsVersion(int value) throws InvalidHeaderValueException {
        try {
            mPdu.setMmsVersion(value);
        } catch (com.google.android.mms.InvalidHeaderValueException e) {
            throw new InvalidHeaderValueException(e.getMessage());
        }
    }

    public EncodedStringValue getFrom() {
        return EncodedStringValue.of(mPdu.getFrom());
    }

    public void setFrom(EncodedStringValue value) {
        // This type extends the platform's, so the value is stored as it is.
        mPdu.setFrom(value);
    }
}
