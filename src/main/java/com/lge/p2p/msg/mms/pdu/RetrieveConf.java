package com.lge.p2p.msg.mms.pdu;

import com.lge.p2p.msg.mms.InvalidHeaderValueException;

/**
 * An m-retrieve-conf: a received message with its body.
 */
public class RetrieveConf extends MultimediaMessagePdu {
    public RetrieveConf() throws InvalidHeaderValueException {
        // create() is static because super() must be the first statement and cannot sit inside a
        // try.
        super(create());
    }

    RetrieveConf(com.google.android.mms.pdu.RetrieveConf pdu) {
        super(pdu);
    }

    private static com.google.android.mms.pdu.RetrieveConf create() throws InvalidHeaderValueException {
        try {
            return new com.google.android.mms.pdu.RetrieveConf();
        } catch (com.google.android.mms.InvalidHeaderValueException e) {
            // Only the message is kept.
            throw new InvalidHeaderValueException(e.getMessage());
        }
    }

    private com.google.android.mms.pdu.RetrieveConf pdu() {
        // The cast holds because both constructors pass a platform RetrieveConf.
        return (com.google.android.mms.pdu.RetrieveConf) mPdu;
    }

    public void setTransactionId(byte[] value) {
        pdu().setTransactionId(value);
    }

    public void setMessageId(byte[] value) {
        pdu().setMessageId(value);
    }

    public void setContentType(byte[] value) {
        pdu().setContentType(value);
    }
}
