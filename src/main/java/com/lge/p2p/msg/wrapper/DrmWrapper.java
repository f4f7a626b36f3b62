/*
 * Wraps a DRM content session around one protected file. The file is found from a given path or,
 * when none is given, from the "fn" or "_data" column of a content URI's row. Each constructor
 * opens the session and selects its content once. Later calls check the right with judgeRight,
 * where 0 means granted, before reading decrypted bytes, opening a stream or consuming the right.
 * consumeRight starts a Timer whose ScheduledJob keeps reporting used time to the session until it
 * gives no more seconds, and consumeComplete stops it. Methods that use the session return null or
 * false, or do nothing, when it is null.
 */
package com.lge.p2p.msg.wrapper;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.lgdrm.DrmContent;
import com.lge.lgdrm.DrmContentSession;
import com.lge.lgdrm.DrmManager;
import com.lge.lgdrm.DrmStream;
import com.lge.p2p.msg.DrmException;
import com.lge.p2p.msg.mms.util.SqliteWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class DrmWrapper {
    /**
     * While false, getDRMMimeType asks the library for content info; if true it returns null.
     */
    public static final boolean LGDRM = false;
    //
    // LGE DRM Definition
    //

    // Extra data from DRM Intent
    public static final String EXTRA_CONTENT_ACTION = "com.lge.lgdrm.extra.ACTION";
    /**
     * Same value isAllowedToForward passes to isActionSupported.
     */
    public static final int CONTENT_ACT_FORWARD = 1;
    private DrmContentSession mContentSession;
    private final DrmContent mDrmContent;
    private final Uri mDataUri;
    private final byte[] mData;
    private final String mPath;
    private final Context mContext;
    /**
     * mTimer and mStartTime are shared with ScheduledJob, which reschedules on the same timer and
     * advances the start time.
     */
    private Timer mTimer;
    private long mStartTime;

    /**
     * Passes a null context, and the next constructor a null path. With no context the path lookup
     * gives null, no session opens and the full constructor throws DrmException.
     */
    public DrmWrapper(final String mimetype, final Uri data, final byte[] datarray) throws DrmException, IOException {
        this(mimetype, data, datarray, null);
    }

    public DrmWrapper(final String mimetype, final Uri data, final byte[] datarray, final Context context)
            throws DrmException, IOException {
        this(mimetype, data, datarray, context, null);
    }

    /**
     * Requires non-null mimetype and datarray, though mimetype is only checked, not stored. A
     * given path wins over one looked up from the URI. A DrmException is thrown when no session
     * opens or it selects no content, so a built object always has both.
     */
    public DrmWrapper(final String mimetype, final Uri data, final byte[] datarray, final Context context,
            final String path) throws DrmException, IOException {
        if (mimetype == null || datarray == null) {
            throw new IllegalArgumentException("Content-Type or data may not be null.");
        }

        this.mContext = context;
        this.mDataUri = data;
        this.mData = datarray;
        this.mPath = (path == null ? this.getPathFromUri() : path);

        this.mContentSession = this.createContentSession();

        if (this.mContentSession == null) {
            throw new DrmException("createContentSession() : Fail");
        }

        this.mDrmContent = this.mContentSession.getSelectedContent(true);

        if (this.mDrmContent == null) {
            throw new DrmException("getSelectedContent(true) : Fail");
        }
    }

    /**
     * Never throws for a missing session: mContentSession and mDrmContent may both be null here,
     * which the other methods allow for.
     */
    public DrmWrapper(final String path, final Context context) {
        this.mPath = path;
        this.mContext = context;

        this.mDataUri = null;
        this.mData = null;

        this.mContentSession = this.createContentSession();

        if (this.mContentSession != null) {
            this.mDrmContent = this.mContentSession.getSelectedContent(true);
        } else {
            this.mDrmContent = null;
        }
    }

    // Maps the DRM content type to the permission checked by judgeRight()
    private int getPermission(final DrmContent drmContent) {

        // Content types outside the listed cases keep permission 0.
        int permission = 0;

        if (null != drmContent) {
            switch (drmContent.getContentType()) {
            case 1:
            case 5:
            case 6:
                permission = 2;
                break;
            case 2:
            case 3:
                permission = 1;
                break;
            case 4:
                permission = 4;
                break;
            }
        }

        return permission;
    }

    /**
     * Reads the whole decrypted content with one read call sized by available(). Returns null if
     * the right is not granted, the stream is empty, the read returns fewer bytes or an IO or
     * security error occurs.
     */
    public byte[] getDecryptedData() {
        if (this.mContentSession != null) {
            try {
                if (this.judgeRight() == 0) {
                    final DrmStream inDrm = this.mContentSession.openDrmStream();

                    if (inDrm != null) {
                        final int rawContentLen = inDrm.available();

                        if (rawContentLen == 0) {
                            inDrm.close();
                            return null;
                        }

                        final byte[] data = new byte[rawContentLen];

                        // If available() reports 4096 but read returns 1024, null is returned
                        // rather than partial data.
                        if (rawContentLen != inDrm.read(data)) {
                            inDrm.close();
                            return null;
                        }

                        inDrm.close();

                        return data;
                    }
                }
            } catch (final SecurityException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reports success without touching the session; the session-backed variant is consumeRight.
     */
    public boolean consumeRights() {
        return true;
    }

    public boolean isAllowedToForward() {
        return (this.mContentSession != null ? this.mContentSession.isActionSupported(1)
                : false);
    }

    public Uri getOriginalUri() {
        return this.mDataUri;
    }

    public byte[] getOriginalData() {
        return this.mData;
    }

    /**
     * Returns null when there is no path or the library throws. Exceptions are printed, not
     * rethrown, so callers see only the null.
     */
    private DrmContentSession createContentSession() {
        try {
            if (this.mPath != null) {
                return DrmManager.createContentSession(mPath, mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * bIsJudged true skips the right check for callers that have already checked it.
     */
    public InputStream openDrmStream(final boolean bIsJudged) {
        InputStream in = null;

        if (this.mContentSession != null) {
            if (bIsJudged || this.judgeRight() == 0) {
                in = this.mContentSession.openDrmStream();
            }
        }

        return in;
    }

    /**
     * Returns the session's verdict for the permission mapped from the selected content, or 1 when
     * no session exists; every caller here treats only 0 as granted.
     */
    private int judgeRight() {
        if (this.mContentSession != null) {
            final int judgeRight = this.mContentSession.judgeRight(this.getPermission(this.mDrmContent), false);
            return judgeRight;
        }
        return 1;
    }

    /**
     * Returns null without querying if the context or URI is missing. Otherwise exactly one row is
     * required: a null cursor, no row or several rows throw IllegalArgumentException. "fn" is
     * preferred, with "_data" used when it is empty.
     */
    private String getPathFromUri() {
        String filePath = null;

        if (this.mContext != null && this.mDataUri != null) {
            final Cursor c = SqliteWrapper.query(this.mContext, this.mContext.getContentResolver(), this.mDataUri, null,
                    null, null, null);
            if (c == null) {
                throw new IllegalArgumentException("Query on " + this.mDataUri + " returns null result.");
            }
            try {
                if ((c.getCount() != 1) || !c.moveToFirst()) {
                    throw new IllegalArgumentException("Query on " + this.mDataUri + " returns 0 or multiple rows.");
                }
                filePath = c.getString(c.getColumnIndexOrThrow("fn"));
                if (TextUtils.isEmpty(filePath)) {
                    filePath = c.getString(c.getColumnIndexOrThrow("_data"));
                }
            } finally {
                c.close();
            }
        }
        return filePath;
    }

    /**
     * Returns the library's content info string for the file as its MIME type.
     */
    public static String getDRMMimeType(final String pathName) throws Exception {
        String mimetype = null;
        if (!LGDRM) {
            final String info = DrmContent.getContentInfo(pathName, 1);
            mimetype = info;
        }
        return mimetype;
    }

    /**
     * For non-forward use, decryption info is set to false only after judgeRight(1) returns 0. For
     * forwarding it is set to true with no check.
     */
    public void setDescriptionInfo(final boolean bIsForward) {

        if (this.mContentSession != null) {
            if (!bIsForward) {
                final int nRet = this.mContentSession.judgeRight(1, false);

                if (nRet == 0) {
                    this.mContentSession.setDecryptionInfo(false);
                }
            } else {
                this.mContentSession.setDecryptionInfo(bIsForward);
            }
        }
    }

    public DrmContentSession getContentSession() {
        return this.mContentSession;
    }

    public String getPath() {
        return this.mPath;
    }

    /**
     * Consumes from the session's current DRM time. A result of 0 is success. A positive result is
     * seconds left, so the start time is kept and a ScheduledJob is due then; 30 gives 30000 ms.
     * Negative results return false.
     */
    public boolean consumeRight() {
        boolean isSuccess = false;

        if (this.mContentSession != null) {
            try {
                if (this.judgeRight() == 0) {
                    final long startTime = this.mContentSession.getDrmTime();

                    final int retVal = this.mContentSession.consumeRight(startTime, 0L);

                    if (retVal == 0) {
                        isSuccess = true;
                    } else if (retVal > 0) {
                        this.mStartTime = startTime;
                        this.mTimer = new Timer();
                        this.mTimer.schedule(this.new ScheduledJob(), retVal * 1000);
                        isSuccess = true;
                    }
                }
            } catch (final SecurityException e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    public boolean isValidRight() {
        return (this.judgeRight() == 0);
    }

    /**
     * Always returns null.
     */
    public Bitmap getDrmIcon() {
        return null;
    }

    /**
     * Ends the session but keeps the field, so later calls still see a non-null session.
     */
    public void destroySession() {
        if (this.mContentSession != null) {
            this.mContentSession.destroySession();
        }
    }

    public boolean isForwardLockContent() {
        // True when the library reports type 49 for this path.
        return (DrmManager.isDRM(this.getPath()) == 49);
    }

    public static boolean isForwardLockIconVisible() {
        return DrmContent.isForwardlockIconVisible();
    }

    /**
     * If the right is invalid, shows a dialog about re-obtaining it.
     *
     * @param context Context for LGDRM.
     */
    public void obtainNewRight(final Context context) {
        if (this.mContentSession == null) {
            return;
        }

        final String strPathName = this.getPath();

        final int nType = DrmManager.isDRM(strPathName);

        // Only DRM file types up to 0x5000 (DRM_ODF, DRM_OMA)
        if (nType > 81 && nType <= 20480) {  // check drm content type

            try {
                final int result = this.judgeRight();

                // Only a verdict of 1 leads to the dialog. The Runnable asks the session for a new
                // right for permission 1, naming a result activity of the messaging app.
                if (result == 1) {
                    getPermissionYN(context, new Runnable() {

                        @Override
                        public void run() {
                            final ComponentName cn = new ComponentName("com.android.mms",
                                    "com.android.mms.drm.DrmProcessResultActivity");
                            final int nRet = DrmWrapper.this.mContentSession.obtainNewRight(1,
                                    cn);
                            if (nRet == 0) {
                                // Get the new consumeItem from right object
                                // success. So re-show message.
                            } else {
                                // Get the new consumeItem from right object
                                // failed. So don't do anything.
                            }
                        }
                    });
                }
            } catch (final SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels and drops the timer only when both a timer and a session exist.
     */
    public void consumeComplete() {
        if (this.mTimer == null) {
            return;
        }

        if (this.mContentSession != null) {
            this.mTimer.cancel();
            this.mTimer = null;
        }
    }

    /**
     * Asks the library for the media MIME type of the raw bytes in mData. Any library exception
     * becomes a DrmException carrying the same message.
     */
    public String getContentType() throws DrmException, NullPointerException {
        String mimetype = null;
        try {
            mimetype = DrmManager.getObjectMediaMimeType(this.mData);
        } catch (final Exception e) {
            throw new DrmException(e.getMessage());
        }

        return mimetype;
    }

    /**
     * Each run reports the time used since mStartTime. A positive reply is seconds until the next
     * report, so the start time moves forward and another job is scheduled; zero or less cancels
     * the timer. With start 100, now 130 and reply 30, 30 is reported and the next run is due in
     * 30 s from start 130.
     */
    class ScheduledJob extends TimerTask {

        @Override
        public void run() {
            if (DrmWrapper.this.mContentSession != null) {
                final long currentTime = DrmWrapper.this.mContentSession.getDrmTime();

                final long usedTime = currentTime - DrmWrapper.this.mStartTime;

                final int retVal = DrmWrapper.this.mContentSession.consumeRight(0L, usedTime);

                if (retVal > 0) {
                    DrmWrapper.this.mStartTime = currentTime;

                    DrmWrapper.this.mTimer.schedule(DrmWrapper.this.new ScheduledJob(), retVal * 1000);
                } else {
                    DrmWrapper.this.mTimer.cancel();
                }
            }
        }
    }

    /**
     *
     * @param context Context.
     * @param runnable Runnable object.
     */
    private static void getPermissionYN(final Context context, final Runnable runnable) {
        final DialogInterface.OnCancelListener cancelEvent = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                // Do nothing
            }
        };

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

        builder.setCancelable(true);
        builder.setOnCancelListener(cancelEvent);
        builder.show();
    }

    /**
     * Returns 2 if agent 2 is supported, otherwise 1, whether or not agent 1 is supported, because
     * the second check overrides the first.
     */
    public static int isAgentVersion() {
        int result = 1;

        final boolean isDrmV1 = DrmManager.isSupportedAgent(1);
        final boolean isDrmV2 = DrmManager.isSupportedAgent(2);

        // Check OMA DRM 1.0
        if (isDrmV1) {
            result = 1;
        }

        // Check OMA DRM 2.0
        if (isDrmV2) {
            result = 2;
        }

        return result;
    }
}
