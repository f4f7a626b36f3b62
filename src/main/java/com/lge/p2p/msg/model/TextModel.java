package com.lge.p2p.msg.model;

import android.content.Context;
import android.net.Uri;

import com.lge.p2p.msg.mms.MmsException;
import com.lge.p2p.msg.mms.pdu.CharacterSets;

import java.io.UnsupportedEncodingException;

/**
 * The text of a slide, decoded from its part's character set.
 */
public class TextModel extends RegionMediaModel {
    private final int mCharset;
    private final String mText;

    public TextModel(Context context, String contentType, String src, int charset, byte[] data,
            RegionModel region) throws MmsException {
        super(context, "text", contentType, src, (Uri) null, region);
        mCharset = charset;
        mText = decode(charset, data);
    }

    private static String decode(int charset, byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            // no character set given: the MMS default, UTF-8
            return new String(data, charset == 0 ? "utf-8" : CharacterSets.getMimeName(charset));
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    public String getText() {
        return mText;
    }

    public int getCharset() {
        return mCharset;
    }
}
