package com.lge.p2p.msg.mms.pdu;

/**
 * A PDU that carries a body: send-req or retrieve-conf.
 */
public class MultimediaMessagePdu extends GenericPdu {
    MultimediaMessagePdu(com.google.android.mms.pdu.MultimediaMessagePdu pdu) {
        super(pdu);
    }

    private com.google.android.mms.pdu.MultimediaMessagePdu pdu() {
        // The cast holds because the constructor takes only a platform MultimediaMessagePdu.
        return (com.google.android.mms.pdu.MultimediaMessagePdu) mPdu;
    }

    public PduBody getBody() {
        com.google.android.mms.pdu.PduBody body = pdu().getBody();
        // A new wrapper around the platform body on each call; null if the PDU has no body.
        return body == null ? null : new PduBody(body);
    }

    public void setBody(PduBody body) {
        // null clears the body.
        pdu().setBody(body == null ? null : body.mBody);
    }

    public EncodedStringValue getSubject() {
        return EncodedStringValue.of(pdu().getSubject());
    }

    public void setSubject(EncodedStringValue value) {
        pdu().setSubject(value);
    }

    public void setDate(long value) {
        pdu().setDate(value);
    }
}
