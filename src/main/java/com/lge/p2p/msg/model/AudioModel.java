package com.lge.p2p.msg.model;

import android.content.Context;
import android.net.Uri;

import com.lge.p2p.msg.mms.MmsException;

/**
 * The sound of a slide.
 */
public class AudioModel extends MediaModel {
    public AudioModel(Context context, String contentType, String src, Uri uri) throws MmsException {
        super(context, "audio", contentType, src, uri);
    }

    /** The name of the sound's file, without any folder. */
    public String getAudioFileName() {
        String src = getSrc();
        // "media/a/song.mp3" gives "song.mp3". A name with no '/' is returned whole, because
        // lastIndexOf gives -1.
        return src == null ? null : src.substring(src.lastIndexOf('/') + 1);
    }

    @Override
    protected boolean isPlayable() {
        // Marks the sound as playable; the base class returns false.
        return true;
    }
}
