/*
 * Read-only view of the reconnect poller: whether polling is running.
 */
package com.lge.p2p.connection;

public interface IReconnect {
    public boolean isPollingStarted();
}
