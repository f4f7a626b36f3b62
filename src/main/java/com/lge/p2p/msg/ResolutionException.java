/*
 * A final ContentRestrictionException subtype that adds no state; both constructors only forward
 * to the parent.
 */
package com.lge.p2p.msg;

public final class ResolutionException extends ContentRestrictionException {
    private static final long serialVersionUID = 5509925632215500520L;

    public ResolutionException() {
        super();
    }

    public ResolutionException(String detailMessage) {
        super(detailMessage);
    }
}
