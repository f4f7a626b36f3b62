/*
 * Wraps one PeerMessage with the FlowSink that tracks unacknowledged messages. execute stores each
 * non-ack message in the sink under its message id, which starts its ack timeout, then sends it
 * through the IConnection module.
 */
package com.lge.p2p.flow;

import android.content.Context;

import com.lge.p2p.connection.IConnection;
import com.lge.p2p.module.Modules;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.PeerMessage;

/**
 * 패킷의 처리 방식 정의.
 * FLOW_CONTROL 과정에서 분기 처리되는 구현 클래스.
 * 각 Queue 별 처리 방식 정의.
 */

public class FlowRequest {

  /**
   * Stays MESSAGE_ERROR until FlowChannel's queue lookup assigns the real class; execute uses it
   * to skip sink tracking for acks.
   */
  public FlowPolicy.MESSAGE_TYPE messageType = FlowPolicy.MESSAGE_TYPE.MESSAGE_ERROR;

  private final PeerMessage mMessage;
  private final FlowSink mFlowSink;

  public FlowRequest(PeerMessage job, FlowSink sink) {
    synchronized (this) {
      mMessage = job;
      mFlowSink = sink;
    }
  }

  public void execute(Context context) {
    if (messageType != FlowPolicy.MESSAGE_TYPE.MESSAGE_ACK) {
      mFlowSink.put(mMessage.getMessageId(), mMessage);
    }
    Logging.d(mMessage + " is sent through Connection.");

    Modules.getModuleInterface(context, IConnection.class).send(mMessage);
  }

  public PeerMessage getMessage() {
    return mMessage;
  }

  @Override
  public String toString() {
    return "FlowRequest{" +
            mMessage +
            ", type=" + messageType +
            '}';
  }
}
