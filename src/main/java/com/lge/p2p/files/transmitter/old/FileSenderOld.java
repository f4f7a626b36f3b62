/*
 * Sends a whole file to the peer in one message and reacts to its ack by cleaning the on-disk
 * queue. send(FileInfo) stores the item, marks the callback busy and posts the file message.
 * receiveAck later removes the queue row, broadcasting the stored callback intent with the result
 * when the peer reports an error. It then finishes the FileInfo, marks the callback idle and asks
 * it for the next queued file. A second send before the ack replaces the stored FileInfo.
 */
package com.lge.p2p.files.transmitter.old;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lge.p2p.files.FileInfo;
import com.lge.p2p.files.provider.FileQueueAdapter;
import com.lge.p2p.files.transmitter.Sender;
import com.lge.p2p.files.utils.FileUtils;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

public class FileSenderOld implements Sender<Sender.SendAckOld> {
    private EventBus mEventBus;
    private CbSender mCbSender = null;

    private FileInfo mFi;
    boolean mIsRetry = false;

    private Context mContext;

    public FileSenderOld(Context context, EventBus eventBus, CbSender cbSender) {
        mContext = context;
        mEventBus = eventBus;
        mCbSender = cbSender;
    }

    @Override
    public void send(FileInfo fi) {
        // Kept so clearSending can finish this item once the ack arrives.
        mFi = fi;
        send();
    }

    public void send() {
        if (mFi == null) {
            Logging.e("ERROR!!! mFi is null");
            return;
        }

        // The whole file is loaded into memory; the value is null when the file is missing or
        // unreadable.
        ByteString bsFile = FileUtils.getByteStringFromFile(mFi.getFilePath());

        Logging.w("//------------------------------------------------------");
        Logging.w("TRANSFER A FILE TO PEER !!!     id:" + mFi.getId());
        Logging.w("//------------------------------------------------------");

        // Marked busy before posting; receiveAck pairs this with mCbSender.clearSending.
        mCbSender.setSending();

        mEventBus
        .post(new FlowEvent.Send(PeerMessage.getFileMessage(mFi.getId(), mFi.getComponentType(), bsFile,
                mFi.getFileDestination(), mFi.getIntent(), mFi.getCallbackIntent())));
    }

    @Override
    public void receiveAck(SendAckOld ack) {
        long id = ack.id;
        String result = ack.result;

        Logging.w("//------------------------------------------------------");
        Logging.w("RECEIVED ACK OF TRANSFER!!!  id:" + id + ", result:" + result);
        Logging.w("//------------------------------------------------------");

        // A duplicated save means the peer already holds a file of that length, so it is treated
        // like success and only the queue row is removed.
        if ("ACK_RESULT_OK".equals(result) || "ACK_RESULT_ERROR_DUPLICATED_SAVE".equals(result)) {
            int resultDb = FileQueueAdapter.getAdapter().delete(FileQueueAdapter.DELETE_ID, Long.toString(id));
            Logging.w("[ACK_RESULT_OK] delete a successfully sent file in queue -> result: " + resultDb);
        } else {
            Cursor c = null;
            try {
                c = FileQueueAdapter.getAdapter().query(FileQueueAdapter.ALL_ID, id);

                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    // column 5 holds the serialized callback intent
                    byte[] cbIntent = c.getBlob(5);
                    // A blob that is not a valid serialized LocalIntent throws here; the broadcast
                    // is skipped but the row is still deleted below.
                    LocalIntent localIntent = LocalIntent.fromByteArray(cbIntent);

                    Intent intent = new Intent(localIntent);
                    // The callback receiver gets the raw ack result string under the "result"
                    // extra.
                    intent.putExtra("result", result);
                    mContext.sendBroadcast(intent);
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // if there is the same id in db, we will delete the item.
            int resultDb = FileQueueAdapter.getAdapter().delete(FileQueueAdapter.DELETE_ID, Long.toString(id));
            Logging.i("delete in DB(" + id + ") result:" + resultDb);
        }

        // This order finishes the FileInfo and clears the busy mark before sendQueuedFile, so the
        // callback is already idle when it is asked for the next file.
        clearSending();
        mCbSender.clearSending();

        // send next file
        mCbSender.sendQueuedFile(true, -1);
    }

    @Override
    public void removeHandler() {
    }

    public void clearSending() {
        // Guards calls that arrive when no FileInfo has been sent yet.
        if (mFi != null) {
            mFi.finish();
        }
    }

    @Override
    public void cancel(int id) {

    }
}
