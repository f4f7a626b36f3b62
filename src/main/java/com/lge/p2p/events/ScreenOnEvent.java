/*
 * Defines one On event class with no fields.
 */
package com.lge.p2p.events;

public interface ScreenOnEvent
{
	public static class On
	{

	}
}
