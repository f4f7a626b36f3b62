/*
 * Describes one vCard, vCalendar or other attachment by its display name, source file name, MIME
 * type, byte size and URI, and passes it between components as a Parcelable. The Uri constructor
 * chooses how to fill these fields. A non-content URI is treated as a file path and typed from its
 * extension. A content vCalendar URI is queried for its stored file path. Other content URIs are
 * queried for display name and size, or for the MMS "ct" column. Each path ends in initMediaSize,
 * which needs mContext and mUri set before it runs.
 */
package com.lge.p2p.msg.vobject;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lge.p2p.msg.mms.MmsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class VobjectItem implements Parcelable {

    public static final String TAG = "Mms:Vobject";
    private static final boolean DEBUG = false;

    public boolean mAnimated = true;

    private String mContentName;
    private String mSrc;
    private String mContentType;
    private int mSize;
    private Uri mUri;
    private Context mContext;
    private Uri mFileUri;

    /**
     * Upper bound on the length of a display name kept as mSrc; longer names are cut in
     * initVobjectFromUri while keeping their extension.
     */
    private static final int MAX_VOBJECT_PART_CL_LEN = 200;

    /**
     * Stores the fields as given and measures the size only when both contentName and src are
     * non-null. The Uri constructor passes nulls, so it skips the measuring here and measures
     * after it has resolved the type.
     */
    public VobjectItem(Context context, String contentName, String src, String contentType, int size, Uri path)
            throws MmsException {
        mContext = context;
        mContentName = contentName;
        mSrc = src;
        mContentType = contentType;
        mSize = size;
        mUri = path;

        if (contentName == null || src == null) return;

        initMediaSize();
    }

    /**
     * Rebuilds an item in the order writeToParcel writes it: size, src, name, type, URI string.
     * mContext and mFileUri stay null in the copy.
     */
    public VobjectItem (Parcel in) {
        mSize = in.readInt();
        mSrc = in.readString();
        mContentName = in.readString();
        mContentType = in.readString();
        mUri = Uri.parse(in.readString());
    }

    /**
     * The scheme is tested before contentType, so uri must have a scheme. contentType may be null
     * only for non-content URIs.
     */
    public VobjectItem(Context context, Uri uri, String contentType) throws MmsException {
        this(context, null, null, contentType, 0, uri);

        if (!uri.getScheme().equals("content")) {
            initVobjectFromFile(uri);
        } else if (contentType.equalsIgnoreCase("text/x-vCalendar")) {
            initVCalendarFromUri(uri);
            // mFileUri stays null when the row came from an MMS provider, and then the content URI
            // is kept as mUri.
            if (mFileUri != null) {
                mUri = mFileUri;
            }
        } else {
            initVobjectFromUri(uri);
        }
        initMediaSize();
    }

    /**
     * Points an existing item at a vCalendar content URI and fills it from that row. Unlike the
     * constructor, it neither measures the size nor swaps mUri for the file URI.
     */
    public void vCalendarItem(Context context, Uri uri) throws MmsException {
        mContext = context;
        mUri = uri;
        initVCalendarFromUri(uri);
    }
    public String getName() {
        return mContentName;
    }

    public void setName(String vobjectName) {
        mContentName = vobjectName;
    }

    public String getSrc() {
        return mSrc;
    }

    public void setSrc(String vobjectSrc) {
        mSrc = vobjectSrc;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public int getSize() {
        return mSize;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getType() {
        return mContentType;
    }

    public void setVobjectType(String contentType) {
        mContentType = contentType;
    }

    /**
     * Derives type and name from the URI path alone, without opening the file.
     */
    private void initVobjectFromFile(Uri uri) throws MmsException {
        if (uri == null) {
            throw new MmsException("Bad URI");
        }

        String mPath = uri.getPath();
        String extension = MimeTypeMap.getFileExtensionFromUrl(mPath);
        if (TextUtils.isEmpty(extension)) {
            // getMimeTypeFromExtension() doesn't handle spaces in filenames nor can it handle
            // urlEncoded strings. Let's try one last time at finding the extension.
            int dotPos = mPath.lastIndexOf('.');
            // For "/sdcard/My Card.vcf" this fallback takes the text after the last dot, "vcf". A
            // path with no dot leaves the extension as it was for the type lookup below.
            if (dotPos >= 0) {
                extension = mPath.substring(dotPos + 1);
            }
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        mContentType = mimeTypeMap.getMimeTypeFromExtension(extension);
        if (TextUtils.isEmpty(mContentType)) {
            // We could not determine the filetype from the extension
            throw new MmsException("Bad ContentType: " + uri);
        }
        // Normalises the case of the two vObject types so callers see exactly "text/x-vCard" or
        // "text/x-vCalendar".
        if (mContentType.equalsIgnoreCase("text/x-vcard")) {
            mContentType = "text/x-vCard";
        } else if (mContentType.equalsIgnoreCase("text/x-vcalendar")) {
            mContentType = "text/x-vCalendar";
        }

        // The name is the last path segment, so "/sdcard/a.vcs" gives "a.vcs". Backslashes left in
        // it become underscores; no forward slash can remain after the cut.
        mSrc = mPath.substring(mPath.lastIndexOf('/') + 1);
        mSrc = mSrc.replaceAll("/|\\\\", "_");

    }

    /**
     * MMS-provider URIs are queried for the "ct" column only, other URIs for display name and
     * size, and only the first row is read. Columns are read by position 0 and 1, so the
     * projection order matters.
     */
    private void initVobjectFromUri(Uri uri) throws MmsException {
        String[] attachment_meta_columns = {
                "_display_name",
                "_size" };

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor c = contentResolver.query(uri,
                isMmsUri(uri) ? new String[] { "ct" } : attachment_meta_columns, null, null, null);

        if (c == null) {
            throw new MmsException("Bad URI: " + uri);
        }
        try {
            if (c.moveToFirst()) {
                boolean isFromMms = isMmsUri(uri);

                if (isFromMms) {
                    mContentType = c.getString(c.getColumnIndexOrThrow("ct"));
                } else {
                    // For non-MMS URIs the type comes from the resolver, not from the cursor.
                    mContentType = contentResolver.getType(uri);
                    mSrc = c.getString(0);
                    if (mSrc != null) {
                        // A 210-character name ending ".vcf" gives temp ".vcf" (attaLen 4), keeps
                        // 200 - 5 = 195 base characters and yields 199 characters. Without a dot
                        // attaLen stays -1 and the first 200 characters are kept.
                        if (mSrc.length() > MAX_VOBJECT_PART_CL_LEN) {
                            int cursor = mSrc.lastIndexOf(".");
                            int attaLen = -1;
                            String temp = null;
                            if (cursor != -1) {
                                temp = "." + mSrc.substring(cursor + 1, mSrc.length());
                                attaLen = temp.length();
                            }
                            mSrc = mSrc.substring(0, MAX_VOBJECT_PART_CL_LEN - (attaLen + 1))
                                    + (temp != null ? temp : "");
                        }
                    } else {
                        // A missing display name is replaced by the current time in milliseconds,
                        // so the part still has a name.
                        mSrc = "" + System.currentTimeMillis();
                    }
                    // A size of 0 here leaves initMediaSize to measure the content.
                    mSize = c.getInt(1);
                }

                // Both branches must yield a type; an empty one aborts construction.
                if (TextUtils.isEmpty(mContentType)) {
                    throw new MmsException("Type of media is unknown.");
                }
            } else {
                // Bad uri, so throw exception
                throw new MmsException("Nothing found: " + uri);
            }
        } finally {
            // Runs on every exit, including the exceptions thrown above.
            c.close();
        }
    }

    /**
     * Queries all columns and, for non-MMS rows, reads type, file_name, size and path by name, so
     * the row is expected to carry each of them.
     */
    private void initVCalendarFromUri(Uri uri) throws MmsException {
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor c = contentResolver.query(uri, null, null, null, null);

        if (c == null) {
            throw new MmsException("Bad URI: " + uri);
        }
        try {
            if (c.moveToFirst()) {
                boolean isFromMms = isMmsUri(uri);

                if (isFromMms) {
                    mContentType = c.getString(c.getColumnIndexOrThrow("ct"));
                } else {

                    mContentType = c.getString(c.getColumnIndex("type"));
                    mSrc = c.getString(c.getColumnIndex("file_name"));
                    // The size is read as a long and narrowed to int.
                    mSize = (int) c.getLong(c.getColumnIndex("size"));
                    mFileUri = Uri.parse(c.getString(c.getColumnIndex("path")));
                }

                if (TextUtils.isEmpty(mContentType)) {
                    throw new MmsException("Type of media is unknown.");
                }
            } else {
                // Bad uri, so throw exception
                throw new MmsException("Nothing found: " + uri);
            }
        } finally {
            c.close();
        }
    }

    /**
     * vCard and vCalendar items first take the file length at mUri's path and then, if the
     * resolver opens a descriptor, its length instead. Failures there only print a trace. Any item
     * still at size 0 or below is then measured from an input stream.
     */
    private void initMediaSize() throws MmsException {
        ContentResolver contentResolver = mContext.getContentResolver();
        InputStream input = null;
        try {
            if (mContentType != null &&
                    (mContentType.equalsIgnoreCase("text/x-vcard") ||
                    mContentType.equalsIgnoreCase("text/x-vcalendar"))) {
                try {
                    File file = new File(mUri.getPath());
                    // File.length() gives 0 when the path names no file, which leaves the stream
                    // fallback below to run.
                    mSize = (int) file.length();
                    // The descriptor is opened once and closed after its length is read.
                    AssetFileDescriptor fd = contentResolver.openAssetFileDescriptor(mUri, "r");
                    if (fd != null) {
                        mSize = (int) fd.getLength();
                        fd.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

            // A FileInputStream is sized from its channel without reading. Any other stream is
            // read to its end one byte per call, adding each byte to mSize.
            if (mSize <= 0) {
                input = contentResolver.openInputStream(mUri);
                if (input instanceof FileInputStream) {
                    FileInputStream fin = (FileInputStream) input;
                    if (fin.getChannel() != null) {
                        mSize = (int) fin.getChannel().size();
                    }
                } else if (input != null) {
                    // Count the bytes by reading the whole stream
                    while(-1 != input.read()) {
                        ++mSize;
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException caught while opening or reading stream", e);
            // Only a missing target aborts with MmsException. Other read errors are logged and
            // leave mSize as counted so far.
            if (e instanceof FileNotFoundException) {
                throw new MmsException(e.getMessage());
            }
        } finally {
            try {
                if (null != input) {
                    input.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException caught while closing stream", e);
            }
        }
    }

    /**
     * True when the URI authority begins with "mms"; the URI must have an authority.
     */
    public static boolean isMmsUri(Uri uri) {
        return uri.getAuthority().startsWith("mms");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. mContext, mFileUri and
     * mAnimated are not written, and mUri must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSize);
        dest.writeString(this.mSrc);
        dest.writeString(this.mContentName);
        dest.writeString(this.mContentType);
        dest.writeString(this.mUri.toString());
    }

    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
        @Override
        public VobjectItem createFromParcel(Parcel in) {
            return new VobjectItem(in);
        }

        @Override
        public VobjectItem[] newArray(int size) {
            return new VobjectItem[size];
        }
    };
}
