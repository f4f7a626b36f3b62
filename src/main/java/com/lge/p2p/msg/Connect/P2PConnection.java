/*
 * Declares an empty public connection class with no members or behavior.
 */
package com.lge.p2p.msg.Connect;

public class P2PConnection {
}
