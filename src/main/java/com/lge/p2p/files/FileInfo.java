/*
 * Holds the state of one outgoing queued file: its queue row id, source path, destination, the
 * file and callback peer intents, request id, chunk count and index, and a running CRC32 checksum.
 * The cursor constructor builds it from a send-queue row. It rejects rows whose path or
 * destination is missing or whose file no longer exists, works out how many SPLIT_BUFFER_SIZE
 * chunks the file needs, and opens an input stream plus a CRC on it. setNextOne moves the chunk
 * index forward, and updateChecksum folds each chunk's bytes into the CRC so getCheckSum reflects
 * every chunk passed so far. finish resets the fields and closes the stream.
 */
package com.lge.p2p.files;

import android.database.Cursor;
import android.os.RemoteException;

import com.google.protobuf.ByteString;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.PeerIntent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class FileInfo {

    /**
     * Send-queue row id. It is -1 before assignment and again after finish.
     */
    private long mId;

    // for the components that requested this
    private String mType;
    // for Split Buffer Index
    private int mMaxNumber;
    /**
     * Chunk index. The cursor constructor starts it at 0, and setNextOne raises it by one per
     * call; mMaxNumber holds the total chunk count.
     */
    private int mCurNumber;

    private String mFilePath;
    private String mFileDestination;

    /**
     * Either the value handed to a constructor or setter, or the CRC32 value after the latest
     * updateChecksum.
     */
    private long mCheckSum;

    private PeerIntent mIntent;
    private PeerIntent mCallbackIntent;

    private int mReqId;
    /**
     * Opened only by the cursor constructor and closed by finish.
     */
    private FileInputStream mFileInputStream;
    private ByteString mBackupBsFile;

    /**
     * Builds an entry from known chunk counts and a checksum, with no file path and no opened
     * stream.
     */
    public FileInfo(long id, int max, int current, long checkSum) {
        // Every field is reset to its default first, so anything not set from the arguments stays
        // null or 0.
        mId = -1;
        mType = null;
        mMaxNumber = 0;
        mCurNumber = 0;
        mFilePath = null;
        mFileDestination = null;
        mCheckSum = 0;
        mIntent = null;
        mCallbackIntent = null;
        mFileInputStream = null;
        mBackupBsFile = null;

        Logging.v("FileInfo :: MT :: make new !!!");

        mId = id;
        mMaxNumber = max;
        mCurNumber = current;
        mCheckSum = checkSum;
    }

    /**
     * Throws MakeFileInfoException when the row has no path or destination, or when its file is
     * gone; the caller deletes such rows from the queue.
     */
    public FileInfo(final Cursor cursor) throws FileException.MakeFileInfoException, RemoteException {
        mId = -1;
        mType = null;
        mMaxNumber = 0;
        mCurNumber = 0;
        mFilePath = null;
        mFileDestination = null;
        mCheckSum = 0;
        mIntent = null;
        mCallbackIntent = null;
        mFileInputStream = null;
        mBackupBsFile = null;

        Logging.d("** MAKE FILE INFO -> TO SEND !!!!!");

        // column indexes of the send queue row
        mId = cursor.getLong(0);
        mType = cursor.getString(6);
        mFilePath = cursor.getString(1);
        mFileDestination = cursor.getString(2);

        byte[] bFileIntent = cursor.getBlob(4);
        mIntent = PeerIntent.toPeerIntent(bFileIntent);

        byte[] bCallbackIntent = cursor.getBlob(5);
        mCallbackIntent = PeerIntent.toPeerIntent(bCallbackIntent);

        mReqId = cursor.getInt(7);

        Logging.d("** MAKE FILE INFO -> mFilePath :" + mFilePath);

        // checkSendData returns -1 only when both path and destination are present; 1 or 2 means
        // one of them is missing.
        if (-1 != checkSendData(mFilePath, mFileDestination)) {
            throw new FileException.MakeFileInfoException("Delete queue coz saved data is wrong!!!");
        }

        // The file may have been deleted after it was queued, so the row is rejected rather than
        // opened.
        if (!checkFileExists(mFilePath)) {
            throw new FileException.MakeFileInfoException("Delete queue coz saved data is deleted!!!");
        }

        File file = new File(mFilePath);
        long fileLength = file.length();
        // Ceiling division. For example, a 716800-byte file gives 716800 / 307200 = 2 with
        // remainder 102400 > 0, so 3 chunks. An exact 614400 bytes gives 2 chunks, and an empty
        // file gives 0.
        mMaxNumber = (int) ((fileLength / Files.SPLIT_BUFFER_SIZE) +
                (((fileLength % Files.SPLIT_BUFFER_SIZE) > 0) ? 1 : 0));

        mCurNumber = 0;

        // If opening fails, the error is only printed, and both the stream and mCrc stay null.
        try {
            mFileInputStream = new FileInputStream(file);
            mCrc = new CRC32();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Destination is checked first, so when both are null the result is 2. These codes line up
     * with Files.RESULT_ERROR_FILE_DEST (2) and RESULT_ERROR_FILEURI (1), and -1 with RESULT_OK.
     */
    private int checkSendData(final String fileUri, final String fileDest) {
        int ret = -1;

        if (fileDest == null) {
            // no file_destination
            ret = 2;
        } else if (fileUri == null) {
            // no file uri
            ret = 1;
        }

        Logging.i("[checkSendData] ret:" + ret);

        return ret;
    }

    /**
     * The URI string is treated as a plain filesystem path.
     */
    private boolean checkFileExists(final String fileUri) {
        File file = new File(fileUri);
        return file.exists();
    }

    /**
     * Returns the entry to its empty state: ids and counters are zeroed, or set to -1 for the ids,
     * and the stream is closed.
     */
    public void finish() {
        mId = -1;
        mType = null;

        mMaxNumber = 0;
        mCurNumber = 0;
        mCheckSum = 0;

        mFilePath = null;
        mBackupBsFile = null;
        mFileDestination = null;

        mIntent = null;
        mCallbackIntent = null;
        mReqId = -1;

        if (mFileInputStream != null) {
            try {
                // If close throws, the reference is kept because the null assignment is skipped.
                mFileInputStream.close();
                mFileInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public int getMaxNumber() {
        return mMaxNumber;
    }

    public int getCurNumber() {
        return mCurNumber;
    }

    public void setCurNumber(int curNumber) {
        this.mCurNumber = curNumber;
    }

    /**
     * No bound check is made against mMaxNumber.
     */
    public void setNextOne() {
        mCurNumber++;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String path) {
        this.mFilePath = path;
    }

    public long getId() {
        return mId;
    }

    public String getComponentType() {
        return mType;
    }

    public ByteString getBackupBsFile() {
        return mBackupBsFile;
    }

    public void setBackupBsFile(ByteString backupBsFile) {
        this.mBackupBsFile = backupBsFile;
    }

    public String getFileDestination() {
        return mFileDestination;
    }

    public void setFileDestination(String fileName) {
        mFileDestination = fileName;
    }

    public int getReqId() {
        return mReqId;
    }

    public void setReqId(int reqId) {
        mReqId = reqId;
    }

    public PeerIntent getIntent() {
        return mIntent;
    }

    public PeerIntent getCallbackIntent() {
        return mCallbackIntent;
    }

    public long getCheckSum() {
        return mCheckSum;
    }

    public void setCheckSum(long checkSum) {
        mCheckSum = checkSum;
    }

    /**
     * Created only in the cursor constructor, right after the stream opens. It accumulates across
     * updateChecksum calls and is never reset here.
     */
    private CRC32 mCrc;

    public FileInputStream getFileStream() {
        return mFileInputStream;
    }

    /**
     * The CRC is cumulative, so chunks must be passed in file order and each chunk only once. A
     * null chunk is logged and leaves the checksum unchanged.
     */
    public void updateChecksum(ByteString bsFile) {
        if (bsFile == null) {
            Logging.w("bsFile=null");
            return;
        }
        byte[] baFile = bsFile.toByteArray();
        mCrc.update(baFile);
        mCheckSum = mCrc.getValue();
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "mId=" + mId +
                ", mType='" + mType + '\'' +
                ", mMaxNumber=" + mMaxNumber +
                ", mCurNumber=" + mCurNumber +
                ", mFilePath='" + mFilePath + '\'' +
                ", mFileDestination='" + mFileDestination + '\'' +
                ", mCheckSum=" + mCheckSum +
                ", mIntent=" + mIntent +
                ", mCallbackIntent=" + mCallbackIntent +
                ", mReqId=" + mReqId +
                ", mFileInputStream=" + mFileInputStream +
                ", mBackupBsFile=" + mBackupBsFile +
                '}';
    }
}
