/*
 * Generic callback for incoming file data, plus two holders that copy fields out of parsed
 * LocalMessage objects: ReceiveMessage for segmented transfers with id, segment numbers and
 * checksum, and ReceiveMessageOld for single-piece transfers with a path and intent.
 */
package com.lge.p2p.files.transmitter;

import com.google.protobuf.ByteString;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.LocalMessage;

public interface Receiver<T> {

    void receive(T msg);

    public static class ReceiveMessage {
        public long id;
        public int maxNumber;
        public int curNumber;
        public long checkSum;
        public ByteString bsFile;
        public String filePathName;
        public LocalIntent localIntent;

        public ReceiveMessage(LocalMessage.BigFileParsed msg) {
            this.id = msg.id;
            // The casts narrow the parsed segment counts to int, the type FileReceiver compares
            // them as.
            this.maxNumber = (int) msg.maxNumber;
            this.curNumber = (int) msg.curNumber;
            this.checkSum = msg.checkSum;
            this.bsFile = msg.bsFile;
            this.filePathName = msg.filePathName;
            this.localIntent = msg.localIntent;
        }
    }

    public static class ReceiveMessageOld {
        public long id;
        public ByteString bsFile;
        public String path;
        public LocalIntent fileIntent;

        public ReceiveMessageOld(LocalMessage.FileParsed msg) {
            this.id = msg.id;
            this.bsFile = msg.bsFile;
            // The parsed filePathName is stored under the name path.
            this.path = msg.filePathName;
            this.fileIntent = msg.pi;
        }
    }
}
