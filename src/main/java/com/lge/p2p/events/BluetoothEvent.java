/*
 * Defines the events posted for Bluetooth state, peer search and peer selection. Most are marker
 * classes with no fields; the rest carry a context, a message and exception, a device map or an
 * address.
 */
package com.lge.p2p.events;

import android.content.Context;

import com.lge.p2p.device.Device;
import com.lge.protocols.protobuffer.PeerMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface BluetoothEvent {

	public static class Connected
	{

	}

	public static class ConnectionFailed
	{

	}

	public static class Disconnected
	{
		public final Context context;

		public Disconnected(Context mContext)
		{
			this.context = mContext;
		}
	}
    
    public static class TurnedOn
    {
        
    }

    public static class PairBroken
    {

    }  
	
	/**
	 * Adds no fields of its own; the message, the exception and toString come from
	 * ConnectionEvent.MessageNotSent.
	 */
	public static class MessageNotSent extends ConnectionEvent.MessageNotSent
	{
		public MessageNotSent(PeerMessage message, Exception exception)
		{
			super(message, exception);
		}
	}
	
	public static class PeerCandidateList
	{
		public final Map<String, String> devices;

		/**
		 * Builds a map from display name to address. If two devices share a display name, the
		 * later one in the list wins, and the finished map is wrapped read-only.
		 */
		public PeerCandidateList(List<Device> dev)
		{
			int deviceCount = dev.size();
			
			Map<String, String> temp_device = new HashMap<String, String>();
			
			for(int i = 0; i < deviceCount; i++)
			{
				Device device = dev.get(i);
				temp_device.put(device.getDisplayName(), device.getAddress());
			}
			
			devices = Collections.unmodifiableMap(temp_device);
		}
	}
	
	public static class PeerCandidateFound
	{
		public final Map<String, String> devices;

		public PeerCandidateFound(Map<String, String> devices)
		{
			// Keeps the caller's map as passed, without the read-only wrapping that
			// PeerCandidateList applies.
			this.devices = devices;
		}
	}
	
	public static class PeerSearch
	{

	}
	
	public static class PeerSearchStop
	{

	}
	
	public static class PeerSelected
	{
		public String deviceAddr = null;
		public PeerSelected(String data)
		{
			this.deviceAddr = data;
		}
	}
	
	public static class PollingStart
	{

	}
}
