/*
 * Marker events with no fields; IpConnection sets its connected flag to true on Connected and to
 * false on Disconnected.
 */
package com.lge.p2p.connection.ip;

public interface IpConnectionEvent
{
    class Connected {}
    class Disconnected {}
}
