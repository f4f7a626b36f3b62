/*
 * Builds a vertical popup view of an MMS message as a stack of child views: vCard and vCalendar
 * attachment labels first, then an optional subject line with a divider, then each slide's text,
 * image, video thumbnail and audio label. setContentsView clears the view and drives the add*
 * helpers in order. Each tappable child carries a SparseArray tag holding its model and URI, which
 * onClick reads to open the attachment through AttachmentUtils. Formatted body text is collected
 * both as TextViews in mMmsBodyTextList and as one newline-joined string in mBody, and image URIs
 * are gathered in mImageUris.
 */
package com.lge.p2p.msg.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.p2p.msg.R;
import com.lge.p2p.msg.model.AudioModel;
import com.lge.p2p.msg.model.ImageModel;
import com.lge.p2p.msg.model.LayoutModel;
import com.lge.p2p.msg.model.MediaModel;
import com.lge.p2p.msg.model.Model;
import com.lge.p2p.msg.model.RegionModel;
import com.lge.p2p.msg.model.SlideModel;
import com.lge.p2p.msg.model.SlideshowModel;
import com.lge.p2p.msg.model.TextModel;
import com.lge.p2p.msg.model.VideoModel;
import com.lge.p2p.msg.util.AttachmentUtils;
import com.lge.p2p.msg.util.CommonUtil;
import com.lge.p2p.msg.util.SmileyParser;
import com.lge.p2p.msg.vobject.VobjectItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Acts as the click and long-click listener for its own attachment children, so onClick must tell
 * them apart by the model stored in each view's tag.
 */
public class MsgPopupMmsContentsView extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener {

    private static final String TAG = "MsgPopupMmsContentsView";

    /**
     * Keys into the SparseArray tag set on attachment views; KEY_MODEL is always present on a
     * clickable view and is what onClick checks first.
     */
    private static final int KEY_URI = 1;
    private static final int KEY_MODEL = 2;
    private static final int KEY_IMAGE_WIDTH = 4;
    private static final int KEY_IMAGE_HEIGHT = 5;

    /**
     * View ids given to attachment children; the video thumbnail's inner ImageView gets its own
     * id, separate from the FrameLayout that holds it.
     */
    private static final int CONTENT_ID_IMAGE = 1;
    private static final int CONTENT_ID_VIDEO = 2;
    private static final int CONTENT_ID_AUDIO = 3;
    private static final int CONTENT_ID_VIDEO_THUMBNAIL = 4;

    private static final int TEXT_COLOR = Color.parseColor("#000000");
    /**
     * Top and bottom margin, in dip, applied to every attachment view through getPixelFromDIP.
     */
    private static float sAttachVertMarginDip = 1.5f;
    private static float sAttachedFileObjectNameFontSizeDP = 15.0f;
    /**
     * Upper bounds for image and video thumbnails; converted to pixels by dpToPixel each time a
     * thumbnail is sized.
     */
    private static final float VIEWER_IMAGE_THUMBNAIL_WIDTH_DP = 115f;
    private static final float VIEWER_IMAGE_THUMBNAIL_HEIGHT_DP = 115f;

    /**
     * One shared params instance (full width, wrapped height) assigned to every subject and body
     * TextView.
     */
    private static final LinearLayout.LayoutParams TEXT_LAYOUT_PARAM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Every body TextView added, in display order; the list is not reset by setContentsView.
     */
    private ArrayList<TextView> mMmsBodyTextList;
    /**
     * URIs of slide images that had a non-null URI, appended as slides are laid out.
     */
    private ArrayList<Uri> mImageUris;
    private TextView mSubjectText;
    private LinearLayout mSubjectTextSeparateLine;
    /**
     * Sample subject, body and content type used only when the view is drawn in a layout editor;
     * the %n markers are expanded by String.format in initSet.
     */
    private final String[] mTestStr = {
            "Here comes MMS subj.",
            "body text------------%n",
            "abcdefghijklmnopqrstuvwxyz!@#$%%^&*()_+%n",
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789%n", "asdfghjkl",
            "text/plain"
    };
    /**
     * Layout tag passed to setContentsView; the value "M7.0" switches vObject and audio labels to
     * a different set of background drawables.
     */
    private String mLayoutTag = null;
    /**
     * Formatted text of every body view, joined with '\n' between entries, built up by
     * addBodyTextView.
     */
    private StringBuilder mBody;

    public MsgPopupMmsContentsView(Context context) {
        super(context);
        initSet(context);
    }

    public MsgPopupMmsContentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSet(context);
    }

    /**
     * Shared by both constructors; the lists and builder must exist before any add* call. In edit
     * mode it fills the view with sample text so the editor shows content; otherwise it
     * initialises SmileyParser, which formatMessage later fetches through getInstance.
     */
    private void initSet(Context context) {
        mMmsBodyTextList = new ArrayList<TextView>();
        mImageUris = new ArrayList<Uri>();
        mBody = new StringBuilder();
        if (isInEditMode()) {
            addSubjectTextView(mTestStr[0]);
            addBodyTextView(String.format("%s%s%s%s", mTestStr[1], mTestStr[2],
                    mTestStr[3], mTestStr[4]), mTestStr[5]);
            setVisibility(View.VISIBLE);
        } else {
            SmileyParser.init(context);
        }
    }

    /**
     * Text goes before the other media of each slide only when the layout has a text region whose
     * top is 0; a missing layout or text region gives false, so text follows the media.
     */
    private boolean isTextTopMode(SlideshowModel slideShow) {
        boolean textTopMode = false;
        final LayoutModel layout = slideShow.getLayout();
        if (layout != null) {
            final RegionModel textRegion = layout.getTextRegion();
            if (textRegion != null && textRegion.getTop() == 0) {
                textTopMode = true;
            }
        }
        return textTopMode;
    }

    /**
     * Rebuilds the whole view from a slideshow. The order of children is fixed: vObject labels,
     * subject and divider, then per slide the text and media in the order chosen by isTextTopMode.
     */
    public void setContentsView(SlideshowModel slideShow, String subject,
            String layoutTag) {
        Log.i(TAG, "SetContents mms");

        // Clearing first keeps vObject labels at child indexes 0..n-1, which onClick relies on to
        // map a tapped label back to its item.
        removeAllViews();
        mLayoutTag = layoutTag;
        boolean textTopMode = isTextTopMode(slideShow);
        // vObjects belong to the slideshow, not to a slide, so they are added once before any
        // slide content.
        addVobject(slideShow);
        addSubjectTextView(subject);

        for (int i = 0; i < slideShow.size(); i++) {
            final SlideModel slide = slideShow.get(i);
            if (slide == null) {
                Log.w(TAG, "setContentsView, null slide");
                continue;
            }

            // In text-top mode the text is added here and the later text call is skipped, so each
            // slide's text appears exactly once.
            if (textTopMode) {
                setTextContentView(slide);
            }

            // Each helper checks its own media type, so a slide without that media adds nothing.
            setImageContentView(slide);
            setVideoContentView(slide);
            setAudioContentView(slide);

            if (!textTopMode) {
                setTextContentView(slide);
            }
        }
    }

    private void setTextContentView(SlideModel slide) {
        if (slide.hasText()) {
            addBodyTextView(slide.getText());
        }
    }

    /**
     * Adds the thumbnail view even when the image has no URI; only the URI list skips null URIs.
     */
    private void setImageContentView(SlideModel slide) {
        if (slide.hasImage()) {
            addImageView(slide.getImage(), slide.getImage().getSrc());
            final Uri uri = slide.getImage().getUri();
            if (uri != null) {
                mImageUris.add(uri);
            }
        }
    }

    private void setVideoContentView(SlideModel slide) {
        if (slide.hasVideo()) {
            addVideoView(slide.getVideo(), slide.getVideo().getSrc());
        }
    }

    private void setAudioContentView(SlideModel slide) {
        if (slide.hasAudio()) {
            addAudioInfoView(slide.getAudio());
        }
    }

    /**
     * Clears the drawable and bitmap of direct ImageView children before removing them, so those
     * views stop referring to their images.
     */
    public void destroyView() {
        int childNum = getChildCount();
        for (int i = 0; i < childNum; i++) {
            if (getChildAt(i) instanceof ImageView) {
                ((ImageView) getChildAt(i)).setImageDrawable(null);
                ((ImageView) getChildAt(i)).setImageBitmap(null);
            }
        }
        removeAllViews();
    }

    /**
     * Adds one label per non-null vObject item, showing its source name; the tag holds the whole
     * slideshow, not the item, so onClick finds the item by the view's child index.
     */
    private void addVobject(SlideshowModel slideShow) {

        final int objectCount = slideShow.getVobjectSize();

        for (int i = 0; i < objectCount; i++) {

            final VobjectItem item = slideShow.getVobjectItem(i);
            if (item == null) {
                Log.i(TAG, "[LGE]setAttachment / [" + i + "] item is null");
                continue;
            }

            final TextView itemView = new TextView(mContext);

            // A trailing space is appended after the item's source name.
            itemView.setText(item.getSrc() + " ");
            // Only vCard and vCalendar types get a background; any other type keeps the TextView
            // default.
            if (TextUtils.equals(mLayoutTag, "M7.0")) {
                if ("text/x-vcard".equalsIgnoreCase(item.getType())) {
                    itemView.setBackgroundResource(R.drawable.bg_msg_attach_contact);
                } else if ("text/x-vcalendar".equalsIgnoreCase(item.getType())) {
                    itemView.setBackgroundResource(R.drawable.bg_msg_attach_calendar);
                }
            } else {
                if ("text/x-vcard".equalsIgnoreCase(item.getType())) {
                    itemView.setBackgroundResource(R.drawable.p2pmsg_attach_vcard_bg_button);
                } else if ("text/x-vcalendar".equalsIgnoreCase(item.getType())) {
                    itemView.setBackgroundResource(R.drawable.p2pmsg_attach_vcal_bg_button);
                }
            }

            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, getPixelFromDIP(sAttachVertMarginDip), 0,
                    getPixelFromDIP(sAttachVertMarginDip));

            itemView.setLayoutParams(lp);
            itemView.setTextAppearance(mContext, R.style.p2pmsg_alerting_popup_song);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setTextColor(TEXT_COLOR);

            // The label stores only KEY_MODEL; no URI is kept because the item is looked up again
            // from the slideshow on click.
            final SparseArray<Object> contentInfo = new SparseArray<Object>();
            contentInfo.put(KEY_MODEL, slideShow);
            itemView.setTag(contentInfo);
            itemView.setOnClickListener(this);

            addView(itemView, lp);
        }
    }

    /**
     * Adds an image thumbnail as a direct child. The view's size is the bitmap size scaled to fit
     * the thumbnail bounds; for a missing bitmap or a DRM image it stays WRAP_CONTENT.
     */
    private void addImageView(ImageModel image, String fileName) {
        Log.d(TAG, "add image");
        int imgViewWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        int imgViewHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

        final ImageView imgView = new ImageView(mContext);
        final Bitmap bitmap = getBitmapImage(image);
        final SparseArray<Object> contentInfo = new SparseArray<Object>();

        // With no bitmap the error drawable is shown and no tag or listener is set, so the view is
        // not clickable.
        if (bitmap == null) {
            Log.d(TAG, "addimage : bitmap is null");
            imgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.p2pmsg_attached_image_error));
        } else if (image.isDrmProtected()) {
            Log.d(TAG, "addimage : drm image");
        } else if (bitmap != null) {
            // Example at density 2.0: bounds are 230x230 px; a 460x300 bitmap first becomes 230
            // wide and 300*230/460 = 150 high, which already fits. A 200x600 bitmap passes the
            // width test, then becomes 200*230/600 = 76 wide (integer division) and 230 high.
            final int maxThumbnailWidth = getThumbnailWidth();
            final int maxThumbnailHeight = getThumbnailHeight();
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();
            imgViewHeight = bitmapHeight;
            imgViewWidth = bitmapWidth;

            // Scale down to fit within the thumbnail bounds, keeping the aspect ratio.
            if (imgViewWidth > maxThumbnailWidth) {
                imgViewHeight = imgViewHeight
                        * maxThumbnailWidth / imgViewWidth;
                imgViewWidth = maxThumbnailWidth;
            }
            if (imgViewHeight > maxThumbnailHeight) {
                imgViewWidth = imgViewWidth
                        * maxThumbnailHeight / imgViewHeight;
                imgViewHeight = maxThumbnailHeight;
            }

            // The tag keeps the unscaled bitmap width and height, not the thumbnail size computed
            // above.
            contentInfo.put(KEY_URI, image.getUri());
            contentInfo.put(KEY_MODEL, image);
            contentInfo.put(KEY_IMAGE_WIDTH, bitmapWidth);
            contentInfo.put(KEY_IMAGE_HEIGHT, bitmapHeight);

            imgView.setId(CONTENT_ID_IMAGE);
            imgView.setTag(contentInfo);
            // Click handling is attached only when CommonUtil.isImage_Attach allows it; otherwise
            // the thumbnail is display-only.
            if (CommonUtil.isImage_Attach(mContext)) {
                imgView.setOnClickListener(this);
                imgView.setOnLongClickListener(this);
            } else {
                Log.d(TAG, "unsupport Video preview");
            }

            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgView.setBackgroundResource(R.drawable.p2pmsg_thumbnail_button);
            imgView.setImageBitmap(bitmap);
        }
        // Applied in every branch, including the error and DRM cases.
        imgView.setLayoutDirection(LAYOUT_DIRECTION_LOCALE);

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgViewWidth,
                imgViewHeight);
        lp.setMargins(0, getPixelFromDIP(sAttachVertMarginDip), 0, getPixelFromDIP(sAttachVertMarginDip));
        addView(imgView, lp);
        imgView.setContentDescription(fileName);
        imgView.setVisibility(View.VISIBLE);
    }

    private Bitmap getBitmapImage(ImageModel image) {
        return image.getBitmap();
    }

    private int getThumbnailWidth() {
        return dpToPixel(VIEWER_IMAGE_THUMBNAIL_WIDTH_DP);
    }

    private int getThumbnailHeight() {
        return dpToPixel(VIEWER_IMAGE_THUMBNAIL_HEIGHT_DP);
    }

    /**
     * Inflates a FrameLayout holding a thumbnail image and a play icon and adds the frame as the
     * child; sizing follows the same fit-to-bounds rule as addImageView, using the video's bitmap.
     */
    private void addVideoView(VideoModel video, String fileName) {
        Log.d(TAG, "add video thumbnail image");

        int videoViewWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        int videoViewHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        final LayoutInflater factory = LayoutInflater
                .from(getContext());
        final FrameLayout thumbnailView = (FrameLayout) factory.inflate(
                R.layout.p2pmsg_viewer_video_thumbnail_view, null);
        final ImageView imgView = (ImageView) thumbnailView
                .findViewById(R.id.video_thumbnail_img);
        final ImageView playIcon = (ImageView) thumbnailView
                .findViewById(R.id.play_icon);
        thumbnailView.setVisibility(View.VISIBLE);

        // A DRM-protected video keeps an empty thumbnail with the play icon hidden, and gets no
        // tag or listener, so it stays WRAP_CONTENT and is not clickable.
        if (video.isDrmProtected()) {
            Log.d(TAG, "video drm thumbnail");
            playIcon.setVisibility(View.GONE);
        } else {
            playIcon.setVisibility(View.VISIBLE);

            final Bitmap bitmap = video.getBitmap();
            // With no thumbnail the play icon is hidden and the error drawable shown; no tag is
            // set, so taps do nothing.
            if (bitmap == null) {
                Log.d(TAG, "video thumbnail is null");
                playIcon.setVisibility(View.GONE);
                imgView.setBackgroundColor(0);
                imgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.p2pmsg_attached_video_error));
            } else {
                final int maxThumbnailWidth = getThumbnailWidth();
                final int maxThumbnailHeight = getThumbnailHeight();
                final int bitmapWidth = bitmap.getWidth();
                final int bitmapHeight = bitmap.getHeight();
                videoViewHeight = bitmapHeight;
                videoViewWidth = bitmapWidth;

                // Scale down to fit within the thumbnail bounds, keeping the aspect ratio.
                if (videoViewWidth > maxThumbnailWidth) {
                    videoViewHeight = videoViewHeight
                            * maxThumbnailWidth / videoViewWidth;
                    videoViewWidth = maxThumbnailWidth;
                }
                if (videoViewHeight > maxThumbnailHeight) {
                    videoViewWidth = videoViewWidth
                            * maxThumbnailHeight / videoViewHeight;
                    videoViewHeight = maxThumbnailHeight;
                }

                // The tag and listeners go on the FrameLayout, not the inner ImageView, so onClick
                // receives the frame.
                final SparseArray<Object> contentInfo = new SparseArray<Object>();
                contentInfo.put(KEY_URI, video.getUri());
                contentInfo.put(KEY_MODEL, video);
                contentInfo.put(KEY_IMAGE_WIDTH, bitmapWidth);
                contentInfo.put(KEY_IMAGE_HEIGHT, bitmapHeight);

                thumbnailView.setId(CONTENT_ID_VIDEO);
                thumbnailView.setTag(contentInfo);

                // Listeners are attached only when the CommonUtil check matching the version
                // result from isKK_Version allows video attachments; otherwise the thumbnail is
                // display-only.
                if (CommonUtil.isKK_Version()
                        && CommonUtil.isVideo_Attach_KK(mContext)) {
                    thumbnailView.setOnClickListener(this);
                    thumbnailView.setOnLongClickListener(this);
                } else if (!CommonUtil.isKK_Version() &&
                        CommonUtil.isVideo_Attach_JB(mContext)) {
                    // JB
                    thumbnailView.setOnClickListener(this);
                    thumbnailView.setOnLongClickListener(this);
                } else {
                    Log.d(TAG, "unsupport Video preview");
                }
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imgView.setId(CONTENT_ID_VIDEO_THUMBNAIL);
                imgView.setImageBitmap(bitmap);
            }
        }

        imgView.setLayoutDirection(LAYOUT_DIRECTION_LOCALE);

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(videoViewWidth,
                videoViewHeight);
        lp.setMargins(0, getPixelFromDIP(sAttachVertMarginDip), 0, getPixelFromDIP(sAttachVertMarginDip));

        addView(thumbnailView, lp);

        imgView.setContentDescription(fileName);

        imgView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a label for an audio part; tapping it reaches onClick with an AudioModel and opens it
     * through AttachmentUtils.viewMediaItem.
     */
    private void addAudioInfoView(AudioModel audio) {
        Log.d(TAG, "add audio");
        // For DRM-protected audio only an empty ImageView is added as a placeholder, with no tag
        // or listener.
        if (audio.isDrmProtected()) {
            Log.d(TAG, "drm audio");
            final ImageView imgView = new ImageView(mContext);
            addView(imgView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            // The label is a TextView whose text is the decoded file name set by setAudio.
            final TextView itemView = new TextView(mContext);

            final SparseArray<Object> contentInfo = new SparseArray<Object>();
            contentInfo.put(KEY_URI, audio.getUri());
            contentInfo.put(KEY_MODEL, audio);

            itemView.setId(CONTENT_ID_AUDIO);
            itemView.setTag(contentInfo);
            itemView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (TextUtils.equals(mLayoutTag, "M7.0")) {
                itemView.setBackgroundResource(R.drawable.bg_msg_attach_music);
            } else {
                itemView.setBackgroundResource(R.drawable.p2pmsg_attach_music_bg_button);
            }
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, getPixelFromDIP(sAttachVertMarginDip), 0, getPixelFromDIP(sAttachVertMarginDip));

            itemView.setTextAppearance(mContext, R.style.p2pmsg_alerting_popup_song);
            addView(itemView, lp);
            // Called after addView, so a name that cannot be decoded leaves the label added but
            // GONE.
            setAudio(itemView, audio);
        }
    }

    /**
     * Returns a display name for an audio part, or null when the argument is null, is not an
     * AudioModel, or the name conversion throws UnsupportedEncodingException.
     */
    public static String getDecodedFileName(MediaModel mm) {
        String retVal = null;

        if (mm == null) {
            Log.e(TAG, "mm is null!!");
        } else if (!(mm instanceof AudioModel)) {
            Log.e(TAG, "mms is not an instance of AudioModel");
        } else {
            final AudioModel audio = (AudioModel) mm;

            final String name = audio.getSrc();

            try {
                final int encodingtype = CommonUtil
                        .convertToPartNameEncodingType(name);
                // A non-zero encoding type from CommonUtil means the raw source name must be
                // converted; otherwise the audio file name is used, falling back to the raw source
                // name when that is null.
                if (encodingtype != 0) {
                    retVal = CommonUtil.convertToPartName(name);
                } else {
                    retVal = audio.getAudioFileName();
                    if (retVal == null) {
                        retVal = name;
                    }
                }
            } catch (final UnsupportedEncodingException e) {
                Log.e(TAG, "Cannot convert audio file name");
            }
        }

        return retVal;
    }

    /**
     * Styles the audio label and shows it only when getDecodedFileName returns a name; a null
     * result hides the view.
     */
    private void setAudio(TextView itemView, AudioModel audio) {
        Log.d(TAG, "set audio");
        itemView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sAttachedFileObjectNameFontSizeDP);
        itemView.setTextColor(TEXT_COLOR);
        final String decodString = getDecodedFileName(audio);
        if (decodString != null) {
            itemView.setText(decodString);
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts dip to pixels by density and adds 0.5 before Math.round; for example 1.5 dip at
     * density 2.0 gives 3.0 + 0.5 = 3.5, which rounds to 4.
     */
    private int getPixelFromDIP(float dip) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return Math.round(dip * scale + 0.5f);
    }

    /**
     * A null or empty subject adds nothing, neither the subject line nor the divider.
     */
    private void addSubjectTextView(String subject) {
        Log.d(TAG, "add subject");

        if (!TextUtils.isEmpty(subject)) {
            mSubjectText = new TextView(mContext);
            mSubjectText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mSubjectText.setSingleLine(false);
            mSubjectText.setTextAppearance(mContext, R.style.p2pmsg_alerting_popup_message_text2);
            mSubjectText.setLayoutParams(TEXT_LAYOUT_PARAM);
            mSubjectText.setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
            addView(mSubjectText);
            // The visible text is the localized subject label, a space and the subject, while the
            // content description holds only the subject.
            mSubjectText.setText(mContext.getString(R.string.p2pmsg_subject_label) + " " + subject);
            mSubjectText.setContentDescription(subject);
            mSubjectText.setVisibility(View.VISIBLE);

            /**
             * subject and body separate
             */
            mSubjectTextSeparateLine = new LinearLayout(mContext);
            mSubjectTextSeparateLine.setBackgroundColor(getResources().getColor(
                    R.color.p2pmsg_divider_color));
            int dividerHeight = (int) mContext.getResources().getDimension(
                    R.dimen.p2pmsg_text_block_divider_height);
            int dividerMarginTop = (int) mContext.getResources().getDimension(
                    R.dimen.p2pmsg_text_block_divider_margin_top);
            int dividerMarginBottom = (int) mContext.getResources().getDimension(
                    R.dimen.p2pmsg_text_block_divider_margin_bottom);
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
            lp.setMargins(0, dividerMarginTop, 0, dividerMarginBottom);
            addView(mSubjectTextSeparateLine, lp);
            mSubjectTextSeparateLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses TypedValue.applyDimension and rounds to the nearest pixel; 115 dp at density 1.5 is
     * 172.5, which rounds to 173.
     */
    private int dpToPixel(float DP) {
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DP, mContext.getResources().getDisplayMetrics());
        return Math.round(px);
    }

    /**
     * DRM-protected text is replaced by a fixed localized notice; the content type is still passed
     * on, so formatting follows it.
     */
    private void addBodyTextView(TextModel text) {
        final String textContentType = text.getContentType();
        String txtBody;

        if (text.isDrmProtected()) {
            txtBody = mContext.getString(R.string.p2pmsg_drm_protected_text);
        } else {
            txtBody = text.getText();
        }
        addBodyTextView(txtBody, textContentType);
    }

    /**
     * Adds a multi-line body view, records its formatted text in mBody and adds the view to
     * mMmsBodyTextList.
     */
    private void addBodyTextView(String txtBody, String textContentType) {
        Log.d(TAG, "add body");

        final TextView textView = new TextView(mContext);

        textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        textView.setSingleLine(false);
        textView.setTextAppearance(mContext, R.style.p2pmsg_alerting_popup_message_text);

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The params given here are replaced below by the shared TEXT_LAYOUT_PARAM, so the view
        // ends up full width.
        addView(textView, lp);

        // An empty or null body yields an empty builder; the view is still added, and mBody still
        // gains a separator if it already had text.
        final SpannableStringBuilder body = formatMessage(txtBody, textContentType);
        if (mBody.length() > 0) {
            mBody.append('\n');
        }
        mBody.append(body);

        textView.setText(body);
        textView.setContentDescription(body);

        textView.setLayoutParams(TEXT_LAYOUT_PARAM);
        textView.setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
        textView.setVisibility(View.VISIBLE);

        mMmsBodyTextList.add(textView);
    }

    /**
     * Chooses the formatting by content type and mode; a null or empty body returns an empty
     * builder.
     */
    private SpannableStringBuilder formatMessage(String body, String textContentType) {

        final SpannableStringBuilder buf = new SpannableStringBuilder();

        if (!TextUtils.isEmpty(body)) {

            // HTML bodies get a leading newline and are parsed by Html.fromHtml, so smiley spans
            // are not applied to them.
            if (textContentType != null && "text/html".equals(textContentType)) {
                buf.append('\n');
                buf.append(Html.fromHtml(body));

            } else if (isInEditMode()) {
                buf.append(body);
            } else {
                // Relies on SmileyParser having been initialised in initSet; a null result from
                // addSmileySpans leaves the builder empty.
                final SmileyParser parser = SmileyParser.getInstance();

                final CharSequence tmpBody = parser.addSmileySpans(body);
                if (tmpBody != null) {
                    buf.append(tmpBody);
                }
            }
        }
        return buf;
    }

    /**
     * Dispatches a tap by the model stored in the view's tag; views with no tag or no model are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        Log.i(TAG, "contents click");

        final SparseArray<Object> contentInfo = (SparseArray<Object>) view.getTag();

        if (contentInfo != null) {

            // The tag's KEY_MODEL entry decides the action: a SlideshowModel for a vObject label,
            // an ImageModel for a thumbnail, any other MediaModel for audio or video.
            final Model model = (Model) contentInfo.get(KEY_MODEL);

            if (model != null) {

                if (model instanceof SlideshowModel) {
                    final SlideshowModel slideShow = (SlideshowModel) model;

                    // vObject views are added first, so their child index matches the item index
                    for (int i = 0; i < slideShow.getVobjectSize(); i++) {

                        if (getChildAt(i) == view) {
                            final VobjectItem vitem = slideShow.getVobjectItem(i);

                            if (vitem != null) {
                                AttachmentUtils.viewVObjectItem(mContext, vitem);
                            }
                            break;
                        }
                    }
                } else if (model instanceof ImageModel) {
                    // Images go through viewMediaItemEx with true, unlike the other media types.
                    AttachmentUtils.viewMediaItemEx(mContext, (ImageModel) model, true);
                } else {
                    // Reached by audio labels and video thumbnails, whose tags hold an AudioModel
                    // or VideoModel.
                    AttachmentUtils.viewMediaItem(mContext, (MediaModel) model);
                }
            }
        }
    }

    /**
     * Registered on images, videos and audio labels but returns false, so a long press is never
     * consumed here.
     */
    @Override
    public boolean onLongClick(View arg0) {
        return false;
    }
}
