/*
 * Holds one incoming message's display data for a popup, built either from a raw PDU or from
 * already-known text fields. The PDU constructor parses the bytes into a slideshow and takes the
 * subject and the first slide's text from it, while the other constructor takes body and subject
 * directly. Both constructors reset every field to a default before assigning the arguments, and
 * both flag an address that looks like an email address. String getters turn null into an empty
 * string, and equality compares id, address, date and body.
 */
package com.lge.p2p.msg.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.lge.p2p.msg.mms.MmsException;
import com.lge.p2p.msg.mms.pdu.PduBody;
import com.lge.p2p.msg.mms.pdu.PduParser;
import com.lge.p2p.msg.mms.pdu.RetrieveConf;
import com.lge.p2p.msg.model.SlideModel;
import com.lge.p2p.msg.model.SlideshowModel;

public class MsgPopupContent {

	private String mTransportType;
	private String mId;
	private String mSubject;
	private String mCountryIso;
	private Uri mContactUri;
	private Bitmap mContactPhoto;
	public SlideshowModel mSlideshow;
	private String mEditingText;
	private String mAddress;
	private String mContactName;
	private String mBody;
	private long mDate;
	private String mPopupText;
	private boolean mIsEmailAddress;


	/**
	 * Passed to the slideshow factory as the prefix for the attached files it creates.
	 */
	public static final String P2PMSG_FLOATING_ATTACHED_FILE_PREFIX = "floating";

	/**
	 * Throws MmsException when the PDU does not parse or has no body. If the subject or the first
	 * slide's text cannot be read, that field is left null instead, and getSubject or getBody then
	 * reports an empty string.
	 */
	public MsgPopupContent(Context context, String transportType, String id, String address, String contactName, byte[] pdu, long date, String countryIso) throws MmsException {
		mTransportType = "";
		mId = "";
		mSubject = "";
		mCountryIso = "";
		mEditingText = "";
		mAddress = "";
		mContactName = "";
		mBody = "";
		mDate = 0;
		mPopupText = "";
		mIsEmailAddress = false;
		mSlideshow = null;
		mTransportType = transportType;
		this.mId = id;
		this.mAddress = address;
		this.mContactName = contactName;
		this.mDate = date;
		this.mCountryIso = countryIso;
		// The null check keeps the email test from running on a missing address, so
		// mIsEmailAddress stays false in that case.
		if (this.mAddress != null) {
			if(Telephony.Mms.isEmailAddress(this.mAddress)) { 
				this.mIsEmailAddress = true; 
			}
		}

		PduParser parser = new PduParser(pdu, context);
		// The cast requires the parsed PDU to be a RetrieveConf; any other PDU type raises
		// ClassCastException here.
		RetrieveConf retrieveConf = (RetrieveConf)parser.parse();
		if (retrieveConf == null) {
			throw new MmsException("Unable to parse the pdu.");
		}

		try {
			PduBody pb = retrieveConf.getBody();
			if (pb == null) {
				throw new MmsException("pb is null!!");
			} else {
				mSlideshow = SlideshowModel.createFromPduBodyForP2pMsg(context, pb, P2PMSG_FLOATING_ATTACHED_FILE_PREFIX);
			}
		} catch (MmsException e) {
			throw e;
		}

		// Any exception while reading the subject is caught, so construction still succeeds with a
		// null subject.
		try {
			mSubject = retrieveConf.getSubject().getString();
		} catch (Exception e) {
			mSubject = null;
			e.printStackTrace();
		}

		// Only the first slide's text becomes the body; later slides are not read here.
		SlideModel firstSlide = mSlideshow.get(0);
		try {
			mBody = firstSlide != null ? firstSlide.getText().getText() : null;
		} catch (Exception e) {
			mBody = null;
			e.printStackTrace();
		}
	}

	/**
	 * Builds the content without parsing anything: body and subject are taken as given, and the
	 * slideshow stays null.
	 */
	public MsgPopupContent(String transportType, String id, String address,String contactName, String body, long date,
			String subject, String countryIso) {
		mTransportType = "";
		mId = "";
		mSubject = "";
		mCountryIso = "";
		mEditingText = "";
		mAddress = "";
		mContactName = "";
		mBody = "";
		mDate = 0;
		mPopupText = "";
		mIsEmailAddress = false;
		mSlideshow = null;

		mTransportType = transportType;
		this.mId = id;
		this.mAddress = address;
		this.mContactName = contactName;
		this.mBody = body;
		this.mDate = date;
		this.mSubject = subject;
		this.mCountryIso = countryIso;

		if (this.mAddress != null) {
			if(Telephony.Mms.isEmailAddress(this.mAddress)) { 
				this.mIsEmailAddress = true; 
			}
		}
	}
	
	public void setIsUnRead(boolean value) {
		return;
	}

	public boolean getIsUnRead() {
		return false;
	}
	
	public String getCountryIso() { 
		return mCountryIso; 
	}

	/**
	 * This getter and the similar ones below return an empty string rather than null, so callers
	 * can use the result without a null check.
	 */
	public String getTransportType() { 
		if(mTransportType == null) {
			return ""; 
		} else {
			return mTransportType; 
		}
	}

	public String getId() {
		if(mId == null) {
			return ""; 
		} else {
			return mId; 
		}
	}

	public String getNumber() {
		if(mAddress == null) {
			return ""; 
		} else {
			return mAddress;
		}
	}

	public String getBody() {
		if(mBody == null) {
			return ""; 
		} else {
			return mBody;
		}
	}

	public long getDate() { 
		return mDate; 
	}

	public String getSubject() {
		if(mSubject == null) {
			return ""; 
		} else {
			return mSubject; 
		}
	}

	public Uri getContactUri() { 
		return mContactUri; 
	}
    
	/**
	 * Falls back to the raw address when no name is set; for example, a null or "" name yields the
	 * number.
	 */
	public String getContactName() {
		return TextUtils.isEmpty(mContactName) ? mAddress : mContactName;
	}

	public Bitmap getContactPhoto() {
		return mContactPhoto;
	}

	public String getEditingText() {
		if(mEditingText == null) {
			return "";
		} else {
			return mEditingText;
		}
	}
    
	public void setEditingText(String text) {
		mEditingText = text;
	}

	public void setPopupText(String text) {
		mPopupText = text;
	}

	public String getPopupText() {
		if(mPopupText == null) {
			return "";
		} else {
			return mPopupText;
		}
	}

	public boolean isEmailAddress() {
		return this.mIsEmailAddress;
	}

	/**
	 * Two contents match when id, address, date and body all match under TextUtils.equals, which
	 * treats two nulls as equal. Subject, name and slideshow are ignored.
	 */
	@Override
	public boolean equals(Object object) {
		if(!(object instanceof MsgPopupContent)) {
			return false;
		}

		MsgPopupContent content = (MsgPopupContent)object;
		if(TextUtils.equals(this.mId, content.mId) &&
				TextUtils.equals(this.mAddress, content.mAddress) &&
				this.mDate == content.mDate &&
				TextUtils.equals(this.mBody, content.mBody)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses only the date, so equal objects, which must share a date, also share a hash. The cast
	 * keeps only the low 32 bits of the long.
	 */
	@Override
	public int hashCode() {
		return (int)mDate;
	}
}
