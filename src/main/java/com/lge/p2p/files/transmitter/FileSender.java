/*
 * Sends one FileInfo segment by segment. send reads the next chunk, folds it into the running
 * checksum, keeps it as a backup, posts a big-file message plus a status event, and arms a
 * 30-second timer. receiveAck for the matching id cancels that timer and then sends the next
 * segment, finishes, or aborts. Every ending path (end of data, failed or late ack, cancel)
 * deletes the queue row through FileQueueAdapter, finishes mFi and asks the CbSender to start the
 * next queued file. Status codes posted are 201 first segment, 202 later segment, 203 done and 204
 * failed.
 */
package com.lge.p2p.files.transmitter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lge.p2p.events.FileSendStatusEvent;
import com.lge.p2p.files.FileInfo;
import com.lge.p2p.files.provider.FileQueueAdapter;
import com.lge.p2p.files.utils.FileUtils;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

public class FileSender implements Sender<Sender.SendAck>{
    private static final int MO_CONCAT_TIME = 30000;
    private static final int HANDLER_MO_CONCAT_TIMEOVER = 1;

    private FileInfo mFi;
    private EventBus mEventBus;
    private Context mContext;

    private Sender.CbSender mCbSender = null;


    /**
     * -1 means nothing canceled; after cancel it holds the canceled file's id so delayed acks for
     * it are dropped.
     */
    private long mCanceledId = -1;

    public FileSender(Context context, EventBus eventBus, Sender.CbSender cbSender) {
        mContext = context;
        mEventBus = eventBus;
        mCbSender = cbSender;
    }

    @Override
    public void send(FileInfo fi) {
        mFi = fi;
        send();
    }

    /**
     * When true, send resends the backed-up chunk without advancing the segment or checksum.
     */
    boolean mIsRetry = false;

    public void send() {
        if (mFi == null) {
            Logging.e("ERROR!!! mFi is null");
        } else {
            Logging.e("START!! sendBigFile()");

            ByteString bsFile = null;
            if(!mIsRetry)
            {
                // The segment number advances before the read, so the first call sends segment 1.
                mFi.setNextOne();
                bsFile = FileUtils.getByteStringFromBigFile(mFi.getFileStream());
                //update checkSum
                mFi.updateChecksum(bsFile);
                mFi.setBackupBsFile(bsFile);
            }
            else
            {
                bsFile = mFi.getBackupBsFile();
            }

            Logging.w("BIG FILE :: bsFile = "+bsFile);
            Logging.w("BIG FILE :: Files.SPLIT_BUFFER_SIZE = 307200");
            Logging.w("BIG FILE :: id = " + mFi.getId());
            Logging.w("BIG FILE :: max = " + mFi.getMaxNumber() + "," + "cur = " + mFi.getCurNumber());

            // Null data means the stream is exhausted; the queue row is deleted, a failure status
            // is posted and the next queued file is started.
            if (bsFile == null) {
                Logging.e("ERROR!! END OF FILE.");
                // Clearing the sending flag before deleting the row and starting the next file
                // keeps the CbSender from treating this file as active.
                mCbSender.clearSending();
                //Removing file from DB, because we are giving up
                FileQueueAdapter.getAdapter().delete(FileQueueAdapter.DELETE_ID,Long.toString(mFi.getId()));
                mEventBus.post(new FileSendStatusEvent.Send(mFi.getMaxNumber(), mFi.getCurNumber(), 204,mFi.getFilePath(), mFi.getIntent()));
                mFi.finish();
                mCbSender.sendQueuedFile(true,-1);
            } else {
                mCbSender.setSending();
                // The message carries the checksum accumulated up to and including this chunk; the
                // receiver keeps the value from the last segment.
                PeerMessage pm = PeerMessage.getBigFileMessage(mFi.getId(), mFi.getMaxNumber(), mFi.getCurNumber(), mFi.getCheckSum(), bsFile, mFi.getFileDestination(),mFi.getIntent(), mFi.getCallbackIntent());
                mEventBus.post(new FlowEvent.Send(pm));
                // Segment 1 reports 201, every later segment 202.
                if (mFi.getCurNumber()==1)
                    mEventBus.post(new FileSendStatusEvent.Send(mFi.getMaxNumber(), mFi.getCurNumber(), 201,mFi.getFilePath(), mFi.getIntent()));
                else if(mFi.getCurNumber()>1)
                    mEventBus.post(new FileSendStatusEvent.Send(mFi.getMaxNumber(), mFi.getCurNumber(), 202,mFi.getFilePath(), mFi.getIntent()));

                // receiveAck removes this timer; if no matching ack arrives within 30 seconds the
                // handler stops the transfer as a concat timeout.
                mHandler.sendEmptyMessageDelayed(HANDLER_MO_CONCAT_TIMEOVER, MO_CONCAT_TIME);
            }
        }
    }

    @Override
    public void receiveAck( SendAck msg) {
        /* 1. check id of ack. is same with id of mfi */
        if(msg.id != mFi.getId()) {
            Logging.e("ERROR!!! It is not the same file. ignore this sendAck.");
            return;
        }

        // remove response timeover message
        removeHandler();
        String fileName = msg.fileName;
        String orgFileName = mFi.getFileDestination();
        Logging.w("BIG FILE :: id = " + msg.id + ", result = " + msg.result);
        Logging.w("BIG FILE :: fileName = " + fileName );
        Logging.w("BIG FILE :: org fileName = " + orgFileName);
        Logging.w("BIG FILE :: cur = " + msg.cur + " / " + mFi.getMaxNumber());

        if(msg.cur==1){
            // Only the first ack can rename the destination, and only when the receiver's name
            // differs but contains the original, e.g. original "a.jpg" and reply "dir/a.jpg".
            if(fileName != null && !fileName.equals(orgFileName) && fileName.contains(orgFileName)) {
                Logging.e("BIG FILE :: UPDATE fileName as new!!!");
                mFi.setFileDestination(fileName);
            }
        }

        // Ignore sendAck(s) from a canceled file. Some sendAck(s) are delayed.
        if(msg.id == mCanceledId) {
            Logging.w("Ignore. Ack from canceled file(id=" + mCanceledId + ").");
            return;
        }

        // A duplicated-save result counts as success; any other non-OK result aborts the file.
        if(!"ACK_RESULT_OK".equals(msg.result) && !"ACK_RESULT_ERROR_DUPLICATED_SAVE".equals(msg.result)) {
            // delete
            stopSending(msg.id, false, msg.result);
            return;
        } else if(msg.cur<mFi.getMaxNumber()) {
            // go next segment.
            Logging.e("BIG FILE :: SEND NEXT SEGMENT!!!");
            send();
        } else {
            stopSending(msg.id, true, null);
        }
    }

    @Override
    public void cancel(int reqId) {
        Logging.i("Stop current sending(reqId:" + reqId + ")");
        // The timer is cleared only when reqId matches the current transfer.
        if(mFi.getReqId() == reqId) {
            removeHandler();
            mCanceledId = mFi.getId();
            Logging.i("canceledId(" + mCanceledId + ")");
            // Deletes every queued row with this req id, not only the current file's row.
            int result = FileQueueAdapter.getAdapter().delete(FileQueueAdapter.DELETE_FILE_REQ_ID,Integer.toString(reqId));
            Logging.i("delete in DB(reqId:"+ reqId +") result:" + result);

            clearSending();
            mCbSender.clearSending();
            mCbSender.sendQueuedFile(true,-1);
        }
    }

    @Override
    public void removeHandler() {
        // A null token removes every pending message, including the timeout.
        mHandler.removeCallbacksAndMessages(null);
    }


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MO_CONCAT_TIMEOVER:
                    // Reports a timeout for whichever file mFi holds when the timer fires.
                    stopSending(mFi.getId(), false, "ACK_RESULT_CONCAT_TIMEOUT");
                    break;
            }
        }
    };

    /**
     * Success posts 203; failure posts 204 and, if there is a callback intent, broadcasts it with
     * the result plus error code 5 and "Time out" text for every failure cause. Both paths then
     * delete the row by id and start the next queued file.
     */
    private void stopSending(long id, boolean isDone, String result) {
        if (isDone) {
            Logging.e("BIG FILE :: SENT ALL SEGMENTs successfully!!!");
            mEventBus.post(new FileSendStatusEvent.Send(mFi.getMaxNumber(), mFi.getCurNumber(), 203,mFi.getFilePath(), mFi.getIntent()));
        } else {
            Logging.e("BIG FILE :: SENT FILE :: Delete and send next one!!!");
            mEventBus.post(new FileSendStatusEvent.Send(mFi.getMaxNumber(), mFi.getCurNumber(), 204,mFi.getFilePath(), mFi.getIntent()));
            try {
                if(mFi.getCallbackIntent()!= null) {
                    Intent i = LocalIntent.fromPeerIntent(mFi.getCallbackIntent());
                    i.putExtra("com.lge.wman.KEY_RETURN",isDone);
                    i.putExtra("com.lge.wman.KEY_RESPONSE",result);
                    i.putExtra("com.lge.wman.KEY_ERROR_CODE",5);
                    i.putExtra("com.lge.wman.KEY_ERROR_TEXT","Time out");
                    i.putExtra("extra_file_result",result);
                    Logging.i("callback intent = " + i.toString());
                    mContext.sendBroadcast(i);
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        //Removing file from DB
        int ret = FileQueueAdapter.getAdapter().delete(FileQueueAdapter.DELETE_ID,Long.toString(id));
        Logging.i("delete in DB(" + id +") result:" + ret);

        clearSending();
        mCbSender.clearSending();
        mCbSender.sendQueuedFile(true,-1);
    }

    /**
     * Finishes mFi without clearing the reference, so a delayed ack can still match its id.
     */
    public void clearSending()
    {
        if(mFi != null)
        {
            mFi.finish();
        }
    }
}
