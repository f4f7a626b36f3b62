/*
 * Builds the handshake message a peer sends, carrying its Bluetooth address, an initial-setup flag
 * and a list of key/value app info entries. It also builds the reply, whose suggestion is chosen
 * from a ReturnValue. PeerMessage wraps the builder of either one into its envelope.
 */
package com.lge.protocols.protobuffer;

import com.lge.protocols.protobuffer.gen.PeerHandshakeProtocol;

public class PeerHandshake {

	PeerHandshakeProtocol.PeerHandshake.Builder builder = PeerHandshakeProtocol.PeerHandshake.newBuilder();

	public void setBluetoothMacAddress(final String bluetoothMacAddress) {
		this.builder.setBluetoothMacAddress(bluetoothMacAddress);
	}

	public void setInInitialSetup(final boolean inInitialSetup) {
		this.builder.setInInitialSetup(inInitialSetup);
	}

	public void addAppInfo(final String Key, final String value) {

		// Each call appends a new entry, so adding the same key twice keeps both pairs.
		final PeerHandshakeProtocol.PeerHandshake.AppInfo.Builder b = PeerHandshakeProtocol.PeerHandshake.AppInfo
				.newBuilder().setKey(Key).setValue(value);
		this.builder.addInfo(b);
	}

	public static class PeerShakeReturn {

		PeerHandshakeProtocol.PeerShakeReturn.Builder builder = PeerHandshakeProtocol.PeerShakeReturn.newBuilder();

		public PeerShakeReturn(final ReturnValue returnValue) {

			// UNKNOWN_FAILURE has no matching suggestion and falls to default, which leaves the
			// suggestion field unset.
			switch (returnValue) {
			case OK:
				this.builder.setSuggestion(PeerHandshakeProtocol.PeerShakeReturn.Suggestion.OK);
				break;
			case UPGRADE:
				this.builder.setSuggestion(PeerHandshakeProtocol.PeerShakeReturn.Suggestion.UPGRADE);
				break;
			case FIND_OTHER_FRIEND:
				this.builder.setSuggestion(PeerHandshakeProtocol.PeerShakeReturn.Suggestion.FIND_OTHER_FRIEND);
				break;
			case FIND_OTHER_BRAND:
				this.builder.setSuggestion(PeerHandshakeProtocol.PeerShakeReturn.Suggestion.FIND_OTHER_BRAND);
				break;

			default:
				break;
			}
		}

	}
}
