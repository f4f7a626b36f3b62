/*
 * Defines the connection events shared by bearers: availability change, connect, failure,
 * disconnect, unsent message and turn-on.
 */
package com.lge.p2p.events;

import android.content.Context;

import com.lge.protocols.protobuffer.PeerMessage;

public interface ConnectionEvent {
	/**
	 * Carries both the new and the previous availability, so a receiver can tell a change from a
	 * repeat. For example, available true with wasAvailable false marks a switch to available.
	 */
	public static class AvailabilityChanged {
		public final Context context;
		public final boolean available;
		public final boolean wasAvailable;

		public AvailabilityChanged(boolean available, boolean wasAvailable, Context context) {
			this.available = available;
			this.wasAvailable = wasAvailable;
			this.context = context;
		}
	}

	public static class Connected {

	}

	public static class ConnectionFailed {
		/**
		 * Set by whoever posts the event to mark a failure as a handshake failure.
		 */
		public final boolean failHandShake;

		public ConnectionFailed(boolean failHandShake) {
			this.failHandShake = failHandShake;
		}
	}

	public static class Disconnected {
	}

	public static class MessageNotSent {
		public final PeerMessage message;
		public final Exception exception;

		public MessageNotSent(PeerMessage message, Exception exception) {
			this.message = message;
			this.exception = exception;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("MessageNotSent{");
			sb.append("message=").append(message);
			sb.append(", exception=").append(exception);
			sb.append('}');
			return sb.toString();
		}
	}

	public static class TurnedOn {

	}
}
