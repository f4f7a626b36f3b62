/*
 * Rebuilds a file sent in numbered segments. receive validates each segment, appends it through
 * FileUtils.makeBigFileFromByteString to a path under external storage, and posts an ack on the
 * EventBus. mFi tracks the transfer in progress (id, last accepted segment number, checksum):
 * segment 1 creates it, and later segments must continue it in order. After the last segment the
 * file's checksum is recomputed, and on a match the LocalIntent pointing at the file is posted. A
 * 30-second timer, rearmed after each accepted non-final segment, marks the partial file for
 * deletion and finishes mFi when the next segment is late.
 */
package com.lge.p2p.files.transmitter;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.google.protobuf.ByteString;
import com.lge.p2p.files.FileInfo;
import com.lge.p2p.files.Files;
import com.lge.p2p.files.utils.FileSpaceHelper;
import com.lge.p2p.files.utils.FileUtils;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class FileReceiver implements Receiver<Receiver.ReceiveMessage> {


    private static final int HANDLER_CONCATENATION_TIMEOUT = 1;
    /**
     * Milliseconds the receiver waits for the next segment before cleanUp runs.
     */
    private static final int CONCATENATION_TIME = 30000;

    private EventBus mEventBus;
    /**
     * Null until the first segment arrives; later replaced by each new segment 1.
     */
    private FileInfo mFi;

    public FileReceiver(EventBus eventBus) {
        mEventBus = eventBus;
    }

    @Override
    public void receive(ReceiveMessage msg) {
        long id = msg.id;
        int max = msg.maxNumber;
        int cur = msg.curNumber;
        long checkSum = msg.checkSum;
        ByteString bsFile = msg.bsFile;
        String filePathName = msg.filePathName;
        // The sender-supplied name is joined onto the storage root here; isInsideStorage later
        // rejects names whose canonical form escapes that root.
        String path = FileSpaceHelper.EXTERNAL_STORAGE_PATH + filePathName;
        // A first segment, or a segment of the current transfer, cancels the pending timeout
        // before validation; if validation then fails without OK, no new timeout is armed.
        if (cur == 1 || mFi == null || mFi.getId() == id) {
            mHandler.removeMessages(HANDLER_CONCATENATION_TIMEOUT);
        }

        Logging.i("bsFile:"+bsFile);
        Logging.i("path:"+path);
        Logging.i("max:"+ max + ", cur:" + cur);

        // checkAll has already sent the matching ack on every rejection, so this path returns
        // without acking again.
        boolean enableSend = checkAll(id, max, cur, bsFile, filePathName, path);

        if (!enableSend) return;

        LocalIntent fileIntent = msg.localIntent;

        String newFileNameWithoutRootPath = null;

        // A first segment replaces mFi; the checksum on the last segment overrides the one stored
        // at creation, and it is the value compared after reassembly.
        if (cur==1) {
            makeFileInfo(id, max, cur, path, checkSum);
        } else if(cur==max){
            mFi.setCheckSum(checkSum);
        }

        // A null return means the segment could not be written and is reported as
        // RESULT_ERROR_CANT_MAKE_FILE.
        String newPath = FileUtils.makeBigFileFromByteString(bsFile, path, cur, 0);

        int errorCode = Files.RESULT_OK;
        if (newPath != null) {
            mFi.setCurNumber(cur);
            // Strip the external storage root from the new file path
            newFileNameWithoutRootPath =  newPath.substring(FileSpaceHelper.EXTERNAL_STORAGE_PATH.length());
            if (cur == max) {
                // Integrity check and intent delivery happen before the final ack is posted.
                sendIntentToTarget(mFi.getCheckSum(), newPath, fileIntent);
            }
        } else {
            Logging.e("ERROR!!! Can not make a file.");
            errorCode = Files.RESULT_ERROR_CANT_MAKE_FILE;
        }

        // Failure and success both ack; Files.checkResult turns RESULT_OK into the success ack.
        sendBigFileAckAndReset(cur == max, id, cur, newFileNameWithoutRootPath, errorCode);
    }

    /**
     * Checks run in order: free space, then null or out-of-storage data, then, for segments after
     * the first, continuity with mFi. Each rejection sends one ack and returns false. If mFi's
     * last segment is 3, segments 2 or 3 are re-acked OK without writing, 5 gets a data error, and
     * 4 passes.
     */
    private boolean checkAll(long id, int max, int cur, ByteString bsFile, String filePathName, String path) {
        /* Error Handling */
        if(!FileSpaceHelper.isAvailableSpaceToSave(max - cur)) {
            // check free space.
            Logging.e("ERROR!!! --> no enough space to save it.");
            // send no store space ack.
            sendBigFileAck(id, cur, filePathName, Files.RESULT_ERROR_RECEIVED_NOSPACE);
            return false;
        } else if(!checkReceiveData(path, bsFile)) {
            Logging.e("ERROR!!! --> uri or bsFile is null.");
            // send invalidation ack.
            sendBigFileAck(id, cur, filePathName, Files.RESULT_ERROR_RECEIVED_DATA);
            return false;
        } else if(cur>1) {
            if(mFi == null) {
                Logging.e("ERROR!!! --> mFi is null");
                sendBigFileAck(id, cur, filePathName, Files.RESULT_ERROR_UNKNOWN);
                return false;
            } else if(mFi.getId() != id){
                Logging.e("ERROR!!! --> id is diffent.");
                // send invalidation ack.
                PeerMessage pm = PeerMessage.getBigFileAckMessage(id, cur, filePathName, Files.checkResult(Files.RESULT_ERROR_RECEIVED_DATA));
                mEventBus.post(new FlowEvent.Send(pm));
                return false;
            }
            // check Number to concat.
            if(cur<=mFi.getCurNumber()) {
                Logging.e("already received segment. But go forward");
                // A duplicate re-ack goes through the OK path, which rearms the timeout instead of
                // cleaning up.
                sendBigFileAck(id, cur, filePathName, Files.RESULT_OK);
                return false;
            }

            else if(cur>mFi.getCurNumber()+1) {
                Logging.e("ERROR!!! - sth missing in this file.");
                sendBigFileAck(id, cur, filePathName, Files.RESULT_ERROR_RECEIVED_DATA);
                return false;
            }
        }
        return true;
    }

    /**
     * mFi is finished but not cleared, so later checks still see its id and segment number.
     */
    private void resetFileInfo() {
        if (mFi != null ) {
            mFi.finish();
        }
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates this
     * receiver, so timeouts run on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case HANDLER_CONCATENATION_TIMEOUT:
                cleanUp();
                break;
            }
        }
    };

    /**
     * deleteOnExit only schedules removal for when the VM exits; the partial file stays on disk
     * until then.
     */
    private void cleanUp() {
        if (mFi != null) {
            File file = new File(mFi.getFilePath()) ;
            file.deleteOnExit();
        }
        resetFileInfo();
    }

    private boolean checkReceiveData(String path, ByteString bsFile) {
        // Rejects a null path or null data, and otherwise requires the path to resolve inside
        // external storage.
        return !(path == null || bsFile == null) && isInsideStorage(path);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * keeps a sibling such as "/storage2/x" from matching a root of "/storage". An IOException
     * counts as outside.
     */
    private boolean isInsideStorage(String path) {
        try {
            String base = new File(FileSpaceHelper.EXTERNAL_STORAGE_PATH).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Any earlier FileInfo is replaced without being finished.
     */
    private void makeFileInfo(long id, int max, int cur, String path, long checkSum) {
        Logging.i("First segment :: Make new fileInfo()");
        mFi = new FileInfo(id, max, cur, checkSum);
        mFi.setFilePath(path);
    }

    /**
     * The intent is posted only when the recomputed checksum matches; a mismatch deletes the file
     * and reaches the error callback, as does an IOException.
     */
    private void sendIntentToTarget(long checkSum, String path, LocalIntent fileIntent) {
        try {
            long cs = FileUtils.checksumBufferedInputStream(path);
            Logging.v("LAST :: check data integration > checkSum : " + cs + " : " + checkSum);
            if (checkSum == cs) {
                fileIntent.setDataAndType(Uri.parse(path), fileIntent.getType());
                mEventBus.post(fileIntent);
            } else {
                new File(path).delete();
                sendErrorCallbackBroadcast(fileIntent, "checksum mismatch");
            }
        } catch (IOException e) {
            sendErrorCallbackBroadcast(fileIntent, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the intent carries no error callback; both extras get the same message.
     */
    private void sendErrorCallbackBroadcast(LocalIntent i,String errorMsg){
        if(i.getErrorCallbackIntent() != null) {
            try {
                i.getErrorCallbackIntent().putStringExtra("com.lge.qpair.api.r1.cause","Exception is thrown on peer:"+ errorMsg);
                i.getErrorCallbackIntent().putStringExtra("com.lge.qpair.api.r2.extra_cause","Exception is thrown on peer:"+ errorMsg);
                PeerMessage message = PeerMessage.getBroadcastMessage(i.getErrorCallbackIntent(), this.getClass().getName());
                mEventBus.post(new FlowEvent.Send(message));
            } catch (RemoteException e) {
                Logging.w("failed to send callback" + i.getErrorCallbackIntent());
            }
        }
    }

    /**
     * A non-OK result deletes the partial file and finishes mFi; an OK result finishes mFi on the
     * last segment or rearms the 30-second timeout otherwise. The ack is posted after that state
     * change in every case.
     */
    private void sendBigFileAckAndReset(boolean isLast, long id, long cur, String fileName, int errorCode) {
        String result = Files.checkResult(errorCode);

        if(!result.equals("ACK_RESULT_OK")){
            cleanUp();
        }else{
            // Set concatenation timeout again.
            if(isLast) resetFileInfo();
            else mHandler.sendEmptyMessageDelayed(HANDLER_CONCATENATION_TIMEOUT, CONCATENATION_TIME);
        }

        PeerMessage pm = PeerMessage.getBigFileAckMessage(id, cur, fileName, result);
        mEventBus.post(new FlowEvent.Send(pm));
    }

    /**
     * isLast is false here, so an OK result rearms the timeout rather than ending the transfer.
     */
    private void sendBigFileAck(long id, long cur, String fileName, int errorCode) {
        sendBigFileAckAndReset(false, id, cur, fileName, errorCode);
    }
}
