package com.lge.p2p.msg.mms.pdu;

import android.net.Uri;

/**
 * One part of a message body, kept in the platform MMS library's part.
 */
public class PduPart {
    final com.google.android.mms.pdu.PduPart mPart;

    /**
     * A new, empty platform part.
     */
    public PduPart() {
        this(new com.google.android.mms.pdu.PduPart());
    }

    PduPart(com.google.android.mms.pdu.PduPart part) {
        mPart = part;
    }

    /**
     * Text fields such as the content type are raw bytes, for example
     * PduPersister.getBytes("image/jpeg").
     */
    public byte[] getContentType() {
        return mPart.getContentType();
    }

    public void setContentType(byte[] value) {
        mPart.setContentType(value);
    }

    public byte[] getContentLocation() {
        return mPart.getContentLocation();
    }

    public void setContentLocation(byte[] value) {
        mPart.setContentLocation(value);
    }

    public byte[] getContentId() {
        return mPart.getContentId();
    }

    /**
     * The MIBEnum number, as CharacterSets maps it.
     */
    public int getCharset() {
        return mPart.getCharset();
    }

    public void setContentId(byte[] value) {
        mPart.setContentId(value);
    }

    public byte[] getName() {
        return mPart.getName();
    }

    public void setName(byte[] value) {
        mPart.setName(value);
    }

    public byte[] getFilename() {
        return mPart.getFilename();
    }

    public void setFilename(byte[] value) {
        mPart.setFilename(value);
    }

    public byte[] getData() {
        return mPart.getData();
    }

    public void setData(byte[] value) {
        mPart.setData(value);
    }

    /**
     * The part's data can be given either as bytes or as a Uri.
     */
    public Uri getDataUri() {
        return mPart.getDataUri();
    }

    public void setDataUri(Uri uri) {
        mPart.setDataUri(uri);
    }

    public void setCharset(int charset) {
        mPart.setCharset(charset);
    }
}
