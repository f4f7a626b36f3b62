/*
 * Handles one incoming whole-file message. The relative path is resolved under external storage
 * and checked, and the payload is written there if free space allows. After a successful write,
 * the message's intent is posted on the EventBus pointing at the new file. Every outcome, success
 * or error code, becomes a file ack posted back through the same bus, so the sender always gets a
 * reply.
 */
package com.lge.p2p.files.transmitter.old;

import android.net.Uri;

import com.google.protobuf.ByteString;
import com.lge.p2p.files.Files;
import com.lge.p2p.files.transmitter.Receiver;
import com.lge.p2p.files.utils.FileSpaceHelper;
import com.lge.p2p.files.utils.FileUtils;
import com.lge.p2p.flow.FlowEvent;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class FileReceiverOld implements Receiver<Receiver.ReceiveMessageOld> {
    private EventBus mEventBus;

    public FileReceiverOld(EventBus eventBus) {
        mEventBus = eventBus;
    }

    @Override
    public void receive(ReceiveMessageOld msg) {
        long id = msg.id;
        ByteString bsFile = msg.bsFile;
        // EXTERNAL_STORAGE_PATH already ends with a separator, so msg.path is taken as relative to
        // the storage root.
        String path = FileSpaceHelper.EXTERNAL_STORAGE_PATH + msg.path;
        LocalIntent fileIntent = msg.fileIntent;

        Logging.i("bsFile:" + bsFile);
        Logging.i("path:" + path);

        int ret = checkReceiveData(path, bsFile);

        // RESULT_OK means the message passed validation; any other value is an error code sent
        // back in the ack.
        if (Files.RESULT_OK == ret) {
            if (FileSpaceHelper.isAvailableSpaceToSave()) {
                // cur 0 means an existing file of different length makes the first alternate name
                // "name(1).ext".
                String fileUri = FileUtils.makeFileFromByteString(bsFile, path, 0);
                if (fileUri != null) {
                    sendIntentToTarget(fileUri, fileIntent);
                } else {
                    // A null result covers both a same-length file already present and a failed
                    // write; both are reported as a duplicated save.
                    ret = Files.RESULT_ERROR_DUPLICATED_SAVE;
                }
            } else {
                ret = Files.RESULT_ERROR_RECEIVED_NOSPACE;
            }
        }
        sendFileAck(id, ret);
    }

    /**
     * Returns RESULT_OK when the path and payload are usable, otherwise RESULT_ERROR_RECEIVED_DATA.
     */
    private int checkReceiveData(String fileUri, ByteString bsFile) {
        int result = Files.RESULT_OK;
        if (fileUri == null || bsFile == null || !isInsideStorage(fileUri)) {
            result = Files.RESULT_ERROR_RECEIVED_DATA;
        }
        return result;
    }

    private static boolean isInsideStorage(String path) {
        try {
            // Canonical paths resolve ".." segments, so a msg.path such as "../x" lands outside
            // the base and is rejected.
            String base = new File(FileSpaceHelper.EXTERNAL_STORAGE_PATH).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Comparing against base plus a separator keeps a sibling like "/s/0x" from matching
            // base "/s/0".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void sendIntentToTarget(String fileUri, LocalIntent fileIntent) {
        fileIntent.setDataAndType(Uri.parse(fileUri), fileIntent.getType());
        mEventBus.post(fileIntent);
    }

    private void sendFileAck(long id, int ret) {
        String result = Files.checkResult(ret);
        mEventBus.post(new FlowEvent.Send(PeerMessage.getFileAckMessage(id, result)));
    }

}
