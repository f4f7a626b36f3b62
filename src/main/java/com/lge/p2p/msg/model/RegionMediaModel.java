package com.lge.p2p.msg.model;

import android.content.Context;
import android.net.Uri;

import com.lge.p2p.msg.mms.MmsException;
import com.lge.p2p.msg.wrapper.DrmWrapper;

import java.io.IOException;

/**
 * A medium shown in a region of the slide: text, image or video.
 */
public class RegionMediaModel extends MediaModel {
    protected boolean mVisible = true;
    /**
     * Null when the layout has no region with the element's id; SmilHelper then writes no region
     * attribute.
     */
    private final RegionModel mRegion;

    public RegionMediaModel(Context context, String tag, String contentType, String src, Uri uri,
            RegionModel region) throws MmsException {
        super(context, tag, contentType, src, uri);
        mRegion = region;
    }

    public RegionMediaModel(Context context, String tag, String contentType, String src, DrmWrapper wrapper,
            RegionModel region) throws IOException {
        super(context, tag, contentType, src, wrapper);
        mRegion = region;
    }

    RegionModel getRegion() {
        return mRegion;
    }
}
