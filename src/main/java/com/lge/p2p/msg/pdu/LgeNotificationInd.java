package com.lge.p2p.msg.pdu;

import com.lge.p2p.msg.mms.InvalidHeaderValueException;
import com.lge.p2p.msg.mms.pdu.EncodedStringValue;

/**
 * Header view of an m-notification-ind PDU, stored in LgePduHeaders and keyed by header-name
 * strings.
 */
public class LgeNotificationInd extends LgeGenericPdu {
    /**
     * Constructor, used when composing a M-Notification.ind pdu.
     *
     * @throws InvalidHeaderValueException if the message type is invalid
     */
    public LgeNotificationInd()
            throws InvalidHeaderValueException {
        super();

        // m-notification-ind
        setMessageType(130);
    }

    /**
     * Constructor with given headers.
     *
     * @param headers Headers for this PDU.
     */
    public LgeNotificationInd(LgePduHeaders headers) {
        super(headers);
    }

    /**
     * Get X-Mms-Content-Class field value.
     *
     * @return the X-Mms-Content-Class value
     */
    public int getContentClass() {
        // Content-Class is stored under the key " ", so the getter and setter must keep using that
        // same key.
        return mPduHeaders.getOctet(" ");
    }

    /**
     * Set X-Mms-Content-Class field value.
     *
     * @param value the value
     * @throws InvalidHeaderValueException if the value is invalid.
     */
    public void setContentClass(int value) throws InvalidHeaderValueException {
        mPduHeaders.setOctet(value, " ");
    }

    /**
     * Get X-Mms-Content-Location field value.
     *
     * @return the X-Mms-Content-Location value
     */
    public String getContentLocation() {
        return mPduHeaders.getTextString("X-Mms-Content-Location:");
    }

    /**
     * Set X-Mms-Content-Location field value.
     *
     * @param value the value
     */
    public void setContentLocation(String value) {
        mPduHeaders.setTextString(value, "X-Mms-Content-Location:");
    }

    /**
     * Get X-Mms-Expiry field value.
     *
     * @return the X-Mms-Expiry value
     */
    public long getExpiry() {
        return mPduHeaders.getLongInteger("X-Mms-Expiry:");
    }

    /**
     * Set X-Mms-Expiry field value.
     *
     * @param value the value
     */
    public void setExpiry(long value) {
        mPduHeaders.setLongInteger(value, "X-Mms-Expiry:");
    }

    /**
     * These overrides use the same "From:" key as the base class.
     */
    @Override
    public EncodedStringValue getFrom() {
        return mPduHeaders.getEncodedStringValue("From:");
    }

    @Override
    public void setFrom(EncodedStringValue value) {
        mPduHeaders.setEncodedStringValue(value, "From:");
    }


    /**
     * Get X-Mms-Message-Class field value.
     *
     * @return the X-Mms-Message-Class value
     */
    public String getMessageClass() {
        return mPduHeaders.getTextString("X-Mms-Message-Class:");
    }

    /**
     * Set X-Mms-Message-Class field value.
     *
     * @param value the value
     */
    public void setMessageClass(String value) {
        mPduHeaders.setTextString(value, "X-Mms-Message-Class:");
    }

    /**
     * Get X-Mms-Message-Size field value.
     *
     * @return the X-Mms-Message-Size value
     */
    public long getMessageSize() {
        return mPduHeaders.getLongInteger("X-Mms-Message-Size:");
    }

    /**
     * Set X-Mms-Message-Size field value.
     *
     * @param value the value
     */
    public void setMessageSize(long value) {
        mPduHeaders.setLongInteger(value, "X-Mms-Message-Size:");
    }

    public EncodedStringValue getSubject() {
        return mPduHeaders.getEncodedStringValue("Subject:");
    }

    public void setSubject(EncodedStringValue value) {
        mPduHeaders.setEncodedStringValue(value, "Subject:");
    }

    /**
     * Get X-Mms-Transaction-Id field value.
     *
     * @return the X-Mms-Transaction-Id value
     */
    public String getTransactionId() {
        return mPduHeaders.getTextString("X-Mms-Transaction-ID:");
    }

    /**
     * Set X-Mms-Transaction-Id field value.
     *
     * @param value the value
     */
    public void setTransactionId(byte[] value) {
        mPduHeaders.setTextString(value, "X-Mms-Transaction-ID:");
    }

    public int getDeliveryReport() {
        return mPduHeaders.getOctet("X-Mms-Delivery-Report:");
    }

    public void setDeliveryReport(int value) throws InvalidHeaderValueException {
        mPduHeaders.setOctet(value, "X-Mms-Delivery-Report:");
    }

    /**
     * Get X-Mms Message-Id field value.(KIKAT message)
     * @return the X-Mms Message-Id value
     */
    public String getMessageId() {
        return mPduHeaders.getTextString("Message-ID:");
    }

    /**
     * A null value is ignored, so a Message-ID set earlier stays in place.
     */
    public void setMessageId(String value){
        if (value != null) {
            mPduHeaders.setTextString(value, "Message-ID:");
        }
    }
}
