package com.lge.p2p.msg.mms;

/**
 * MIME types of message parts; hands on to the platform's MMS library.
 */
public class ContentType {
    /**
     * Both checks are the platform library's; this class adds nothing to them.
     */
    public static boolean isVideoType(String contentType) {
        return com.google.android.mms.ContentType.isVideoType(contentType);
    }

    public static boolean isAudioType(String contentType) {
        return com.google.android.mms.ContentType.isAudioType(contentType);
    }
}
