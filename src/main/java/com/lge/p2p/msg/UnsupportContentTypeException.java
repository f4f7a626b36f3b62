/*
 * A final ContentRestrictionException subtype with no fields of its own; both constructors pass
 * straight to the parent.
 */
package com.lge.p2p.msg;

public final class UnsupportContentTypeException extends ContentRestrictionException {
    private static final long serialVersionUID = 2684128059358484321L;

    public UnsupportContentTypeException() {
        super();
    }

    public UnsupportContentTypeException(String detailMessage) {
        super(detailMessage);
    }
}
