/*
 * Creates and tears down one FileManager as P2pEvent.StateChanged switches on and off. Turning on
 * opens the file queue store, builds the manager and registers it on the default EventBus; turning
 * off unregisters it, runs its cleanup and closes the store. The null check makes repeated on or
 * off events no-ops.
 */
package com.lge.p2p.files;

import android.content.Context;

import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.files.provider.FileQueueAdapter;
import com.lge.p2p.module.PrivateModule;
import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

public class FileManagerLifeCycle extends PrivateModule {

    private FileManager instance;

    public void onEvent(final P2pEvent.StateChanged event) {
        Logging.d(event);

        if (event.on) {
            bear(event.context);
        } else {
            die();
        }
    }

    private synchronized void bear(final Context context) {
        if (instance == null) {
            FileQueueAdapter.onCreate(context);
            instance = new FileManager(context, EventBus.getDefault());
            // Sticky registration also delivers the latest sticky event of each type the manager
            // handles.
            EventBus.getDefault().registerSticky(instance);
        }
    }

    private synchronized void die() {
        if (instance != null) {
            // Unregistering first stops new events from reaching the manager before its queue is
            // emptied.
            EventBus.getDefault().unregister(instance);
            instance.cleanUpByLifeCycle();
            instance = null;

            FileQueueAdapter.onDestory();
        }
    }
}
