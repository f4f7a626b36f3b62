package com.lge.p2p.msg.mms;

/**
 * A message that cannot be read, built, stored or sent.
 */
public class MmsException extends Exception {
    private static final long serialVersionUID = 1L;

    public MmsException() {
    }

    public MmsException(String message) {
        super(message);
    }

    /**
     * Wraps the platform library's exceptions and runtime failures.
     */
    public MmsException(Throwable cause) {
        super(cause);
    }
}
