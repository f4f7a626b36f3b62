/*
 * Operations shared by the app-level connection and its bearers: switch on or off, connect, send,
 * and query status.
 */
package com.lge.p2p.connection;

import com.lge.protocols.protobuffer.PeerMessage;

interface IBaseConnection {
    public void forceOn();

    public void on();

    public void off();

    public void connect();

    public void send(PeerMessage message);

    public boolean isConnected();

    public boolean isPolling();
}
