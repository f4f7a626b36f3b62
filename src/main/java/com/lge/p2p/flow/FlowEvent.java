/*
 * Event types posted on the EventBus around sending. Send carries a message to transmit, and
 * SendFailure reports a failed message with a cause text. QueueFull is a SendFailure with a fixed
 * cause, and TimeoutOccurred carries no data.
 */
package com.lge.p2p.flow;

import com.lge.protocols.protobuffer.PeerMessage;

public class FlowEvent {

  public static class Send { // to flow control event
    public final PeerMessage message;

    public Send(PeerMessage message) {
      this.message = message;
    }

    @Override
    public String toString() {
      return "Send{message=" + message + '}';
    }
  }

  public static class SendFailure { // from flow control event to client
    public final PeerMessage sourceMessage;
    public final String cause;

    public SendFailure(PeerMessage message, String cause) {
      this.sourceMessage = message;
      this.cause = cause;
    }
  }

  public static class QueueFull extends SendFailure {
    QueueFull(PeerMessage message) {
      super(message, "QPair have internal error");
    }
  }

  static class TimeoutOccurred {
  }
}
