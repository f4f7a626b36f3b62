/*
 * Reports the progress of one file send: the total and current segment numbers, an integer
 * transfer status, the file URL and the related peer intent, all fixed at construction.
 */
package com.lge.p2p.events;

import com.lge.protocols.protobuffer.PeerIntent;

public interface FileSendStatusEvent {

    public static class Send{
        public final int max_segment_num;
        public final int cur_segment_num;
        public final int transfer_status;
        public final String file_url;
        public final PeerIntent peer_intent;

        public Send(int max_segment_num, int cur_segment_num,
                    int transfer_status, String file_url, PeerIntent peer_intent) {
            this.max_segment_num = max_segment_num;
            this.cur_segment_num = cur_segment_num;
            this.transfer_status = transfer_status;
            this.file_url = file_url;
            this.peer_intent = peer_intent;
        }
    }

}
