package com.lge.p2p.flow;

import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.PeerMessage;
import com.lge.protocols.protobuffer.gen.PeerMessageProtocol;

/**
 * 큐 삽입 우선순위 정책. 타입별 구분 정책.
 * type 분류시, call type packet을 필수적으로 안전하게 전송하기 위한 결정 판단 로직 구현.
 * message instance 수신, Intent가 생성되어진 대상 어플리케이션 정보를 체크하는 과정.
 * 또한 패킷의 액션 이름에 따른 type 분류 과정, 기본 메시지 타입에 대한 예외사항 등이 존재.
 */

public class FlowPolicy {

  public static final int ACK_TIMEOUT = 20 * 1000;
  public static final int POLICY_SIZE_TRANSFERRING = 5 * 1024;

  /**
   * Checked in order: a packet with an ack value is an ack whatever its action, then call, then
   * the SMS actions, else other.
   */
  public MESSAGE_TYPE whichQueue(PeerMessage message) {
    MESSAGE_TYPE msgType;

    PeerMessageProtocol.PeerMessage.Builder messageBuild = PeerMessage.getWhereMessage(message);

    if (messageBuild != null) {
      String action = messageBuild.getIntentBuilder().getAction();

      if (messageBuild.getPacket().hasAckValue()) {
        Logging.d("Queue - MESSAGE_ACK");
        msgType = MESSAGE_TYPE.MESSAGE_ACK;
      } else if (action != null && action.contentEquals("com.lge.p2pclients.call")) {
        Logging.d("Queue - MESSAGE_CALL");
        msgType = MESSAGE_TYPE.MESSAGE_CALL;
      } else if (action != null && (action.contentEquals("com.lge.p2p.msg") ||
              action.contentEquals("com.lge.p2p.message") ||
              action.contentEquals("com.android.mms"))) {
        Logging.d("Queue - MESSAGE_SMS");
        msgType = MESSAGE_TYPE.MESSAGE_SMS;
      } else {
        Logging.d("Queue - MESSAGE_OTHER");
        msgType = MESSAGE_TYPE.MESSAGE_OTHER;
      }
    } else {
      // A message with no builder gets MESSAGE_ERROR, which matches no queue in FlowChannel.
      Logging.e("Queue - MESSAGE_ERROR");
      msgType = MESSAGE_TYPE.MESSAGE_ERROR;
    }

    return msgType;
  }

  /**
   * True only when a new call message arrives while a non-call message larger than 5 * 1024 = 5120
   * bytes is transferring.
   */
  public boolean shouldCancelTransfer(PeerMessage newMessage, PeerMessage messageOfTransferring) {
    return newMessage != null &&
            messageOfTransferring != null &&
            whichQueue(messageOfTransferring) != MESSAGE_TYPE.MESSAGE_CALL &&
            whichQueue(newMessage) == MESSAGE_TYPE.MESSAGE_CALL &&
            messageOfTransferring.toByteArray().length > POLICY_SIZE_TRANSFERRING;
  }

  enum MESSAGE_TYPE {
    MESSAGE_ACK,
    MESSAGE_CALL,
    MESSAGE_SMS,
    MESSAGE_OTHER,
    MESSAGE_ERROR
  }
}
