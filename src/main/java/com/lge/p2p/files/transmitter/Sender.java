/*
 * Defines the contract for pushing a FileInfo to a peer and consuming that peer's acks of type T.
 * CbSender lets an implementation mark itself busy or idle and ask its owner for the next queued
 * file. SendAckOld and SendAck copy fields out of parsed whole-file and segmented-file ack events.
 */
package com.lge.p2p.files.transmitter;

import com.lge.p2p.files.FileInfo;
import com.lge.protocols.protobuffer.LocalMessage;

public interface Sender<T> {

    public void send(FileInfo fi);

    public void receiveAck(T ack);

    public void cancel(int id);

    public void removeHandler();

    static interface CbSender {
        public void sendQueuedFile(boolean isSend, long id);

        public void setSending();

        public void clearSending();
    }

    static class SendAckOld {
        public long id;
        public String result;

        public SendAckOld(LocalMessage.FileAckParsed event) {
            this.id = event.id;
            this.result = event.result;
        }
    }

    static class SendAck {
        public long id;
        public long cur;
        public String result;
        public String fileName;

        public SendAck(LocalMessage.BigFileAckParsed event) {
            this.id = event.id;
            this.cur = event.curNumber;
            this.result = event.result;
            this.fileName = event.fileName;
        }
    }

}
