/*
 * Ties collector components to application and connection events. ApplicationCreated stores the
 * application as context and starts a Collector on its application context, and
 * ApplicationTerminated stops both the Collector and any install receiver. Connected creates and
 * starts an AppInstallReceiver with the stored context, and Disconnected stops it. Connected
 * relies on ApplicationCreated having set mContext first.
 */
package com.lge.p2p.collector;

import android.content.Context;

import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.ApplicationTerminated;
import com.lge.p2p.module.PrivateModule;

public class CollectorLifeCycle extends PrivateModule {
    /**
     * Set only by ApplicationCreated; the connection handlers use it to start and stop the install
     * receiver.
     */
    private Context mContext;
    private AppInstallReceiver mAppInstallReceiver;
    private Collector          mCollector;

    @SuppressWarnings("UnusedDeclaration")
    public synchronized void onEvent(ApplicationCreated event) {
        mContext = event.application;
        bearAll(mContext);
    }

    @SuppressWarnings("UnusedDeclaration")
    public synchronized void onEvent(ApplicationTerminated event) {
        this.dieAll(event.application);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(ConnectionEvent.Connected event) {
        // NOTE, app install/uninstall monitor should be active whenever QPair is connected.
        mAppInstallReceiver = new AppInstallReceiver();
        mAppInstallReceiver.bear(mContext);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(ConnectionEvent.Disconnected event) {
        // The null check lets Disconnected arrive without a prior Connected, or after dieAll has
        // already stopped the receiver.
        if (mAppInstallReceiver != null) {
            mAppInstallReceiver.die(mContext);
            mAppInstallReceiver = null;
        }
    }

    /* private methods */

    private void bearAll(Context context) {
        mCollector = new Collector(context.getApplicationContext());
        mCollector.bear();
    }

    /**
     * Nulling each field after die() means a repeated terminate event, or a later Disconnected,
     * skips the components that are already stopped.
     */
    private void dieAll(Context context) {
        if (mCollector != null) {
            mCollector.die();
            mCollector = null;
        }
        if (mAppInstallReceiver != null) {
            mAppInstallReceiver.die(context.getApplicationContext());
            mAppInstallReceiver = null;
        }
    }
}
