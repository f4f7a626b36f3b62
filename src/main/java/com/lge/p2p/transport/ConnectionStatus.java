/*
 * Lists the connection states a transport can be in, each tied to an integer code: STATUS_NONE is
 * -1 and the others run from 1 to 7.
 */
package com.lge.p2p.transport;

public enum ConnectionStatus {
    STATUS_NONE(-1),
    STATUS_LISTEN(1),
    STATUS_CONNECTING(2),
    STATUS_CONNECTED(3),
    STATUS_DISCONNECTED(4),
    STATUS_DISCOVERING(5),
    STATUS_ENABLING(6),
    STATUS_ENABLED(7);

    private int mStatus;

    private ConnectionStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
