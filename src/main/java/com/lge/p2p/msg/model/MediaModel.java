package com.lge.p2p.msg.model;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.p2p.msg.mms.MmsException;
import com.lge.p2p.msg.wrapper.DrmWrapper;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

import java.util.ArrayList;

/**
 * One medium of a slide (text, image, audio or video), by its SMIL tag, with its content type,
 * source name and data.
 */
public abstract class MediaModel extends Model implements EventListener {
    public enum MediaAction {
        NO_ACTIVE_ACTION, START, STOP, PAUSE, SEEK
    }

    protected Context mContext;
    protected String mTag;
    protected String mSrc;
    protected String mContentType;
    protected String mFilePath;
    protected short mFill;
    protected int mSeekTo;
    protected DrmWrapper mDrmObjectWrapper;
    private Uri mUri;
    private int mDuration;
    private final ArrayList<MediaAction> mActions = new ArrayList<MediaAction>();

    public MediaModel(Context context, String tag, String contentType, String src, Uri uri) throws MmsException {
        mContext = context;
        mTag = tag;
        mContentType = contentType;
        mSrc = src;
        mUri = uri;
        // Only a file: Uri has a path to keep; other Uris leave mFilePath null.
        if (uri != null && "file".equals(uri.getScheme())) {
            mFilePath = uri.getPath();
        }
    }

    /**
     * The wrapper must not be null, because the Uri and path are read from it.
     */
    public MediaModel(Context context, String tag, String contentType, String src, DrmWrapper wrapper) {
        mContext = context;
        mTag = tag;
        mContentType = contentType;
        mSrc = src;
        mDrmObjectWrapper = wrapper;
        mUri = wrapper.getOriginalUri();
        mFilePath = wrapper.getPath();
    }

    /**
     * In milliseconds when read by initMediaDuration; 0 until set.
     */
    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getSrc() {
        return mSrc;
    }

    public Uri getUri() {
        return mUri;
    }

    String getTag() {
        return mTag;
    }

    public boolean isText() {
        return "text".equals(mTag);
    }

    public boolean isImage() {
        return "img".equals(mTag);
    }

    public boolean isAudio() {
        return "audio".equals(mTag);
    }

    public boolean isVideo() {
        return "video".equals(mTag);
    }

    public boolean isMultiMediaType() {
        return isImage() || isAudio() || isVideo();
    }

    /** A vCard or vCalendar. */
    public boolean isVobjectType() {
        // The content type is matched case-insensitively.
        return "text/x-vcard".equalsIgnoreCase(mContentType) || "text/x-vcalendar".equalsIgnoreCase(mContentType);
    }

    public boolean isDrmProtected() {
        return mDrmObjectWrapper != null;
    }

    public DrmWrapper getDrmObject() {
        return mDrmObjectWrapper;
    }

    /** Reads the playing time of the medium from its data. */
    protected void initMediaDuration() throws MmsException {
        // A Uri is needed to read the metadata from.
        if (mUri == null) {
            throw new MmsException("Uri may not be null.");
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mContext, mUri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Milliseconds, as the metadata gives them. With no value, the duration keeps what it
            // had.
            if (!TextUtils.isEmpty(duration)) {
                mDuration = Integer.parseInt(duration);
            }
        } catch (RuntimeException e) {
            throw new MmsException(e);
        } finally {
            // A failure to release is ignored so that it cannot replace the result or exception
            // above.
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing was opened
            }
        }
    }

    /** Pauses the music player, which would play over this medium. */
    protected void pauseMusicPlayer() {
        // The broadcast goes to any receiver of the music service command; this does not wait for
        // the player.
        mContext.sendBroadcast(new Intent("com.android.music.musicservicecommand").putExtra("command", "pause"));
    }

    protected void appendAction(MediaAction action) {
        // Kept in the order they are added.
        mActions.add(action);
    }

    /**
     * Only media that can play override this; AudioModel returns true.
     */
    protected boolean isPlayable() {
        return false;
    }

    /**
     * No event changes the model here.
     */
    @Override
    public void handleEvent(Event evt) {
    }
}
