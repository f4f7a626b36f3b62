/*
 * Single consumer thread for a FlowChannel. run loops forever, blocking in takeRequest and
 * executing each request with the stored context, so messages go out one at a time in the
 * channel's priority order. Interrupts are logged and the loop continues.
 */
package com.lge.p2p.flow;

import android.content.Context;

import com.lge.p2p.utils.Logging;

/**
 * flowChannel 에서 데이터를 내보내주는 역할 수행.
 * 별도의 쓰레드로 생성.
 */
public class FlowWorker extends Thread {
  private final FlowChannel mChannel;
  private  Context mContext;

  public FlowWorker(final String name, Context context, final FlowChannel channel) {
    super(name);
    mContext = context;
    mChannel = channel;
    Logging.v("FlowWorker()");
  }

  @Override
  public synchronized void run() {
    FlowRequest request;
    while (true) {
      try {
        request = mChannel.takeRequest();
        if (request != null) {
          request.execute(mContext);
        }
      } catch (InterruptedException e) {
        Logging.w("InterruptedException : FlowWorker Thread run Exception");
      }
    }
  }
}
