/*
 * Base for the connection states that react to Command events. A state replaces itself by posting
 * its successor on the bus given to setConnectionEventBus. Equality is by exact class, so two
 * instances of the same state compare equal, and a caller can treat a successor of the same kind
 * as no change.
 */
package com.lge.p2p.connection;

import com.lge.p2p.utils.LooperEventBus;

public abstract class CommandedConnection {
    private LooperEventBus mConnectionEventBus;

    public void setConnectionEventBus(LooperEventBus eventBus) {
        this.mConnectionEventBus = eventBus;
    }

    /**
     * Does nothing until setConnectionEventBus has been called.
     */
    protected void changeImpl(CommandedConnection impl) {
        if (mConnectionEventBus != null) {
            mConnectionEventBus.post(impl);
        }
    }

    abstract public void onEventAsync(Command.SendData command);

    abstract public void onEventAsync(Command.On command);

    abstract public void onEvent(Command.Stop command);

    abstract public void onEventAsync(Command.Connect command);

    @Override
    public int hashCode() {
        return getClass().hashCode() + 1;
    }

    @Override
    public boolean equals(Object o) {
        // The two isAssignableFrom checks together hold only when both objects have exactly the
        // same class.
        return o != null // if some is equal to null, not same
                && (getClass().isAssignableFrom(o.getClass()))
                && (o.getClass().isAssignableFrom(getClass()));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
