/*
 * Wraps the video part of a multimedia message slide. It resolves content type, file path,
 * resolution and duration from a URI, and reacts to SMIL playback events by queuing media actions
 * and changing visibility. Thumbnails come from MediaMetadataRetriever: from the URI with a weakly
 * cached result, or from the wrapper path for DRM content. Another group of checks reads track
 * codecs with MediaExtractor and tests extension, video codec and audio codec against allow lists
 * chosen by the build-time operator code. The codec checks read fields that setAudioVideoCodec
 * fills, so it has to run before them.
 */
package com.lge.p2p.msg.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lge.p2p.msg.config.P2PConfig;
import com.lge.p2p.msg.dom.events.EventImpl;
import com.lge.p2p.msg.mms.MmsException;
import com.lge.p2p.msg.util.CommonUtil;
import com.lge.p2p.msg.wrapper.DrmWrapper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.w3c.dom.events.Event;

public class VideoModel extends RegionMediaModel {


	private static final String TAG = "Mms/media";
	/**
	 * Size limits in bytes: 1024 * 1024 is 1,048,576 and 950 * 1024 is 972,800.
	 */
	public static final long VIDEO_MAX_SIZE = 1024 * 1024L;
	public static final long LGU_VIDEO_MAX_SIZE = 950 * 1024L;

	/**
	 * Starts empty, and the garbage collector may clear the bitmap at any time, so reads go
	 * through internalGetBitmap, which rebuilds it when cleared.
	 */
	private WeakReference<Bitmap> mThumbnailCache = new WeakReference<Bitmap>(null);
	/**
	 * Stays 0 when the retriever reports no usable height, and likewise mWidth for width.
	 */
	private int mHeight;
	private int mWidth;
	/**
	 * MIME strings of the last video and last audio track seen by setAudioVideoCodec; null until
	 * it runs or when no such track exists.
	 */
	private String mVideoCodec;
	private String mAudioCodec;

	public VideoModel(Context context, String contentType, String src, Uri uri,
			RegionModel region) throws MmsException, IOException {
		super(context, "video", contentType, src, uri, region);
	}

	public VideoModel(Context context, String contentType, String src, DrmWrapper wrapper,
			RegionModel region) throws IOException {
		super(context, "video", contentType, src, wrapper, region);
	}

	@Override
	protected boolean isPlayable() {
		return true;
	}

	@Override
	public void handleEvent(Event evt) {
		// Maps each SMIL event to one media action; an unrecognized type keeps NO_ACTIVE_ACTION,
		// which is still appended below.
		String evtType = evt.getType();
		MediaAction action = MediaAction.NO_ACTIVE_ACTION;
		Log.v(TAG, "[VideoModel] handleEvent " + evt.getType() + " on " + this);
		if (evtType.equals("SmilMediaStart")) {
			action = MediaAction.START;
			pauseMusicPlayer();
			this.mVisible = true;
		} else if (evtType.equals("SmilMediaEnd")) {
			action = MediaAction.STOP;
			// fill value 1: keep the last frame visible after the end
			if (mFill != 1){
				this.mVisible = false;
			}
		} else if (evtType.equals("SmilMediaPause")) {
			action = MediaAction.PAUSE;
			this.mVisible = true;
		} else if (evtType.equals("SmilMediaSeek")) {
			action = MediaAction.SEEK;
			// The cast assumes seek events are EventImpl instances that carry the seek target.
			mSeekTo = ((EventImpl) evt).getSeekTo();
			this.mVisible = true;
		}
		// Resize only re-shows the region and queues no action, so it leaves playback state
		// untouched.
		if (evtType.equals("SmilResize")) {
			this.mVisible = true;
		} else {
			appendAction(action);
		}
	}

	private boolean checkFileNameExtention() {
		// Each branch tests whether the build-time operator code is a substring of the literal, in
		// order, so the first literal containing the code decides; all three accept only a .3gp
		// extension, compared case-insensitively, and any other code gives false.
		if ("SKT".contains(
				P2PConfig.getBuildtimeOperatorCode())) {
			return (mFilePath != null && mFilePath.substring(
					mFilePath.lastIndexOf(".")).toLowerCase().compareTo(".3gp") == 0);
		} else if ("KT".contains(
				P2PConfig.getBuildtimeOperatorCode())) {
			return (mFilePath != null && mFilePath.substring(
					mFilePath.lastIndexOf(".")).toLowerCase().compareTo(".3gp") == 0);
		} else if ("LGU"
				.contains(P2PConfig.getBuildtimeOperatorCode())) {
			return (mFilePath != null && mFilePath.substring(
					mFilePath.lastIndexOf(".")).toLowerCase().compareTo(".3gp") == 0);
		} else {
			return false;
		}
	}

	private void setAudioVideoCodec() {

		FileInputStream fIn = null;
		try {
			File file = new File(mFilePath);
			fIn = new FileInputStream(file);

			// The extractor reads through the stream's descriptor from offset 0 over the whole
			// file length.
			final long fileSize = file.length();
			FileDescriptor fd = fIn.getFD();
			MediaExtractor mMediaExtractor = new MediaExtractor();
			mMediaExtractor.setDataSource(fd, 0, fileSize);

			int count = mMediaExtractor.getTrackCount();

			// Later tracks overwrite earlier ones, so a file with two video tracks keeps the MIME
			// of the second.
			for (int i = 0; i < count; i++) {
				String mime = mMediaExtractor.getTrackFormat(i).getString(
						MediaFormat.KEY_MIME);
				if (mime.startsWith("video")) {
					mVideoCodec = mime;
				} else if (mime.startsWith("audio")) {
					mAudioCodec = mime;
				}
			}
		} catch (Exception e) {
			// Any failure, including a track without a MIME string, is only printed, leaving the
			// codec fields as they were.
			e.printStackTrace();
		} finally {
			if (fIn != null) {
				try {
					fIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private boolean checkVideoCodec() {
		// Accepts only video/mp4v-es or video/3gpp, case-insensitively; a null codec or an
		// unmatched operator code gives false.
		if ("SKT".contains(
				P2PConfig.getBuildtimeOperatorCode())) {
			return (mVideoCodec != null && (mVideoCodec.toLowerCase()
					.compareTo("video/mp4v-es") == 0 || mVideoCodec
					.toLowerCase().compareTo("video/3gpp") == 0));
		} else if ("KT".contains(
				P2PConfig.getBuildtimeOperatorCode())) {
			return (mVideoCodec != null && (mVideoCodec.toLowerCase()
					.compareTo("video/mp4v-es") == 0 || mVideoCodec
					.toLowerCase().compareTo("video/3gpp") == 0));
		} else if ("LGU"
				.contains(P2PConfig.getBuildtimeOperatorCode())) {
			return (mVideoCodec != null && (mVideoCodec.toLowerCase()
					.compareTo("video/mp4v-es") == 0 || mVideoCodec
					.toLowerCase().compareTo("video/3gpp") == 0));
		} else {
			return false;
		}
	}

	private boolean checkAudioCodec() {
		// A file with no audio track passes regardless of operator.
		if (mAudioCodec == null) {
			return true;
		}
		// The first operator branch also allows AAC (mp4a-latm) and QCELP; the other two allow
		// only audio/3gpp.
		if ("SKT".contains(
				P2PConfig.getBuildtimeOperatorCode())) {
			return (mAudioCodec != null && (mAudioCodec.toLowerCase()
					.compareTo("audio/3gpp") == 0 || mAudioCodec.toLowerCase()
					.compareTo("audio/mp4a-latm") == 0 || mAudioCodec.toLowerCase()
					.compareTo("audio/qcelp") == 0));
		} else if ("KT".contains(
				P2PConfig.getBuildtimeOperatorCode())) {
			return (mAudioCodec != null && (mAudioCodec.toLowerCase()
					.compareTo("audio/3gpp") == 0));
		} else if ("LGU"
				.contains(P2PConfig.getBuildtimeOperatorCode())) {
			return (mAudioCodec != null && (mAudioCodec.toLowerCase()
					.compareTo("audio/3gpp") == 0));
		} else {
			return false;
		}
	}

	private void initModelFromFile(Uri uri, Context context) throws MmsException {
		if (uri == null) {
			throw new MmsException("Bad URI");
		}
		String path = uri.getPath();

		MimeTypeMap map = MimeTypeMap.getSingleton();
		String fileExtension = MimeTypeMap.getFileExtensionFromUrl(path);

		if (TextUtils.isEmpty(fileExtension)) {
			// getFileExtensionFromUrl returns the empty string if the URL
			// contains special chars like #.
			// work around this by trying to extract the file extension ourselves
			int lastDotIndex = path.lastIndexOf('.');
			if (lastDotIndex >= 0) {
				fileExtension = path.substring(lastDotIndex + 1);
			}
		}
		mContentType = CommonUtil.getMimeTypeFromMediaStore(context, uri);
		// The media store's MIME wins; otherwise the extension decides, e.g. clip.o4v becomes
		// application/vnd.oma.drm.dcf and clip.dcf becomes application/vnd.oma.drm.content.
		if (TextUtils.isEmpty(mContentType)) {
			if (fileExtension.equals("dcf")) {
				mContentType = "application/vnd.oma.drm.content";
			} else if (fileExtension.equals("odf") || fileExtension.equals("o4v")
					|| fileExtension.equals("o4a")) {
				mContentType = "application/vnd.oma.drm.dcf";
			} else {
				mContentType = map.getMimeTypeFromExtension(fileExtension);
			}
		}

		// mSrc is the last path segment, e.g. /sdcard/a/clip.3gp gives clip.3gp.
		mSrc = path.substring(path.lastIndexOf('/') + 1);
		mFilePath = path;

		// Runs after mSrc and mFilePath are set, so a rejected type still leaves them updated.
		if (TextUtils.isEmpty(mContentType)) {
			throw new MmsException("Bad ContentType: " + uri);
		}
		// Resolution and duration are read only once a content type is known.
		initVideoResolution(context, uri);
		initMediaDuration();
	}

	private void initVideoResolution(Context context, Uri uri) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		String height = null;
		String width = null;
		try {
			retriever.setDataSource(context, uri);

			height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

			// Empty metadata leaves the dimension at its prior value; a non-numeric one throws and
			// ends the method quietly, after the finally block releases the retriever.
			if (!TextUtils.isEmpty(height)) {
				mHeight = Integer.parseInt(height);
			}
			if (!TextUtils.isEmpty(width)) {
				mWidth = Integer.parseInt(width);
			}
			Log.v(TAG,"VideoModel width:" + mWidth);
			Log.v(TAG,"VideoModel width:" + mHeight);

		} catch (Exception e) {
			return;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
			}
		}

	}

	public Bitmap createDrmVideoThumbnail() {
		Bitmap mThumbnailBitmap = null;
		MediaMetadataRetriever retriver = new MediaMetadataRetriever();
		if (mDrmObjectWrapper != null) {
			try {
				// Description info is switched off while the frame is read and switched back on
				// afterwards.
				getDrmObject().setDescriptionInfo(false);

				final String scheme = mDrmObjectWrapper.getPath();
				retriver.setDataSource(scheme);

				// The time is in microseconds, so this asks for the frame nearest 1 ms.
				mThumbnailBitmap = retriver.getFrameAtTime(1000);
				getDrmObject().setDescriptionInfo(true);
			} catch (RuntimeException ex) {
			} finally {
				try {
					retriver.release();
				} catch (RuntimeException | IOException ex) {
				}

			}
		}
		// Null when there is no DRM wrapper or extraction threw.
		return mThumbnailBitmap;

	}

	public Bitmap getBitmap() {
		return internalGetBitmap(getUri());
	}

	private Bitmap internalGetBitmap(Uri uri) {
		Bitmap bitmap = mThumbnailCache.get();
		// Only a non-null thumbnail is cached, so a failed extraction is tried again on the next
		// call.
		if (bitmap == null) {
			try {
				bitmap = createVideoThumbnail(mContext, uri);
				if (bitmap != null) {
					// Cache the bitmap
					mThumbnailCache = new WeakReference<Bitmap>(bitmap);
				}
			} catch (OutOfMemoryError ex) {
				// Out of memory is logged and null is returned instead of the error propagating.
				Log.v(TAG, "[VideoModel] internalGetBitmap out of memory");
			}
		}

		return bitmap;
	}

	public Bitmap createVideoThumbnail(Context context, Uri uri) {

		Bitmap mThumbnailBitmap = null;

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try {
			retriever.setDataSource(context, uri);
			// With no time argument the retriever chooses which frame to return.
			mThumbnailBitmap = retriever.getFrameAtTime();

		} catch (RuntimeException ex) {
		} catch (OutOfMemoryError ex) {
			Log.v(TAG, "[VideoModel] createVideoThumbnail out of memory");
		} finally {
			try {
				retriever.release();
			} catch (RuntimeException | IOException ex) {
			}
		}
		// Null when the source can't be read or decoding fails; these failures never escape to the
		// caller.
		return mThumbnailBitmap;
	}

}
