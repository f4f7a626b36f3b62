/*
 * Command types posted on an event bus and dispatched by their type; only SendData carries data,
 * the message to send.
 */
package com.lge.p2p.connection;

import com.lge.protocols.protobuffer.PeerMessage;

public interface Command {

    class Connect {
        //starts connecting
    }

    class On {
    }

    class Stop {
    }

    class SendData {
        public final PeerMessage message;

        public SendData(PeerMessage message) {
            this.message = message;
        }
    }
}
