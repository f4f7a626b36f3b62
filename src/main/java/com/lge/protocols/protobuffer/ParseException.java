package com.lge.protocols.protobuffer;

/**
 * A frame was read whole but its content cannot be used. Deliberately not an IOException: readers
 * skip the frame and keep the link, while an IOException ends it.
 */
public class ParseException extends Exception {

    /**
     * Fixed, so a serialized instance stays readable while the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
