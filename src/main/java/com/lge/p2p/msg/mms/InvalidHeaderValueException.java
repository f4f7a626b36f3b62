package com.lge.p2p.msg.mms;

/**
 * A PDU header set to a value that the header does not take.
 */
public class InvalidHeaderValueException extends MmsException {
    private static final long serialVersionUID = 1L;

    /**
     * Holds only a message. The conversions in GenericPdu and RetrieveConf drop the platform
     * exception's cause.
     */
    public InvalidHeaderValueException(String message) {
        super(message);
    }
}
