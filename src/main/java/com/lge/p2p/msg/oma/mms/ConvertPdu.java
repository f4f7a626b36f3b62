/*
 * Builds an MMS m-retrieve-conf PDU from one row of an MMS provider cursor and can write the
 * encoded bytes to a new .pdu file under the external Download folder. makeRetrieveConf fills the
 * headers from cursor columns: transaction id, message id, sender, subject and content type. It
 * then loads the stored message body through PduPersister after a delay, copies it through
 * SlideshowModel, and encodes the result with PduComposer. makeRetrieveConf_file chains that with
 * savePushMessagePdu, which names the file with savePushMessagePduSetContentFilename and
 * getUniqueDestination. Subject decoding uses one of two variants, chosen by device manufacturer.
 */
package com.lge.p2p.msg.oma.mms;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Telephony.Mms;
import android.text.TextUtils;
import android.util.Log;

import com.lge.p2p.msg.config.P2PConfig;
import com.lge.p2p.msg.mms.InvalidHeaderValueException;
import com.lge.p2p.msg.mms.MmsException;
import com.lge.p2p.msg.mms.pdu.EncodedStringValue;
import com.lge.p2p.msg.mms.pdu.GenericPdu;
import com.lge.p2p.msg.mms.pdu.MultimediaMessagePdu;
import com.lge.p2p.msg.mms.pdu.PduBody;
import com.lge.p2p.msg.mms.pdu.PduComposer;
import com.lge.p2p.msg.mms.pdu.PduPersister;
import com.lge.p2p.msg.mms.pdu.RetrieveConf;
import com.lge.p2p.msg.model.SlideshowModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConvertPdu {

    private static final String TAG = "ConvertPdu";
    /**
     * Computed once at class load and already ends with a separator, so the Downloads path built
     * from it contains a doubled separator.
     */
    private static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory() + File.separator;
    private static final String DIRECTORY_DOWNLOADS = "Download";

    public void readFromFile(File file) {

    }

    /**
     * Re-decodes the raw SUBJECT column with the charset stored in SUBJECT_CHARSET. Returns null
     * when the column is null, when decoding throws, or when the decoded text is empty.
     */
    private static String get_subject_lg(Cursor cursor) {
        String mSubject = null;

        String mSubjectTemp = cursor.getString(cursor.getColumnIndex(Mms.SUBJECT));
        String mSubject_temp  = null;
        // lastIndexOf of a string within itself is 0 for any non-null string, so only the null
        // check decides this branch.
        if (mSubjectTemp != null && mSubjectTemp.lastIndexOf(mSubjectTemp)>=0) {
            try {
                EncodedStringValue subject = new EncodedStringValue(
                        cursor.getInt(cursor.getColumnIndex(Mms.SUBJECT_CHARSET)),
                        PduPersister.getBytes(mSubjectTemp));
                mSubject_temp = subject.getString();
            } catch (Exception e) {
                Log.d(TAG, "body is null");
                mSubject = null;
                return mSubject;
            }

        }
        if(!TextUtils.isEmpty(mSubject_temp)) {
            mSubject = mSubject_temp;
        }

        return mSubject;
    }

    /**
     * Same decoding as get_subject_lg, with one extra step: a decoded value that differs from the
     * raw one and consists only of '?', '[' or ']' is treated as unreadable and dropped.
     */
    private static String get_subject(Cursor cursor) {
        String mSubject = null;

        String mSubjectTemp = cursor.getString(cursor.getColumnIndex(Mms.SUBJECT));
        String mSubject_temp = null;

        if (mSubjectTemp != null && (mSubjectTemp.lastIndexOf(mSubjectTemp)) >= 0) {
            try {
                EncodedStringValue subject = new EncodedStringValue(
                        cursor.getInt(cursor.getColumnIndex(Mms.SUBJECT_CHARSET)),
                        PduPersister.getBytes(mSubjectTemp));
                mSubject_temp = subject.getString();
                if (!mSubject_temp.equals(mSubjectTemp)) {
                    int invalid_cnt = 0;
                    for (int i = 0; i < mSubject_temp.length(); i++) {
                        if (mSubject_temp.charAt(i) == '?'
                                || mSubject_temp.charAt(i) == '['
                                || mSubject_temp.charAt(i) == ']') {
                            invalid_cnt += 1;
                        }
                    }
                    // For example, "??" gives invalid_cnt 2, equal to its length 2, so it becomes
                    // null, while "a?" gives 1 against 2 and is kept. An empty decoded string also
                    // matches (0 == 0).
                    if (mSubject_temp.length() == invalid_cnt) {
                        mSubject_temp = null;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "body is null");
                mSubject = null;
                return mSubject;
            }
        }
        if(!TextUtils.isEmpty(mSubject_temp)) {
            mSubject = mSubject_temp;
        }

        return mSubject;
    }

    /**
     * Returns null if building any header throws, including the empty content type case below. A
     * failure while loading the body is only logged, so the PDU is then composed without a body.
     */
    public static byte[] makeRetrieveConf(Cursor cursor, Context context, String addr_kikat) {

        RetrieveConf r_con = null;
        byte[] mWap = null;

        try {
            r_con = new RetrieveConf();

            // m-retrieve-conf
            r_con.setMessageType(132);

            // Providers may store no transaction id; a time-based one is generated so the header
            // is never left unset.
            if (cursor.isNull(cursor.getColumnIndex(Mms.TRANSACTION_ID))) {
                r_con.setTransactionId(generateTransactionId());
            } else {
                r_con.setTransactionId(cursor.getString(cursor.getColumnIndex(Mms.TRANSACTION_ID)).getBytes());
            }
            // MMS version 1.2
            r_con.setMmsVersion(18);
            // Uses the provider row _ID as the message id, not a Message-ID header value.
            r_con.setMessageId(cursor.getString(cursor.getColumnIndex(Mms._ID)).getBytes());

            // The PDU date field is in seconds, so the millisecond clock is divided by 1000.
            r_con.setDate(System.currentTimeMillis() / 1000);

            printAddressLog(addr_kikat);

            // A null caller address falls back to the cursor's "address" column. From is then set
            // again below with the same value.
            if (addr_kikat == null) {
                addr_kikat = cursor.getString(cursor.getColumnIndex("address"));
                printAddressLog(addr_kikat);
                EncodedStringValue des = new EncodedStringValue(addr_kikat);
                r_con.setFrom(des);
            }

            EncodedStringValue des = new EncodedStringValue(addr_kikat);
            r_con.setFrom(des);


            String mSubject = null;
            // LG devices keep any non-empty decoded subject; other devices also discard subjects
            // that decode to placeholder characters only.
            if(check_lg_phone()){
                mSubject = get_subject_lg(cursor);
            }else {
                mSubject = get_subject(cursor);
            }

            if (mSubject != null) {
                EncodedStringValue subject = new EncodedStringValue(mSubject);
                r_con.setSubject(subject);
            }

            String mmsType = cursor.getString(cursor.getColumnIndex(Mms.CONTENT_TYPE));
            // An empty content type is turned into an exception, so the outer catch returns null
            // rather than composing a PDU without ct_t.
            if (TextUtils.isEmpty(mmsType)) {
                throw new NullPointerException("ct_t is null");
            }
            r_con.setContentType(mmsType.getBytes());
            Log.d(TAG, "setContentType ");


            Uri mms = ContentUris.withAppendedId(Mms.CONTENT_URI, cursor.getLong(cursor.getColumnIndex(Mms._ID)));
            Uri mmsUri = mms;
            Log.d(TAG, "mms, " + mms);
            try{
                // The 2000 ms delay is handed to PduPersister.loadDelayed.
                // saveCopyMMSMessageDelayed swallows its own errors and returns null on failure.
                r_con.setBody(saveCopyMMSMessageDelayed(context, mmsUri, 2000));
            }catch (Exception e) {
                Log.d(TAG, "MMS_getody() / Exception occurred!");
            }
        } catch (InvalidHeaderValueException e) {
            e.printStackTrace();
            return mWap;
        } catch (Exception e) {
            e.printStackTrace();
            return mWap;
        }
        // Runs outside the try, so an exception from PduComposer.make reaches the caller.
        return new PduComposer(context,r_con).make();
    }

    private static void printAddressLog(String addr_kitkat) {
        if (P2PConfig.getSupportPrivateInfoLogging()) {
            Log.d(TAG, "[makeRetrieveConf] addr_kitkat1: " + addr_kitkat);
        } else {
            Log.d(TAG, "[makeRetrieveConf] addr_kitkat1: ...");
        }
    }

    /**
     * Prefixes "T" to the current millisecond time in hex; for example, 255 ms gives "Tff".
     */
    private static byte[] generateTransactionId() {
        String time = "T" + Long.toHexString(System.currentTimeMillis());
        return time.getBytes();
    }

    /**
     * True only when Build.MANUFACTURER contains "LGE"; the initial value of rtn is always
     * overwritten.
     */
    private static boolean check_lg_phone() {
        boolean rtn = true;
        if (Build.MANUFACTURER.contains("LGE")) {
            rtn = true;
        } else {
            Log.e(TAG, "NOT LG phone");
            rtn = false;
        }
        return rtn;
    }

    /**
     * Returns null when either the persister or the loaded PDU is null. The type check guarantees
     * that the cast to MultimediaMessagePdu only runs on type 128 or 132.
     */
    public static PduBody MMS_getody(Context context, Uri mms) throws MmsException {

        PduBody ret = null;
        PduPersister p = PduPersister.getPduPersister(context);

        if (p != null) {
            GenericPdu pdu = p.load(mms);
            if (pdu != null) {
                int type = pdu.getMessageType();
                // only m-send-req and m-retrieve-conf carry a body
                if (!(type == 128 || type == 132)) {
                    throw new MmsException();
                }
                ret = ((MultimediaMessagePdu) pdu).getBody();
            }
        }
        return ret;
    }

    /**
     * Loads the message, wraps its body in a SlideshowModel and returns the copy made by
     * makeCopyToSaveBox. Returns null when the load yields nothing or the slideshow cannot be
     * built.
     */
    public static PduBody saveCopyMMSMessageDelayed(final Context context, final Uri copyUri,
                                                    long timeDelayMilliSecond) {
        PduBody body = null;
        try {
            PduPersister p = PduPersister.getPduPersister(context);
            Log.d(TAG, "getPduPersister after");

            final MultimediaMessagePdu msg = (MultimediaMessagePdu) p
                    .loadDelayed(copyUri, timeDelayMilliSecond);
            Log.d(TAG, "MultimediaMessagePdu msg instance");

            if (msg != null) {
                SlideshowModel mSlideshow = SlideshowModel.createFromPduBody(
                        context, msg.getBody());
                Log.d(TAG, "MultimediaMessagePdu success");

                if (mSlideshow == null) {
                    Log.d(TAG, "mSlideshow null");
                } else {
                    Log.d(TAG,
                            "copyUri = " + copyUri.toString()
                                    + ". p is not null = " + (p != null)
                                    + ", msg is not null = " + (msg != null));
                    body = mSlideshow.makeCopyToSaveBox(context);
                }
            } else {
                Log.d(TAG, "MultimediaMessagePdu fail");
            }
        } catch (Exception ex) {
        }
        return body;
    }

    /**
     * Returns false for null data, for a failed mkdirs, or when opening or closing the stream
     * throws. An IOException during write is logged but still leaves ret true.
     */
    public static boolean savePushMessagePdu(byte[] data, Context mContext) {

        boolean ret = false;

        if (data != null) {
            try {
                // A length is never negative, so zero-length data still produces an empty file.
                if (data.length >= 0) {
                    FileOutputStream fout = null;
                    File contentFile = null;

                    String contentFileName = savePushMessagePduSetContentFilename();
                    String dir = getExternalMessageDownLoadsPath(mContext);

                    Log.d(TAG, "[LGE]savePushMessagePdu / dir [" + dir + "] point");

                    // getExternalMessageDownLoadsPath ends with File.separator, so the first
                    // branch is the one taken on Android, where the separator is "/".
                    if (dir.endsWith("/")) {
                        contentFile = getUniqueDestination(dir + contentFileName,
                                "pdu");
                    } else {
                        contentFile = getUniqueDestination(dir + "/" + contentFileName, "pdu");
                    }
                    Log.d(TAG, "[LGE]savePushMessagePdu / contentFile name ["
                            + contentFile + "] ");

                    // make sure the path is valid and directories created for this file.
                    File parentFile = contentFile.getParentFile();
                    // getUniqueDestination has already tried createNewFile. If the parent was
                    // missing, that attempt only logged false, and the FileOutputStream below
                    // creates the file once the directories exist.
                    if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                        Log.d(TAG, "[LGE]savePushMessagePdu / mkdirs for [" + parentFile.getPath() + "] failed!");
                        return ret;
                    }

                    fout = new FileOutputStream(contentFile);
                    try {
                        fout.write(data);
                        Log.d(TAG, "[LGE]savePushMessagePdu / fout write sucess ");
                    } catch (IOException e) {
                        Log.d(TAG, "[LGE]savePushMessagePdu / IOException closing input stream", e);
                    } finally {
                        if (fout != null) {
                            fout.close();
                        }
                    }
                }
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Produces "PDU_" plus epoch seconds, for example "PDU_1700000000". Two saves in the same
     * second share this base and are separated by getUniqueDestination.
     */
    private static String savePushMessagePduSetContentFilename() {
        String ext = null;
        Log.v(TAG, "[LGE]savePushMessagePdu / Message type ");
        ext = "PDU";
        return ext + "_" + System.currentTimeMillis() / 1000;
    }

    /**
     * A null result from a failed build makes savePushMessagePdu return false. That boolean is not
     * passed back to the caller.
     */
    public static void makeRetrieveConf_file(Cursor cursor, Context context, String addr_kikat) {
        byte[] ret_wap = makeRetrieveConf(cursor, context, addr_kikat);
        savePushMessagePdu(ret_wap, context);
    }

    /**
     * The result is the external storage root plus "Download" and a trailing separator.
     */
    public static String getExternalMessageDownLoadsPath(Context mContext) {
        return EXTERNAL_STORAGE_PATH + File.separator + DIRECTORY_DOWNLOADS  + File.separator; // mContext is not used.
    }

    /**
     * Returns the path of the first volume that is both mounted and removable, or null when none
     * qualifies or the volume list is null.
     */
    public static String getExternalSDCardPath(Context mContext){
        String ext_sdcard_path = null;
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] mStorageVolumes = mStorageManager.getVolumeList();
        if(mStorageVolumes !=null){
            for (int i = 0, count = mStorageVolumes.length; i < count; i++) {
                String  path = mStorageVolumes[i].getPath();
                String state = mStorageManager.getVolumeState(path);
                if (Environment.MEDIA_MOUNTED.equals(state) && mStorageVolumes[i].isRemovable()) {
                    ext_sdcard_path = path;
                    break;
                }
            }
        }
        return ext_sdcard_path;
    }

    /**
     * Tries base.pdu, then base_2.pdu, base_3.pdu and so on, returning the first name that does
     * not exist. For example, if PDU_1700000000.pdu exists, the result is PDU_1700000000_2.pdu.
     */
    private static File getUniqueDestination(String base, String extension) {
        File file = new File(base + "." + extension);
        int i = 2;
        while (file.exists()) {
            file = new File(base + "_" + i + "." + extension);
            i++;
        }
        boolean isSuccess = false;
        // Creating the empty file right away marks the name as taken, so the next call picks a
        // different suffix.
        if( file != null && !file.exists() ) {
            try {
                isSuccess = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Log.i(TAG, "createNewFile: " + isSuccess);
            }
        }
        return file;
    }
}
