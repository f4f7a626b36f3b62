/*
 * Ties property syncing and change watching to the application's lifetime. On ApplicationCreated
 * it builds and registers a PropertiesSynchronizer and registers the file listeners, and on
 * ApplicationTerminated it unregisters both. The handlers are synchronized so a create and a
 * terminate never interleave, and a terminate expects an earlier create, since the listeners need
 * its context.
 */
package com.lge.p2p.properties;

import android.content.Context;

import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.ApplicationTerminated;
import com.lge.p2p.module.PrivateModule;

public class PropertiesLifeCycle extends PrivateModule {
    private PropertiesSynchronizer mPropertiesSynchronizer;
    private PropertiesChangeListener mPropertiesChangeListener;

    public PropertiesLifeCycle() {
        // Built once and reused across cycles, while the synchronizer is created anew on every
        // create.
        mPropertiesChangeListener = new PropertiesChangeListener();
    }

    public synchronized void onEvent(ApplicationCreated applicationCreated) {
        bearAll(applicationCreated.application);
    }

    public synchronized void onEvent(ApplicationTerminated applicationTerminated) {
        dieAll();
    }

    private void bearAll(Context context) {
        mPropertiesSynchronizer = new PropertiesSynchronizer(context.getApplicationContext());
        mPropertiesSynchronizer.bear();
        mPropertiesChangeListener.bear(context);
    }

    private void dieAll() {
        mPropertiesChangeListener.die();
        if (mPropertiesSynchronizer != null) {
            mPropertiesSynchronizer.die();
            mPropertiesSynchronizer = null;
        }
    }
}
