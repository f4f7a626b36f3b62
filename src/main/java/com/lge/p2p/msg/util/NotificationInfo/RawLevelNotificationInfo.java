/*
 * Builds a notification from a raw MMS retrieve-confirmation PDU. It parses the PDU, builds a
 * slideshow from its body, and takes the image bitmap and text from the first slide, plus the
 * subject and a derived attachment code. It then precomputes title and ticker through the base
 * class helpers. A PDU that cannot be parsed, or that has no body or slideshow, aborts
 * construction with MmsException; failures reading the subject, image or text only leave that
 * field null.
 */
package com.lge.p2p.msg.util.NotificationInfo;

import android.content.Context;
import android.graphics.Bitmap;

import com.lge.p2p.msg.AttachedFileProvider;
import com.lge.p2p.msg.data.Contact;
import com.lge.p2p.msg.mms.MmsException;
import com.lge.p2p.msg.mms.pdu.PduBody;
import com.lge.p2p.msg.mms.pdu.PduParser;
import com.lge.p2p.msg.mms.pdu.RetrieveConf;
import com.lge.p2p.msg.model.SlideModel;
import com.lge.p2p.msg.model.SlideshowModel;
import com.lge.p2p.msg.vobject.VobjectItem;

public final class RawLevelNotificationInfo extends NotificationInfo {
	public final String mMessage;
	public final String mSubject;
	public final Bitmap mAttachmentBitmap;
	public final int mAttachmentType;
	public final CharSequence mTicker;
	public final String mTitle;

	public RawLevelNotificationInfo(Context context, String type, byte[] pdu,
			long timeMillis, Contact sender, long msgId, String countryIso)
			throws MmsException {
		super(type, timeMillis, msgId, pdu, sender, countryIso);
		// Built from mComparatorId, which super() has already set, so each instance gets its own
		// file prefix: id 7 gives "attach7". The same prefix is passed to resetCache below.
		String attachFilePrefix = "attach" + Long.toString(mComparatorId); //$NON-NLS-1$

		// If the parsed PDU is not a RetrieveConf, this cast throws ClassCastException, which is
		// not an MmsException and is not caught by the factory.
		RetrieveConf retConf = (RetrieveConf) new PduParser(pdu, context)
				.parse();
		if (retConf == null) {
			throw new MmsException("Unable to parse the pdu.");
		}

		SlideshowModel slideshow;
		try {
			PduBody pduBody = retConf.getBody();
			if (pduBody == null) {
				throw new MmsException("pb is null!!");
			}

			slideshow = SlideshowModel.createFromPduBodyForP2pMsg(context,
					pduBody, attachFilePrefix);
		} catch (MmsException e) {
			throw e;
		}
		if (slideshow == null) {
			throw new MmsException("slideshow is null!!");
		}

		String subject;
		// A missing subject header surfaces as an exception on getString and is treated as no
		// subject.
		try {
			subject = retConf.getSubject().getString();
		} catch (Exception e) {
			e.printStackTrace();
			subject = null;
		}
		mSubject = subject;

		// Computed from the whole slideshow, while bitmap and text below come only from the first
		// slide.
		mAttachmentType = getAttachmentType(slideshow);
		SlideModel firstSlide = slideshow.get(0);
		Bitmap attachmentBitmap;
		try {
			// A first slide without an image throws inside this expression and leaves the bitmap
			// null.
			attachmentBitmap = (firstSlide != null) ? (firstSlide.getImage()
					.getBitmap()) : null;
		} catch (Exception e) {
			e.printStackTrace();
			attachmentBitmap = null;
		} finally {
			// Runs whether or not the bitmap was read, clearing the cached attachment files under
			// this instance's prefix.
			AttachedFileProvider.resetCache(context, attachFilePrefix);
		}
		mAttachmentBitmap = attachmentBitmap;

		String message;
		try {
			message = (firstSlide != null) ? (firstSlide.getText().getText())
					: null;
		} catch (Exception e) {
			e.printStackTrace();
			message = null;
		}
		mMessage = message;

		// Title and ticker are computed once here, so the getters below only return fields.
		String senderInfo = buildTickerSenderInfo(context, sender);

		mTitle = senderInfo;
		mTicker = buildTickerMessage(context, senderInfo, mSubject, mMessage,
				mAttachmentType);
	}

	// Attachment types: 1 image, 2 video, 3 audio, 4 slideshow, 5 vCard, 6 vCalendar
	private static int getAttachmentType(SlideshowModel slideshow) {
		// More than one slide gives 4. A single slide is checked in the order image, video, audio,
		// so a slide with both image and audio gives 1. Only when this yields 0 does the first
		// vObject decide: vCard gives 5 and vCalendar gives 6, with the MIME type matched ignoring
		// case.
		int result;
		final int slideSize = slideshow.size();
		if (slideSize == 0) {
			result = 0;
		} else if (slideSize > 1) {
			result = 4;
		} else {
			SlideModel firstSlide = slideshow.get(0);
			if (firstSlide == null) {
				result = 0;
			} else if (firstSlide.hasImage()) {
				result = 1;
			} else if (firstSlide.hasVideo()) {
				result = 2;
			} else if (firstSlide.hasAudio()) {
				result = 3;
			} else {
				result = 0;
			}
		}
		if (result == 0 && slideshow.getVobjectSize() > 0) {
			VobjectItem vobject = slideshow.getVobjectItem(0);
			if (vobject != null) {
				String type = vobject.getType();
				if ("text/x-vcard".equalsIgnoreCase(type)) {
					result = 5;
				} else if ("text/x-vcalendar".equalsIgnoreCase(type)) {
					result = 6;
				}
			}

		}

		return result;
	}

	@Override
	public String getMessageTextBody(Context context) {
		return mMessage;
	}

	@Override
	public String getSubject() {
		return mSubject;
	}

	@Override
		public Bitmap getAttachmentBitmap() {
		return mAttachmentBitmap;
	}

	@Override
	public int getAttachmentType() {
		return mAttachmentType;
	}

	@Override
	public CharSequence getTicker() {
		return mTicker;
	}

	@Override
		public CharSequence getTitle() {
		return mTitle;
	}
}
