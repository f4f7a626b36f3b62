/*
 * Declares a shared layout tag string constant for popup code.
 */
package com.lge.p2p.msg.popup;

public interface LayoutTag {
	public final String M7_0 = "M7.0";
}
