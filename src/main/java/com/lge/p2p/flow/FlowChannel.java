/*
 * Buffers outgoing FlowRequest objects in four bounded deques, one per message class chosen by
 * FlowPolicy, and hands them to a consumer in fixed priority order: ack, then call, SMS and other.
 * Producers call putRequest or putFirst. The consumer blocks in takeRequest on this object's
 * monitor, and each successful put or take calls notifyAll to wake waiting threads. A request that
 * is unclassified or finds its queue full is not queued; a QueueFull event is posted instead.
 * clear drops pending acks silently and reports each other pending request as a SendFailure.
 */
package com.lge.p2p.flow;

import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.PeerMessage;

import de.greenrobot.event.EventBus;

import java.util.concurrent.LinkedBlockingDeque;

/*
 * 통신 큐 생성.
 * Call Queue, SMS Queue, Other Queue, Ack Queue 생성.
 * 패킷이 형성된 오브젝트를 큐에 넣고 빼는 역할.
 * 생산자와 소비자 모델 형성.
 */

/*
 * Generation of communication queue.
 * Generate Call Queue, SMS Queue, Other Queue, Ack Queue.
 * 
 * To insert and remove the packet formed object into the queue.
 * Produce a model of producers and consumers.
 */
public class FlowChannel {
  /**
   * Capacity of each deque, so up to 4000 requests can be pending across all four.
   */
  private static final int MAX_REQUEST = 1000;

  private LinkedBlockingDeque<FlowRequest> mAckQueue;
  private LinkedBlockingDeque<FlowRequest> mCallQueue;
  private LinkedBlockingDeque<FlowRequest> mSmsQueue;
  private LinkedBlockingDeque<FlowRequest> mOtherQueue;
  private final FlowPolicy mFlowPolicy;

  public FlowChannel(FlowPolicy flowPolicy) {
    mFlowPolicy = flowPolicy;
    mAckQueue = new LinkedBlockingDeque<>(MAX_REQUEST);
    mCallQueue = new LinkedBlockingDeque<>(MAX_REQUEST);
    mSmsQueue = new LinkedBlockingDeque<>(MAX_REQUEST);
    mOtherQueue = new LinkedBlockingDeque<>(MAX_REQUEST);
  }

  // Queue insertion
  public synchronized void putRequest(FlowRequest request) {
    // Returns null when the policy gives MESSAGE_ERROR, so an unclassifiable message is also
    // reported through the queue-full path.
    LinkedBlockingDeque<FlowRequest> queue = getQueue(request);

    // offer does not block; it returns false once that deque already holds 1000 requests.
    if (queue == null || !queue.offer(request)) {
      Logging.w(request + " has not been put into queue.");

      Logging.w(request.messageType + " queue is full");
      queueFullError(request);

      return;
    }

    Logging.d(request + " has been put into queue.");
    // Wakes the worker blocked in takeRequest.
    notifyAll();
  }

  private void queueFullError(FlowRequest request) {
    EventBus.getDefault().post(new FlowEvent.QueueFull(request.getMessage()));
  }

  // Queue removal
  synchronized FlowRequest takeRequest() throws InterruptedException {
    // The sum covers all four deques and is rechecked after every wakeup; an interrupt during wait
    // is only logged, and waiting continues.
    while (mAckQueue.size() + mCallQueue.size() + mSmsQueue.size() + mOtherQueue.size() <= 0) {
      try {
        wait();
      } catch (InterruptedException e) {
        Logging.e("Error - Queue Empty");
      }
    }

    // Runs while holding the monitor with at least one deque non-empty, so the take inside cannot
    // block.
    FlowRequest request = getFlowRequest();

    Logging.d(request + " has been take from queue.");
    // Releases putFirst callers waiting in wait for room in a full deque.
    notifyAll();

    return request;
  }

  private FlowRequest getFlowRequest() throws InterruptedException {
    FlowRequest request = null;

    // First non-empty deque wins. Example: with 0 acks, 2 call and 5 SMS requests pending, a call
    // request is returned.
    if (mAckQueue.size() > 0)
      request = mAckQueue.take();
    else if (mCallQueue.size() > 0)
      request = mCallQueue.take();
    else if (mSmsQueue.size() > 0)
      request = mSmsQueue.take();
    else if (mOtherQueue.size() > 0)
      request = mOtherQueue.take();
    else
      Logging.e("Error - Queue Empty");

    return request;
  }

  private LinkedBlockingDeque<FlowRequest> getQueue(FlowRequest request) {
    // Besides choosing the deque, the switch below stamps the request's messageType, which
    // FlowRequest.execute reads later.
    FlowPolicy.MESSAGE_TYPE msgType = mFlowPolicy.whichQueue(request.getMessage());

    LinkedBlockingDeque<FlowRequest> queue = null;

    switch (msgType) {
      case MESSAGE_ACK:
        request.messageType = FlowPolicy.MESSAGE_TYPE.MESSAGE_ACK;
        queue = mAckQueue;
        break;
      case MESSAGE_CALL:
        request.messageType = FlowPolicy.MESSAGE_TYPE.MESSAGE_CALL;
        queue = mCallQueue;
        break;
      case MESSAGE_SMS:
        request.messageType = FlowPolicy.MESSAGE_TYPE.MESSAGE_SMS;
        queue = mSmsQueue;
        break;
      case MESSAGE_OTHER:
        request.messageType = FlowPolicy.MESSAGE_TYPE.MESSAGE_OTHER;
        queue = mOtherQueue;
        break;
      default:
        Logging.e("Error - Non order of priority");
        break;
    }

    return queue;
  }

  /**
   * Inserts at the head, ahead of requests of the same class. While that deque is full it waits
   * until takeRequest frees a slot. An unclassified request is dropped without any event.
   */
  public synchronized void putFirst(FlowRequest request) {
    try {
      LinkedBlockingDeque<FlowRequest> queue = getQueue(request);

      if(queue != null) {
        while (!queue.offerFirst(request)) {
          wait();
        }
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    notifyAll();
  }

  /**
   * Counts only the call, SMS and other deques; acks are excluded. Not synchronized.
   */
  public int getSize() {
    Logging.d("callQueue.size, smsQueue.size, otherQueue.size : " + mCallQueue.size() + ","
        + mSmsQueue.size() + "," + mOtherQueue.size());
    return mCallQueue.size() + mSmsQueue.size() + mOtherQueue.size();
  }

  public synchronized void clear() {
    Logging.d("clear");

    // not raise client error
    mAckQueue.clear();

    // raise client error
    int size = getSize();
    // The count is a snapshot of the three non-ack deques, which are drained in priority order;
    // acks were already cleared above.
    for (int i = 0; i < size; i++) {
      try {
        FlowRequest request;
        request = getFlowRequest();

        if (request != null) {
          PeerMessage msg = request.getMessage();
          Logging.d("FlowEvent.SendFailure");
          EventBus.getDefault().post(new FlowEvent.SendFailure(msg, "QPair is off"));
        }
      } catch (InterruptedException e) {
        Logging.w("InterruptedException : FlowChannel clear Exception");
      }
    }
    // Empties anything still left after the loop.
    mCallQueue.clear();
    mSmsQueue.clear();
    mOtherQueue.clear();
  }
}
