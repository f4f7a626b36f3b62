package com.lge.p2p.msg.mms.pdu;

/**
 * The parts of a message, kept in the platform MMS library's body.
 */
public class PduBody {
    final com.google.android.mms.pdu.PduBody mBody;

    public PduBody() {
        // Starts with an empty platform body.
        this(new com.google.android.mms.pdu.PduBody());
    }

    PduBody(com.google.android.mms.pdu.PduBody body) {
        mBody = body;
    }

    public int getPartsNum() {
        return mBody.getPartsNum();
    }

    public PduPart getPart(int index) {
        com.google.android.mms.pdu.PduPart part = mBody.getPart(index);
        // null when the platform body has no part there.
        return part == null ? null : new PduPart(part);
    }

    public boolean addPart(PduPart part) {
        // Returns the platform library's result.
        return mBody.addPart(part.mPart);
    }

    public void addPart(int index, PduPart part) {
        // Inserts at index rather than appending.
        mBody.addPart(index, part.mPart);
    }
}
