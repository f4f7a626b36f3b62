package com.lge.p2p.msg.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lge.p2p.msg.mms.MmsException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The picture of a slide, read from its part's data.
 */
public class ImageModel extends RegionMediaModel {
    public ImageModel(Context context, String contentType, String src, Uri uri, RegionModel region)
            throws MmsException {
        super(context, "img", contentType, src, uri, region);
    }

    /** The picture, or null if it cannot be read. */
    public Bitmap getBitmap() {
        if (getUri() == null) {
            return null;
        }
        // Opens and decodes the data on every call, and the stream is closed afterwards.
        try (InputStream in = mContext.getContentResolver().openInputStream(getUri())) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
