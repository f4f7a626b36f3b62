package com.lge.p2p.msg.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One slide: at most one text, image, video and audio, shown for its duration.
 */
public class SlideModel extends Model implements Iterable<MediaModel> {
    private final int mDuration;
    private final ArrayList<MediaModel> mMedia;

    public SlideModel(int duration, ArrayList<MediaModel> media) {
        mDuration = duration;
        // The list is kept, not copied, so later changes by the caller show in the slide.
        mMedia = media;
    }

    /**
     * In milliseconds; SmilHelper divides by 1000 to write the par's dur in seconds.
     */
    int getDuration() {
        return mDuration;
    }

    public void setFill(short fill) {
        for (MediaModel m : mMedia) {
            // Sets every medium's fill, whatever its kind.
            m.mFill = fill;
        }
    }

    /**
     * The first medium with the tag, or null. The getters cast the result, so a medium tagged
     * "img" that is not an ImageModel (and likewise for the others) throws ClassCastException.
     */
    private MediaModel find(String tag) {
        for (MediaModel m : mMedia) {
            if (tag.equals(m.getTag())) {
                return m;
            }
        }
        return null;
    }

    public boolean hasText() {
        return find("text") != null;
    }

    public TextModel getText() {
        return (TextModel) find("text");
    }

    public boolean hasImage() {
        return find("img") != null;
    }

    public ImageModel getImage() {
        return (ImageModel) find("img");
    }

    public boolean hasVideo() {
        return find("video") != null;
    }

    public VideoModel getVideo() {
        return (VideoModel) find("video");
    }

    public boolean hasAudio() {
        return find("audio") != null;
    }

    public AudioModel getAudio() {
        return (AudioModel) find("audio");
    }

    @Override
    public Iterator<MediaModel> iterator() {
        return mMedia.iterator();
    }
}
