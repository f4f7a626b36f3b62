package com.lge.p2p.flow;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalMessage;
import com.lge.protocols.protobuffer.LocalPacket;
import com.lge.protocols.protobuffer.PeerMessage;
import com.lge.protocols.protobuffer.gen.PeerPacketProtocol;

import de.greenrobot.event.EventBus;

/**
 * 송신 패킷에 대한 오브젝트가 처리되는 과정, ack 수신 시 type 과 상관 없이 skip 되는 과정 구현. 관련 설정 클래스 생성.
 * 각각의 클래스 이벤트에 대한 핸들러 구현.
 * 전송 실패에 대한 클라이언트 에러 통신.
 * 서비스가 종료되는 시점의 스토리지 클리어 처리.
 */

class FlowControl {

  /**
   * Owns the channel, the worker thread and the sink of messages awaiting acks.
   */
  private final Context mContext;
  private final FlowWorker mFlowWorker;
  private final FlowSink mFlowSink;

  private EventBus mEventBus;
  private FlowChannel mChannel;
  private FlowPolicy mPolicy;
  private volatile boolean mTerminated = false;

  FlowControl(final Context context, final EventBus bus) {
    mContext = context;
    mEventBus = bus;
    mPolicy = new FlowPolicy();
    mChannel = new FlowChannel(mPolicy);

    mFlowWorker = new FlowWorker("FlowWorker", mContext, mChannel);
    mFlowSink = new FlowSink();

    mFlowWorker.start();
  }

  // flow control start
  public void onEvent(FlowEvent.Send event) {
    if (mTerminated) {
      Logging.d("FlowEvent.SendFailure");
      mEventBus.post(new FlowEvent.SendFailure(event.message, "QPair is off"));
    } else {
      FlowRequest request = new FlowRequest(event.message, mFlowSink);
      mChannel.putRequest(request);
    }
  }

  // flow control end
  void cleanUp() {
    mTerminated = true;
    storageClear();
  }

  // send Message timeover
  public void onEvent(FlowEvent.TimeoutOccurred timeoutOccurred) {
    // A single ack timeout fails every pending and queued message, not just the one that timed
    // out.
    storageClear();
  }

  public void storageClear() {
    mFlowSink.clear();
    mChannel.clear();
  }

  // Message send failure
  public void onEvent(ConnectionEvent.MessageNotSent event) {
    // Stops tracking the message so a later timeout or clear does not report it a second time.
    mFlowSink.remove(event.message.getMessageId());

    mEventBus.post(new FlowEvent.SendFailure(event.message, event.exception.getMessage()));
  }

  // Message receive
  public void onEvent(LocalMessage.AckReceived messageReceived) {
    if (messageReceived == null) {
      Logging.d("Message ID is null");
      return;
    }

    // Answers a received message with an ack; posting it as Send routes it through the channel's
    // ack queue.
    PeerMessage message = PeerMessage.getAckMessage(messageReceived.messageId);

    mEventBus.post(new FlowEvent.Send(message));
    Logging.d("Ack send to peer, Message ID is " + messageReceived.messageId);
  }

  // packet parsing
  public void onEvent(LocalMessage.PacketParsed packetParsed) {
    if (packetParsed == null)
      return;

    LocalPacket packet = packetParsed.packet;
    if (packet.getPacketType() == PeerPacketProtocol.PeerPacket.PacketType.ACK) {
      Log.v("PERF", "send after read and parse* " + SystemClock.uptimeMillis());
      // An incoming ack releases the tracked message, which stops its timeout from firing.
      mFlowSink.remove(packet.ackValue);
    }
  }
}
