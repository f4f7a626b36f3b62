package com.lge.p2p.flow;

import android.os.Handler;
import android.os.Looper;

import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 데이터 전송 후 응답을 기다리고 처리하는 제어 로직 구현.
 * 메시지 무결성 요청시 delay 타임 초과 및 누락 처리.
 * 해당 기능 구현을 위해 ConcurrentHashMap 오브젝트 생성.
 * 누락된 ack를 계속 삭제해 줌으로써 메모리 경량화 처리.
 */

public class FlowSink extends ConcurrentHashMap<Integer, PeerMessage> {
  /**
   * Each put schedules a main-looper check ACK_TIMEOUT (20000 ms) later that posts TimeoutOccurred
   * if the id is still waiting.
   */
  private static final long serialVersionUID = 5432167890L;

  private final Handler mAckTimeoutHandler = new Handler(Looper.getMainLooper());

  @Override
  public PeerMessage put(final Integer key, PeerMessage value) {
    // Putting an id again adds a second timer; the first one that finds the id still present posts
    // the timeout.
    ackTimeoutHandler(key);

    return super.put(key, value);
  }

  @Override
  public PeerMessage remove(Object key) {
    return super.remove(key);
  }

  @Override
  public PeerMessage get(Object key) {
    return super.get(key);
  }

  @Override
  public void clear() {
    Logging.v("clear - size () : " + this.size());
    // Every message still awaiting an ack is reported to its client as failed before the map is
    // emptied.
    for (PeerMessage msg : values()) {
      Logging.w("FlowEvent.SendFailure");
      EventBus.getDefault().post(new FlowEvent.SendFailure(msg, "Connection is not stable"));
    }

    super.clear();
  }

  // create a delayed call
  private void ackTimeoutHandler(final int messageId) {
    mAckTimeoutHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (containsKey(messageId)) {
          EventBus.getDefault().post(new FlowEvent.TimeoutOccurred());
          Logging.d("eventBus.post - FlowEvent.TimeoutOccurred : " + messageId);
        }
      }
    }, FlowPolicy.ACK_TIMEOUT);
  }
}
