/*
 * Queues outgoing file-send requests, sends the queued files one at a time to the peer, and routes
 * incoming file messages and acks to receivers and senders. A FileEvent.Send becomes one
 * send-queue row per file URI through FileQueueAdapter. sendQueuedFile then loads the oldest row,
 * or a given row, as a FileInfo and hands it to the new-protocol sender when the stored intent has
 * no type, or to the old-protocol sender when it has one. A static sending flag, toggled through
 * the CbSender callbacks and cleared on failure and disconnect events, is checked under the
 * SENDING lock so that only one file is in flight. Connecting starts sending, while disconnecting
 * and lifecycle cleanup clear the flag and empty the queue.
 */
package com.lge.p2p.files;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.RemoteException;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.FileEvent;
import com.lge.p2p.files.provider.FileQueueAdapter;
import com.lge.p2p.files.transmitter.FileReceiver;
import com.lge.p2p.files.transmitter.FileSender;
import com.lge.p2p.files.transmitter.Receiver;
import com.lge.p2p.files.transmitter.Sender;
import com.lge.p2p.files.transmitter.old.FileReceiverOld;
import com.lge.p2p.files.transmitter.old.FileSenderOld;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.LocalMessage;
import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManager implements Sender.CbSender {

    /**
     * Senders and receivers come in pairs. The ...Old pair handles FileParsed and FileAckParsed
     * messages, and the other pair handles BigFileParsed and BigFileAckParsed.
     */
    private final Sender<Sender.SendAckOld> mFsmO;

    private final Sender<Sender.SendAck> mFsm;

    private final Receiver<Receiver.ReceiveMessageOld> mFrmO;

    private final Receiver<Receiver.ReceiveMessage> mFrm;

    /**
     * One attempt per reset of the retry count. A call with initCount true sends at count 0 and
     * leaves 1; a later call with false finds 1 < 1 false and gives up on that row.
     */
    private static final int MAX_RETRY_COUNT = 1;

    private int mRetryCount;
    private Context mContext;

    /**
     * The lock and the flag are static, so they are shared by every FileManager instance,
     * including one rebuilt after the lifecycle turns back on.
     */
    private static final Object SENDING = new Object();

    private static boolean sIsSending = false;

    FileManager(final Context context, EventBus eventBus) {
        mContext = context;
        mFsm = new FileSender(context, eventBus, this);
        mFrm = new FileReceiver(eventBus);

        mFsmO = new FileSenderOld(context, eventBus, this);
        mFrmO = new FileReceiverOld(eventBus);
    }

    /**
     * Plain save failures are only logged. A callback-kind failure also broadcasts a failure
     * result to the requester. In every case sendQueuedFile runs afterwards, so newly queued rows
     * start if nothing is sending.
     */
    private void saveAndSendAck(FileEvent.Send event) {
        try {
            save(event);
        } catch (FileException.SaveFileDataException
                | InvalidProtocolBufferException
                | RemoteException e) {

            // nothing intended
            e.printStackTrace();

        } catch (FileException.SaveFileDataCbException e) {

            e.printStackTrace();

            try {
                // save throws the callback kind only after the callback intent converted to a
                // non-null Intent, so conversion here works on a present intent.
                sendSaveFailAck(LocalIntent.fromPeerIntent(event.callbackIntent));
            } catch (InvalidProtocolBufferException e1) {
                e1.printStackTrace();
            }

        }

        // for check if send function is idle state
        sendQueuedFile(true, Files.EMPTY_ID);
    }

    /**
     * Validates the request, expands it to a list of file paths, and inserts one queue row per
     * file, stopping at the first missing file or failed insert. A failed insert also removes that
     * request's earlier rows when a request id is set, through insertQueue.
     */
    private void save(FileEvent.Send event)
            throws FileException.SaveFileDataException,
            FileException.SaveFileDataCbException,
            InvalidProtocolBufferException, RemoteException {

        Intent fileIntent = LocalIntent.fromPeerIntent(event.intent);
        Intent cbIntent = event.callbackIntent == null ? null : LocalIntent.fromPeerIntent(event.callbackIntent);

        if (cbIntent == null || fileIntent == null) {
            throw new FileException.SaveFileDataException("callback or fileIntent intent is null!!!");
        }

        String fileUri = fileIntent.getDataString();
        String type = fileIntent.getType();

        if (fileUri == null || event.fileDestination == null) {
            // send nack. file uri is wrong
            throw new FileException.SaveFileDataCbException("FileUri or Destination is null!!!");
        }

        ArrayList<String> fileUriList = new ArrayList<String>();
        // A missing request-id extra gives -1, which equals Files.ERROR_REQ_ID.
        int reqId = fileIntent.getIntExtra(Files.INTENT_KEY_FILE_REQ_ID, -1);

        ArrayList<String> lists = fileIntent.getStringArrayListExtra(Files.INTENT_KEY_FILE_URI_LIST);

        // A non-empty URI list replaces the data URI. For example, a list [a, b] queues two rows,
        // and the data URI is queued only if it appears in the list.
        if (lists != null && !lists.isEmpty()) {
            fileUriList.addAll(lists);
        } else {
            fileUriList.add(fileUri);
        }

        Logging.d("reqId=" + reqId + ", fileUriList=" + fileUriList);

        // Every file keeps its own name under the parent folder of the given destination. For
        // example, destination "/sdcard/x/out.jpg" and file "/a/b/c.png" give "/sdcard/x/c.png".
        String destinationFolder = getDestinationFolder(event.fileDestination);

        for (String tFileUri : fileUriList) {
            File file = new File(tFileUri);
            if (!file.exists()) {
                // send nack. file uri is wrong
                throw new FileException.SaveFileDataCbException("FileUri is wrong, no file in this path!!!");
            }

            String newFullPath = fullDestinationPath(destinationFolder, file.getName());
            Logging.d("newFullPath = " + newFullPath);

            // event.intent is changed in place for each file, so each row stores an intent whose
            // data is that file. The type is kept when present, and it later decides which sender
            // handles the row.
            if (type != null) {
                event.intent.setDataAndType(tFileUri, type);
            } else {
                event.intent.setData(tFileUri);
            }

            int ret = insertQueue(event.componentType, tFileUri, newFullPath, event.intent,
                    event.callbackIntent, reqId);

            if (-1 != ret) {
                // send nack. try again to send later.
                throw new FileException.SaveFileDataCbException("fail to insert FileInfo to queue!!!");
            }
        }
    }

    /**
     * Fills the callback intent with the "can't save" result under several extra keys and
     * broadcasts it back to the requester.
     */
    private void sendSaveFailAck(final Intent intent) {
        // 1. CMD_KEY_RETURN ACK_RESULT_CANT_SAVE
        intent.putExtra(Files.EXTRA_KEY_RETURN, false);
        // 2. CMD_KEY_RESPONSE ACK_RESULT_CANT_SAVE
        intent.putExtra(Files.EXTRA_KEY_RESPONSE, Files.ACK_RESULT_CANT_SAVE);
        // 3. CMD_KEY_ERROR_CODE ACK_RESULT_CANT_SAVE_CODE
        intent.putExtra(Files.EXTRA_KEY_ERROR_CODE, Files.RESULT_ERROR_SAVE);
        // 4. CMD_KEY_ERROR_TEXT ACK_RESULT_CANT_SAVE_TEXT
        intent.putExtra(Files.EXTRA_KEY_ERROR_TEXT, "Can not save into queue.");
        // 5. CMD_KEY_ID EMPTY_ID
        intent.putExtra(Files.EXTRA_KEY_ID, Files.EMPTY_ID);
        // 6. EXTRA_FILE_RESULT ACK_RESULT_CANT_SAVE_TEXT
        intent.putExtra(Files.EXTRA_FILE_RESULT, Files.ACK_RESULT_CANT_SAVE);

        intent.putExtra("com.lge.qpair.api.r1.cause", Files.ACK_RESULT_CANT_SAVE);
        intent.putExtra("com.lge.qpair.api.r2.extra_cause", Files.ACK_RESULT_CANT_SAVE);

        Logging.e("callback intent = " + intent.toString());

        mContext.sendBroadcast(intent);
    }

    private String getDestinationFolder(final String fullPath) {
        return new File(fullPath).getParent();
    }

    /**
     * Joins with a single '/' and does no check for an existing trailing slash.
     */
    private String fullDestinationPath(String destinationFolder, String fileName) {
        return destinationFolder + '/' + fileName;
    }

    /**
     * insert record for file path, dest_path and type,
     *
     * @return -1 if insert is success else 4
     */
    private int insertQueue(final String type, final String fileUri, final String fileDestination, final PeerIntent fileDataIntent,
                            final PeerIntent callbackIntent, int reqId) {
        int ret = -1;

        Logging.e("reqId=" + reqId + ", fileUri=" + fileUri);

        long id = FileQueueAdapter.getAdapter().insertAll(fileUri, fileDestination, type, fileDataIntent, callbackIntent, reqId);

        // The success and failure codes match Files.RESULT_OK (-1) and RESULT_ERROR_SAVE (4).
        if (id > 0) {
            Logging.i("Success :: insert to DB!!! id:" + id);

            // After each successful insert, rows matched by DELETE_OLD are purged; EMPTY_ID is
            // passed as its argument.
            FileQueueAdapter.getAdapter().delete(FileQueueAdapter.DELETE_OLD, Long.toString(Files.EMPTY_ID));
        } else {

            Logging.e("Failure :: insert to DB!!!");

            // On failure, every row sharing this request id is removed so a multi-file request is
            // not left half queued. Without a request id (ERROR_REQ_ID) nothing is removed.
            if (reqId != Files.ERROR_REQ_ID) {
                FileQueueAdapter.getAdapter()
                        .delete(FileQueueAdapter.DELETE_FILE_REQ_ID, Long.toString(reqId));
            }
            ret = 4;
        }
        return ret;
    }

    /**
     * initCount resets the retry counter. id picks a specific queue row, or the oldest row when it
     * is EMPTY_ID. The whole body runs under SENDING, so a call that arrives while a file is in
     * flight does nothing. An empty queue leaves the retry count untouched.
     */
    @Override
    public final void sendQueuedFile(final boolean initCount, final long id) {
        Logging.i("sendQueuedFile is called!!!");

        synchronized (SENDING) {
            // callback after success or fail to send
            if (isSending()) {
                Logging.d("is IN SENDING!!!");
            } else {

                List<FileInfo> fileInfoList = getFirstQueuedFile(id);

                if (!fileInfoList.isEmpty()) {
                    // Post-increment: the comparison uses the old count. A fresh call compares 0 <
                    // 1 and sends, and the counter becomes 1.
                    mRetryCount = initCount ? 0 : mRetryCount;

                    if ((mRetryCount++) < MAX_RETRY_COUNT) {
                        Logging.i("RetryCount : " + mRetryCount + " of " + MAX_RETRY_COUNT);

                        FileInfo fi = fileInfoList.iterator().next();

                        String fileDestinationIntentType = null;

                        try {
                            if (fi.getIntent() != null) {
                                fileDestinationIntentType = fi.getIntent().getType();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // A stored intent with no type goes to the new sender; any type, such as
                        // "QMEMO", goes to the old one.
                        if (null == fileDestinationIntentType) {
                            // big file sender
                            Logging.i("Sending big file....");
                            mFsm.send(fi);
                        } else {
                            Logging.i("Sending normal file....");
                            // previous version which support old peer client
                            mFsmO.send(fi);
                        }
                    } else {
                        Logging.e("FAILURE SENDING!!! out of retry max count.");
                        // give up sending this file
                        mRetryCount = 0;

                        // Gives up on the row named by id and resets the counter for the next
                        // file.
                        int ret = FileQueueAdapter.getAdapter().delete(FileQueueAdapter.DELETE_ID, Long.toString(id));

                        Logging.i("delete queued file >> " + ret + " , and call next one!");

                        // get first one in queue
                        sendQueuedFile(true, Files.EMPTY_ID);
                    }
                }
            }
        }

    }

    /**
     * Returns a list with at most one entry. With EMPTY_ID it queries the oldest row; otherwise it
     * queries by the given id. A row that fails FileInfo validation is deleted, and InternalFail
     * is posted so the queue moves on.
     */
    public final List<FileInfo> getFirstQueuedFile(final long id) {
        List<FileInfo> fileInfoList = new ArrayList<>();

        Cursor c = null;
        // Stays EMPTY_ID until the cursor is read. Column 0 is the row id, so the failure path
        // deletes exactly the rejected row.
        Long currentID = Files.EMPTY_ID;

        try {
            // without an id the first queued entry is taken
            int query_method = Files.EMPTY_ID == id ? FileQueueAdapter.QUERY_OLDEST : FileQueueAdapter.ALL_ID;
            c = FileQueueAdapter.getAdapter().query(query_method, id);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                // KEY_ID
                currentID = c.getLong(0);

                FileInfo fileInfo = new FileInfo(c);
                fileInfoList.add(fileInfo);

                Logging.i("fileInfo is " + fileInfo.toString());
            }
        } catch (FileException.MakeFileInfoException e) {
            Logging.e(e);
            int result = FileQueueAdapter.getAdapter().delete(FileQueueAdapter.DELETE_ID, Long.toString(currentID));
            Logging.e("delete result : " + result);

            // The async handler for this event runs on another thread and waits on SENDING until
            // the current sendQueuedFile call returns.
            EventBus.getDefault().post(new FileEvent.InternalFail(id));

            return fileInfoList;
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return in the catch above.
            if (c != null) {
                c.close();
            }
        }
        Logging.i("QueuedFile is " + (fileInfoList.isEmpty() ? "empty" : "not empty"));

        return fileInfoList;
    }

    /**
     * Part of the CbSender callbacks. These are plain writes to the static flag, made outside the
     * SENDING lock.
     */
    @Override
    public final void setSending() {
        sIsSending = true;
    }

    @Override
    public final void clearSending() {
        sIsSending = false;
    }

    private boolean isSending() {
        return sIsSending;
    }

    /**
     * Removes the new sender's handler, cancels any in-flight send with ERROR_REQ_ID, clears the
     * flag, and deletes every queued row. The lifecycle calls it after unregistering this instance
     * from the bus.
     */
    final void cleanUpByLifeCycle() {
        mFsm.removeHandler();

        if (isSending()) {
            mFsm.cancel(Files.ERROR_REQ_ID);
        }

        clearSending();
        FileQueueAdapter.getAdapter()
                .delete(FileQueueAdapter.DELETE_ALL,
                        Long.toString(Files.EMPTY_ID));
    }

    // ////////////////////////////////////////////////////////////
    // Event Handler
    // ////////////////////////////////////////////////////////////

    public final void onEventAsync(final FileEvent.Send event) {
        // A QMEMO request with the feature off on both sides is dropped, with nothing queued and
        // no failure broadcast.
        boolean isQmemoOff = checkQmemoStatus(event.intent);
        if (!isQmemoOff) {
            saveAndSendAck(event);
        }
    }

    /**
     * The four parsed-message events are only wrapped and forwarded to the matching old or new
     * receiver, or to the sender's ack handling.
     */
    public final void onEventAsync(final LocalMessage.FileParsed event) {
        mFrmO.receive(new Receiver.ReceiveMessageOld(event));
    }

    public final void onEventAsync(final LocalMessage.FileAckParsed event) {
        mFsmO.receiveAck(new Sender.SendAckOld(event));
    }

    public final void onEventAsync(final LocalMessage.BigFileParsed event) {
        mFrm.receive(new Receiver.ReceiveMessage(event));
    }

    public final void onEventAsync(final LocalMessage.BigFileAckParsed event) {
        mFsm.receiveAck(new Sender.SendAck(event));
    }

    /**
     * Each new connection starts from the oldest row with a fresh retry count.
     */
    public final void onEventAsync(final ConnectionEvent.Connected event) {
        sendQueuedFile(true, Files.EMPTY_ID);
    }

    /**
     * Clears the flag and empties the queue, but unlike cleanUpByLifeCycle it does not cancel a
     * send in flight.
     */
    public final void onEventAsync(final ConnectionEvent.Disconnected event) {
        clearSending();
        FileQueueAdapter.getAdapter().delete(
                FileQueueAdapter.DELETE_ALL,
                Long.toString(Files.EMPTY_ID));
    }

    /**
     * For a failed FILE message the same row is retried without resetting the count. After one
     * attempt the count is already 1, so 1 < 1 fails and the row is deleted, and the next one
     * starts.
     */
    public final void onEventAsync(final FlowEvent.SendFailure event) {
        PeerMessage.PeerMessageType peerMsgType = event.sourceMessage.getPeerMessageType();

        if (peerMsgType == PeerMessage.PeerMessageType.FILE) {
            long id = event.sourceMessage.getOriginalPeerFile().getId();
            Logging.i("PeerMessageType.FILE event!!!  id:" + id);

            clearSending();
            sendQueuedFile(false, id);
        }
    }

    public final void onEventAsync(final FileEvent.Cancel event) {
        if (isSending()) {
            // Only the new-protocol sender receives the cancel request.
            mFsm.cancel(event.reqId);
        }
    }

    public final void onEventAsync(final FileEvent.InternalFail event) {
        clearSending();
        // The event carries the queue row id that getFirstQueuedFile failed on.
        sendQueuedFile(false, event.reqId);
    }

    /**
     * Returns true only when the type is "QMEMO" and "qmemo/enabled" is false, or unset, in both
     * the local and the peer properties. A RemoteException yields false, so the request is handled
     * normally.
     */
    public boolean checkQmemoStatus(final PeerIntent intent) {
        try {
            // 1. check file type.
            if ("QMEMO".equals(intent.getType())
                    // 2. check local client settings
                    && !Properties.fromLocalClient(mContext).getBoolean("qmemo/enabled", false)
                    // 3. check peer client settings
                    && !Properties.fromPeerClient(mContext).getBoolean("qmemo/enabled", false)) {
                Logging.i("qmemo is off");
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }
}
