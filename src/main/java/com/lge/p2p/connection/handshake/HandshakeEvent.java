/*
 * Marker event types posted for handshake outcomes and user acknowledgement.
 */
package com.lge.p2p.connection.handshake;

public class HandshakeEvent {
  public static class Refused {}
  public static class Approved {}
  public static class RefusalNotedByUser {}

  public static class Stopped {}
}
