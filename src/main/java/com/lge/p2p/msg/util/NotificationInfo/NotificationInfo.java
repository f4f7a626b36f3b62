/*
 * Holds what a new-message notification shows (type, time, message id, sender, an optional raw PDU
 * and the country used to format numbers) and turns it into the text of several notification
 * layouts. The two static factories build either a subclass that parses a raw PDU or one given
 * already-extracted fields. Subclasses supply subject, body, attachment code, bitmap, ticker and
 * title, and the shared format methods combine these with the sender's name or number. Subclass
 * constructors call buildTickerSenderInfo and buildTickerMessage, which read mCountryIso, so those
 * calls must come after super(). A static counter gives each instance a sequence id that
 * COMPARATOR uses to break ties.
 */
package com.lge.p2p.msg.util.NotificationInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.lge.p2p.msg.R;
import com.lge.p2p.msg.config.P2PConfig;
import com.lge.p2p.msg.data.Contact;
import com.lge.p2p.msg.mms.MmsException;

import java.util.Comparator;

public abstract class NotificationInfo {
	public final String mType;
	public final long mTimeMillis;
	public final long mMsgId;

	/**
	 * Sequence number taken from sComparatorCounter at construction. It breaks time ties in
	 * COMPARATOR, and RawLevelNotificationInfo also uses it to name its temporary attachment
	 * files.
	 */
	protected final int mComparatorId;
	private final int mIconResourceId;
	private final byte[] mPdu;
	private final Contact mSender;

	public final String mCountryIso;

	/**
	 * Orders newest first: with times 1000 and 2000, the 2000 one sorts ahead. On equal times, the
	 * later-created instance (higher mComparatorId) sorts first, but only if message id, type or
	 * address differ. If all of these match, it returns 0, so the two count as the same
	 * notification.
	 */
	public static final Comparator<NotificationInfo> COMPARATOR = new Comparator<NotificationInfo>() {
		@Override
		public int compare(NotificationInfo object1, NotificationInfo object2) {
			int result;

			result = Long.signum(object2.mTimeMillis - object1.mTimeMillis);
			if (0 == result) {
				if ((object2.mMsgId != object1.mMsgId) || //
						!TextUtils.equals(object2.mType, object1.mType) || //
						!TextUtils.equals(object2.getAddress(),
								object1.getAddress())) {
					result = Integer.signum(object2.mComparatorId
							- object1.mComparatorId);
				}
			}
			return result;
		}
	};

	/**
	 * Shared by every instance and incremented once per construction; the value before the
	 * increment becomes that instance's mComparatorId.
	 */
	private static int sComparatorCounter = 0;

	/**
	 * Returns null instead of throwing when RawLevelNotificationInfo rejects the PDU with
	 * MmsException, so callers must check for null. Other exceptions, such as the
	 * IllegalArgumentException for an empty type, still propagate.
	 */
	public static final NotificationInfo getNewMessageNotificationInfo(
			Context context, String type, long timeMillis, Contact sender,
			byte[] pdu, long msgId, String countryIso) {
		NotificationInfo result = null;
		try {

			result = new RawLevelNotificationInfo(context, type, pdu,
					timeMillis, sender, msgId, countryIso);

		} catch (MmsException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Never returns null; the fields are stored as given, without parsing.
	 */
	public static final NotificationInfo getNewMessageNotificationInfo(
			Context context, String type, String message, String subject,
			long timeMillis, Bitmap attachmentBitmap, Contact sender,
			int attachmentType, long msgId, String countryIso) {
		return new SimplifiedNotificationInfo(context, type, message, subject,
				timeMillis, attachmentBitmap, sender, attachmentType, msgId,
				countryIso);
	}

	protected NotificationInfo(String type, long timeMillis, long msgId,
			byte[] pdu, Contact sender, String countryIso) {
		// Rejects both null and empty types, although the message only mentions null.
		if (TextUtils.isEmpty(type)) {
			throw new IllegalArgumentException("type is null");
		}

		mType = type;
		mTimeMillis = timeMillis;
		mMsgId = msgId;
		mComparatorId = (sComparatorCounter++) % Integer.MAX_VALUE;
		// The icon depends only on the build-time country code: "KR" gets the Korean icon, any
		// other value gets the global one.
		if ("KR".equals(P2PConfig.getBuildtimeCountryCode())) {

			mIconResourceId = R.drawable.p2pmsg_stat_notify_sms_kor;
		} else {
			mIconResourceId = R.drawable.p2pmsg_stat_notify_sms_global;
		}
		mPdu = pdu;
		mSender = sender;

		mCountryIso = countryIso;
	}

	// Attachment types: 1 image, 2 video, 3 audio, 4 slideshow, 5 vCard, 6 vCalendar
	private static CharSequence getAttachmentTypeString(Context context,
			int attachmentType) {
		// Codes 1, 2, 3, 5 and 6 share one generic attachment label and 4 gets the slideshow
		// label. Any other code, including 0, leaves id at 0 and returns null.
		int id = 0;
		switch (attachmentType) {

		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
			id = R.string.p2pmsg_sp_attachment_NORMAL;
			break;
		case 4:
			id = R.string.p2pmsg_attach_slideshow;
			break;
		default:
			break;

		}
		return (id > 0) ? new SpannableString(context.getString(id)) : null;
	}

	/**
	 * Stacks subject, attachment label and body on separate lines, adding a newline only between
	 * parts that are present. Subject "Hi", code 1 and body "x" give "Hi", the label, then "x" on
	 * three lines.
	 */
	public CharSequence formatBigMessage(Context context) {
		SpannableStringBuilder buf = new SpannableStringBuilder();

		String subject = getSubject();
		// A subject that contains either placeholder text (the bracketed "check MMS no subject"
		// string or the "no subject" view string) is treated as no subject.
		if (!TextUtils.isEmpty(subject) && !subject.contains("["//$NON-NLS-1$
				+ context.getResources().getString(
						R.string.p2pmsg_check_mms_no_subject) + "]"//$NON-NLS-1$
				)
				&& !subject.contains(context.getResources().getString(
						R.string.p2pmsg_no_subject_view))) {
			buf.append(subject);
		}

		int attachment = getAttachmentType();
		if (attachment > 0) {
			if (buf.length() > 0) {
				buf.append('\n');

			}
			buf.append(getAttachmentTypeString(context, attachment));
		}

		String smsBody = getMessageTextBody(context);
		if (smsBody != null) {
			if (buf.length() > 0) {
				buf.append('\n');

			}
			buf.append(smsBody);
		}
		return buf;
	}

	/**
	 * Same parts as formatBigMessage but joined by single spaces on one line, with the subject
	 * prefixed by its label.
	 */
	public CharSequence formatSmallMessage(Context context) {
		SpannableStringBuilder buf = new SpannableStringBuilder();

		String subject = getSubject();
		if (!TextUtils.isEmpty(subject) && !subject.contains("["//$NON-NLS-1$
				+ context.getResources().getString(
						R.string.p2pmsg_check_mms_no_subject) + "]"//$NON-NLS-1$
				)
				&& !subject.contains(context.getResources().getString(
						R.string.p2pmsg_no_subject_view))) {
			buf.append(context.getString(R.string.p2pmsg_subject_label) + " "
					+ subject);
		}

		int attachment = getAttachmentType();
		if (attachment > 0) {
			if (buf.length() > 0) {
				buf.append(" ");
			}
			buf.append(getAttachmentTypeString(context, attachment));
		}

		String smsBody = getMessageTextBody(context);
		if (smsBody != null) {
			if (buf.length() > 0) {
				buf.append(" ");
			}
			buf.append(smsBody);
		}
		return buf;
	}

	public CharSequence formatInboxMessage(Context context) {
		String message = getMessageTextBody(context);
		if (TextUtils.isEmpty(message)) {
			message = "";
		} else {
			// Collapses a newline followed by any whitespace into one newline, so "a\n  \nb"
			// becomes "a\nb" and blank lines disappear.
			message = message.replaceAll("\\n\\s+", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		SpannableStringBuilder buf = new SpannableStringBuilder();

		String name;
		// In the Korean feature set, a sender address of exactly "Unknown" is shown as the
		// no-number string instead of the contact name.
		if (P2PConfig.getKOREAFeatureSetMode()
				&& "Unknown".equals(this.getAddress())) { //$NON-NLS-1$
			name = context.getString(R.string.p2pmsg_nonumber);

		} else {
			name = getName();
		}

		if (!TextUtils.isEmpty(name)) {

			String senderNumber = getAddress();
			// When the name is just the number (no contact match) and is not an email address, the
			// number is shown formatted for mCountryIso, or for the default locale if that is
			// empty.
			if (TextUtils.equals(senderNumber, name)
					&& !Telephony.Mms.isEmailAddress(senderNumber)) {

				if (!TextUtils.isEmpty(mCountryIso)) {
					// formatNumber answers null for a sender that is not a number
					String formatted = PhoneNumberUtils.formatNumber(senderNumber,
							mCountryIso);
					buf.append(formatted != null ? formatted : senderNumber);
				} else {
					buf.append(PhoneNumberUtils.formatNumber(senderNumber));
				}
			} else {
				buf.append(name);
			}
		}

		String separator = " "; //$NON-NLS-1$ ;
		// Only the "mms" type adds subject and attachment label; other types show sender and body
		// only.
		if ("mms".equals(mType)) {

			String subject = getSubject();
			if (!TextUtils.isEmpty(subject)
					&& !subject.contains("["//$NON-NLS-1$
							+ context.getResources().getString(
									R.string.p2pmsg_check_mms_no_subject) + "]"//$NON-NLS-1$
							)
					&& !subject.contains(context.getResources().getString(
							R.string.p2pmsg_no_subject_view))) {
				if (buf.length() > 0) {
					buf.append(separator);
				}
				buf.append(context.getString(R.string.p2pmsg_subject_label)
						+ " " + subject);
			}

			int attachment = getAttachmentType();
			if (attachment > 0) {
				if (buf.length() > 0) {
					buf.append(separator);
				}
				buf.append(getAttachmentTypeString(context, attachment));
			}
		}

		if (message.length() > 0) {
			if (buf.length() > 0) {
				buf.append(separator);
			}

			buf.append(message);
		}

		return buf;
	}

	/**
	 * Produces only the subject and attachment label, separated by a newline; the body text is
	 * never included.
	 */
	public CharSequence formatPictureMessage(Context context) {
		SpannableStringBuilder buf = new SpannableStringBuilder();

		String separator = "\n"; //$NON-NLS-1$
		String subject = getSubject();
		if (!TextUtils.isEmpty(subject) && !subject.contains("["//$NON-NLS-1$
				+ context.getResources().getString(
						R.string.p2pmsg_check_mms_no_subject) + "]"//$NON-NLS-1$
				)
				&& !subject.contains(context.getResources().getString(
						R.string.p2pmsg_no_subject_view))) {
			if (buf.length() > 0) {
				buf.append(separator);
			}
			buf.append(context.getString(R.string.p2pmsg_subject_label) + " "
					+ subject);
		}

		int attachment = getAttachmentType();
		if (attachment > 0) {
			if (buf.length() > 0) {
				buf.append(separator);
			}
			buf.append(getAttachmentTypeString(context, attachment));
		}

		return buf;
	}

	/**
	 * Picks the title text. The literal senders "Service Message" and "Setting Message" map to the
	 * WAP push and provisioning titles. An empty number or one ending in "Unknown" becomes the
	 * anonymous string on US_ATT builds and the no-number string otherwise. Any other sender shows
	 * the contact name if it differs from the number, else the formatted number.
	 */
	protected String buildTickerSenderInfo(Context context, Contact sender) {
		String senderInfo;
		senderInfo = sender.getNumber();
		if ("Service Message".equals(senderInfo)) {
			senderInfo = context.getString(R.string.p2pmsg_wapservice_push_title);
		} else if ("Setting Message".equals(senderInfo)) {
			senderInfo = context.getString(R.string.p2pmsg_wapservice_prov_title);
		} else if (TextUtils.isEmpty(senderInfo)
				|| senderInfo.endsWith("Unknown")) {
			if (P2PConfig.checkBuildOperator(P2PConfig.BUILD_OP.US_ATT)) {
				senderInfo = context.getString(R.string.p2pmsg_anonymous_recipient);
			} else {
				senderInfo = context.getString(R.string.p2pmsg_nonumber);
			}
		} else {
			String contactName = sender.getName();
			if (TextUtils.isEmpty(contactName)
					|| TextUtils.equals(contactName, senderInfo)) {

				// Email senders are kept as is; formatting applies only to phone numbers.
				if (!Telephony.Mms.isEmailAddress(senderInfo)) {
					if (mCountryIso != null && !TextUtils.isEmpty(mCountryIso)) {

						senderInfo = PhoneNumberUtils.formatNumber(senderInfo,
								mCountryIso);
					} else {
						senderInfo = PhoneNumberUtils.formatNumber(senderInfo);
					}
					// formatNumber answers null for a sender that is not a number
					if (senderInfo == null) {
						senderInfo = sender.getNumber();
					}
				}
			} else {
				senderInfo = contactName;
			}
		}
		// Carriage returns and line feeds become spaces so the title stays on one line; a null
		// result becomes "".
		return (senderInfo != null) ? (senderInfo.replace('\n', ' ')//
				.replace('\r', ' ')) : ""; //$NON-NLS-1$
	}

	/**
	 * Builds "sender: " followed by labeled subject, attachment label and body, each followed by a
	 * space and flattened to one line. Only the "sender: " prefix is bold: for sender "Ann" and
	 * body "hi" the text is "Ann: hi" with bold over characters 0 to 5.
	 */
	protected CharSequence buildTickerMessage(Context context,
			String senderInfo, String subject, String body, int attachmendType) {

		StringBuilder buf = new StringBuilder(
				senderInfo == null ? "" : senderInfo); //$NON-NLS-1$
		buf.append(':').append(' ');
		// Marks the end of the "sender: " prefix, which is the range the bold span covers.
		int offset = buf.length();

		if (!TextUtils.isEmpty(subject)
				&& !subject.toString().contains(
						"["//$NON-NLS-1$
								+ //
								context.getResources().getString(
										R.string.p2pmsg_check_mms_no_subject)
								+ "]"//$NON-NLS-1$
						)
				&& !subject.toString().contains(
						context.getResources().getString(
								R.string.p2pmsg_no_subject_view))) {

			buf.append(context.getString(R.string.p2pmsg_subject_label)
					+ " " //$NON-NLS-1$
					+ subject.replace('\n', ' ')//
							.replace('\r', ' '));
			buf.append(' ');
		}

		if (attachmendType > 0) {
			buf.append(getAttachmentTypeString(context, attachmendType));
			buf.append(' ');
		}

		if (!TextUtils.isEmpty(body)) {
			buf.append(body.replace('\n', ' ')
								.replace('\r', ' '));
		}

		SpannableString spanText = new SpannableString(buf.toString());
		spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, offset,
				Spanned.SPAN_POINT_MARK);

		return spanText;
	}

	/**
	 * Takes a Context so a subclass can return a localized string in place of the stored body.
	 */
	public abstract String getMessageTextBody(Context context);

	public abstract String getSubject();

	public abstract Bitmap getAttachmentBitmap();

	public abstract int getAttachmentType();

	public abstract CharSequence getTicker();

	public abstract CharSequence getTitle();

	public int getIconRes() {
		return mIconResourceId;
	}

	/**
	 * Returns the stored array itself; it is null for SimplifiedNotificationInfo, which passes
	 * null to the constructor.
	 */
	public byte[] getPdu() {
		return mPdu;
	}

	public String getAddress() {
		return mSender.getNumber();
	}

	public String getName() {
		return mSender.getName();
	}
}
