/*
 * Holds the fields of a packet sub-message (address, id, ack value, version, and the Wi-Fi Direct
 * and Bluetooth command fields) in a protobuf builder that PeerMessage.getPacketMessage wraps into
 * an envelope. Each getter reads the builder directly, so it reflects the latest setter call.
 */
package com.lge.protocols.protobuffer;

import com.lge.protocols.protobuffer.gen.PeerPacketProtocol;

public class PeerPacket {

	PeerPacketProtocol.PeerPacket.Builder builder = PeerPacketProtocol.PeerPacket.newBuilder();

	public void setAddress(final String address) {

		this.builder.setAddress(address);
	}

	public String getAddress() {
		return this.builder.getAddress();
	}

	/**
	 * Once PeerMessage.getPacketMessage wraps this packet, the envelope's copy carries the
	 * message's own id, whatever value is set here.
	 */
	public void setId(final int Id) {
		this.builder.setId(Id);
	}

	/**
	 * The data argument is not read; the result is whatever id the builder currently holds.
	 */
	public int getId(final String data) {
		return this.builder.getId();
	}

	public void setAckValue(final int ackValue) {
		this.builder.setAckValue(ackValue);
	}

	public int getAckValue() {
		return this.builder.getAckValue();
	}

	public void setVersion(final String version) {
		this.builder.setVersion(version);

	}

	public String getVersion() {
		return this.builder.getVersion();

	}

	public String getWifiDirectStatus() {
		return this.builder.getWifiDirectStatus();
	}

	public void setWifiDirectStatus(final String status) {
		this.builder.setWifiDirectStatus(status);
	}

	public String getWifiDirectCommand() {
		return this.builder.getWifiDirectCommand();
	}

	public void setWifiDirectCommand(final String command) {
		this.builder.setWifiDirectCommand(command);
	}

	public int getWifiDirectAck() {
		return this.builder.getWifiDirectAck();
	}

	public void setWifiDirectAck(final int ack) {
		this.builder.setWifiDirectAck(ack);
	}

	public String getBluetoothCommand() {
		return this.builder.getBluetoothCommand();
	}

	public void setBluetoothCommand(final String command) {
		this.builder.setBluetoothCommand(command);
	}

}
