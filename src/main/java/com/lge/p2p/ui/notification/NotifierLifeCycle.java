/*
 * Creates a single Notifier when the P2P state turns on and tears it down when the state turns
 * off. Both paths are synchronized on the null check, so repeated state events neither create a
 * second instance nor clean up twice.
 */
package com.lge.p2p.ui.notification;

import android.app.Service;

import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.module.PrivateModule;
import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

public class NotifierLifeCycle extends PrivateModule
{

    private Notifier instance;

    public void onEvent(P2pEvent.StateChanged event)
    {
        Logging.d(event);
        if (event.on)
        {
            // The event's context must be a Service here, or the cast throws.
            bear((Service) event.context);
        } else
        {
            die();
        }
    }

    private synchronized void bear(Service service)
    {
        if (instance == null)
        {
            instance = new Notifier(service);
            // Registering as sticky delivers the latest sticky events to the new Notifier right
            // away.
            EventBus.getDefault().registerSticky(instance);
        }
    }

    private synchronized void die()
    {
        if (instance != null)
        {
            instance.cleanUp();
            EventBus.getDefault().unregister(instance);
            instance = null;
        }
    }
}
