/*
 * Builds a notification from fields already extracted by the caller, with no PDU (null goes to the
 * base class). It stores subject, body, bitmap and attachment code as given and precomputes title
 * and ticker through the base class helpers, as RawLevelNotificationInfo does.
 */
package com.lge.p2p.msg.util.NotificationInfo;

import android.content.Context;
import android.graphics.Bitmap;

import com.lge.p2p.msg.R;
import com.lge.p2p.msg.data.Contact;

public final class SimplifiedNotificationInfo extends NotificationInfo {
	public final String mMessage;
	public final String mSubject;
	public final Bitmap mAttachmentBitmap;
	public final int mAttachmentType;
	public final CharSequence mTicker;
	public final String mTitle;

	public SimplifiedNotificationInfo(Context context, String type,
			String smsBody, String subject, long timeMillis,
			Bitmap attachmentBitmap, Contact sender, int attachmentType,
			long msgId, String countryIso) {

		super(type, timeMillis, msgId, null, sender, countryIso);

		mMessage = smsBody;
		mSubject = subject;
		mAttachmentBitmap = attachmentBitmap;
		mAttachmentType = attachmentType;

		String senderInfo = buildTickerSenderInfo(context, sender);

		mTitle = senderInfo;
		mTicker = buildTickerMessage(context, senderInfo, subject, smsBody,
				attachmentType);

	}

	@Override
	public String getMessageTextBody(Context context) {
		// For the "noti_mms" type, the format methods show the localized received-MMS notice
		// instead of the stored body. The ticker built in the constructor still uses the raw
		// smsBody.
		return "noti_mms".equals(mType) ? context.getString(R.string.p2pmsg_received_mms_noti)
				: mMessage;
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
