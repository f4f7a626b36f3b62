/*
 * A final ContentRestrictionException subtype; it declares no serialVersionUID, so that warning is
 * suppressed.
 */
package com.lge.p2p.msg;

@SuppressWarnings("serial")
public final class VideoResolutionException extends ContentRestrictionException {
    public VideoResolutionException() {
        super();
    }

    public VideoResolutionException(String detailMessage) {
        super(detailMessage);
    }
}
