package com.lge.p2p.msg.util;

import android.content.Context;

/**
 * Turns smiley text into spans. The popup's messages are shown as they are typed, so the text is
 * handed back unchanged.
 */
public class SmileyParser {
    private static SmileyParser sInstance;

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new SmileyParser();
        }
    }

    public static SmileyParser getInstance() {
        return sInstance;
    }

    public CharSequence addSmileySpans(CharSequence text) {
        return text;
    }
}
