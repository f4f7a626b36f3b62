package com.lge.p2p.msg.pdu;

import com.lge.p2p.msg.mms.InvalidHeaderValueException;
import com.lge.p2p.msg.mms.pdu.EncodedStringValue;

/**
 * Base Class for Lge pdu(handle mms kikat feature)
 */

public class LgeGenericPdu {

    /**
     * Public and mutable, so subclasses and callers read and write header fields directly through
     * it.
     */
    public LgePduHeaders mPduHeaders = null;

    public LgeGenericPdu() {
        mPduHeaders = new LgePduHeaders();
    }

    /**
     * Constructor.
     *
     * @param headers Headers for this PDU.
     */
    LgeGenericPdu(LgePduHeaders headers) {
        mPduHeaders = headers;
    }

    /**
     * Get the headers of this PDU.
     *
     * @return A PduHeaders of this PDU.
     */
    public LgePduHeaders getPduHeaders() {
        return mPduHeaders;
    }

    /**
     * Get octet message type value
     *
     * @return the octet message type value
     */
    public int getMessageType() {
        // Header fields are looked up by their header-name strings, so getters and setters must
        // spell a name the same way to reach the same field.
        return mPduHeaders.getOctet("X-Mms-Message-Type:");
    }

    /**
     * Set octet value to Message-Type field
     * @param value the value
     */
    public void setMessageType(int value)
            throws InvalidHeaderValueException {
        // Setting an octet header may throw InvalidHeaderValueException if LgePduHeaders rejects
        // the value.
        mPduHeaders.setOctet(value, "X-Mms-Message-Type:");
    }

    /**
     * Get octet mms version value
     *
     * @return the octet mms version value
     */
    public int getMmsVersion() {
        return mPduHeaders.getOctet("X-Mms-MMS-Version:");
    }

    /**
     * Set octet value to Mms-version field
     * @param value the value
     */
    public void setMmsVersion(int value)
            throws InvalidHeaderValueException {
        mPduHeaders.setOctet(value,"X-Mms-MMS-Version:");
    }

    /**
     * Get encoded string value of <code>From:</code> field in
     * header.
     *
     * @return the encoded string
     */
    public EncodedStringValue getFrom() {
        return mPduHeaders.getEncodedStringValue("From:");
    }

    /**
     * Set <code>EncodeStringValue</code> to <code>From:</code> field
     * of header.
     *
     * @param value the EncodedStringValue will be set to From: field
     */
    public void setFrom(EncodedStringValue value) {
        mPduHeaders.setEncodedStringValue(value,"From:");
    }

    /**
     *
     * Set <code>EncodeStringValue</code> to <code>Callback:</code> field
     * of header.
     *
     * @param value the EncodedStringValue will be set to Callback: field
     */
    public void setCallback(EncodedStringValue value) {
        // The Callback accessors use the "X-Kmms-Callback:" header name rather than "Callback:".
        mPduHeaders.setEncodedStringValue(value, "X-Kmms-Callback:");
    }

    /**
     *
     * Get encoded string value of <code>Callback:</code> field in
     * header.
     *
     * @return the encoded string
     */

    public EncodedStringValue getCallback() {
        return mPduHeaders.getEncodedStringValue("X-Kmms-Callback:");
    }
}
