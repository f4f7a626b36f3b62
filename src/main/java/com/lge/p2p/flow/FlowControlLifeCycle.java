/*
 * Ties one FlowControl instance to the application's lifetime: ApplicationCreated builds it and
 * registers it on the default EventBus, and ApplicationTerminated cleans it up and unregisters it.
 * Synchronization and null checks make repeated events no-ops.
 */
package com.lge.p2p.flow;

import android.content.Context;

import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.ApplicationTerminated;
import com.lge.p2p.module.PrivateModule;

import de.greenrobot.event.EventBus;

public class FlowControlLifeCycle extends PrivateModule {

  private FlowControl instance;

  public FlowControlLifeCycle() {

  }

  public void onEvent(ApplicationCreated event) {
    bear(event.application);
  }

  public void onEvent(ApplicationTerminated event) {
    die();
  }

  private synchronized void bear(Context context) {
    if (instance == null) {
      instance = new FlowControl(context, EventBus.getDefault());
      // Sticky registration also delivers the latest sticky events already posted.
      EventBus.getDefault().registerSticky(instance);
    }
  }

  private synchronized void die() {
    if (instance != null) {
      instance.cleanUp();
      EventBus.getDefault().unregister(instance);
      instance = null;
    }
  }
}
