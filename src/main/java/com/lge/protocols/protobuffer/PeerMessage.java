/*
 * Wraps every outgoing peer message in one protobuf envelope. Static factories build an intent,
 * file, big-file, ack, properties or handshake payload, set the matching wire message type, and
 * record a local PeerMessageType beside it for callers. Each instance takes a process-wide
 * sequential id at construction and stamps it into the envelope's packet sub-message, where
 * getMessageId reads it back. The envelope builder stays mutable until toByteArray or
 * writeDelimitedTo builds and serializes it, so anything changed through getWhereMessage before
 * then is sent.
 */
package com.lge.protocols.protobuffer;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;
import com.lge.protocols.protobuffer.gen.PeerMessageProtocol;
import com.lge.protocols.protobuffer.gen.PeerPacketProtocol;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerMessage {

	public static enum PeerMessageType {
		INTENT, FILE, PACKET, FILE_ACK, BIG_FILE, BIG_FILE_ACK, PROPERTIES, HANDSHAKE, HANDSHAKE_RETURN
	}

	private static final String T = "PeerMessage";

	/**
	 * The counter is seeded with a random value in [0, Integer.MAX_VALUE), so the first id differs
	 * between runs. getAndIncrement keeps ids distinct across threads, and past Integer.MAX_VALUE
	 * the int wraps to negative values.
	 */
	private static AtomicInteger sId = new AtomicInteger((int) (Math.random() * Integer.MAX_VALUE));

	private final int mId;

	final PeerMessageProtocol.PeerMessage.Builder mBuilder = PeerMessageProtocol.PeerMessage.newBuilder();

	/**
	 * Set by each factory; it is null on an instance made directly with the package-private
	 * constructor, and toString then prints type=null.
	 */
	private PeerMessageType mPeerMessageType;
	/**
	 * Only getComponentMessage sets this field, and only getFileMessage sets mOriginalPeerFile, so
	 * both getters return null for every other message type.
	 */
	private PeerIntent mOriginalPeerIntent;
	private PeerFile mOriginalPeerFile;

	PeerMessage() {
		// Calling getPacketBuilder() marks the packet sub-message as present, so every envelope
		// carries a packet holding this id, even when the payload is a file or an intent.
		this.mId = sId.getAndIncrement();
		this.mBuilder.getPacketBuilder().setId(this.mId);
	}

	@Override
	public String toString() {
		return "PeerMessage{" +
				"id=" + this.mId +
				", type=" + this.mPeerMessageType +
				'}';
	}

	static PeerMessage getComponentMessage(final PeerIntentProtocol.PeerIntent.ComponentType type, final PeerIntent intent) {
		// The type is written into the caller's own PeerIntent builder. Reusing one PeerIntent for
		// a second factory call therefore overwrites the type that the first call chose.
		intent.builder.setComponentType(type);

		final PeerMessage msg = new PeerMessage();
		msg.mBuilder.setMesssageType(PeerMessageProtocol.PeerMessage.MessageType.INTENT);
		msg.mBuilder.setIntent(intent.builder);

		msg.mOriginalPeerIntent = intent;
		msg.mPeerMessageType = PeerMessageType.INTENT;
		return msg;
	}

	public static PeerMessage getActivityMessage(final PeerIntent intent, final String requester) {
		final PeerMessage msg = getComponentMessage(PeerIntentProtocol.PeerIntent.ComponentType.START_ACTIVITY, intent);
		Log.d(T, msg + " is created in request from \"" + requester + "\"");
		return msg;
	}

	public static PeerMessage getBroadcastMessage(final PeerIntent intent, final String requester) {
		final PeerMessage msg = getComponentMessage(PeerIntentProtocol.PeerIntent.ComponentType.SEND_BROADCAST, intent);
		Log.d(T, msg + " is created in request from \"" + requester + "\"");
		return msg;
	}

	public static PeerMessage getServiceMessage(final PeerIntent intent, final String requester) {
		final PeerMessage msg = getComponentMessage(PeerIntentProtocol.PeerIntent.ComponentType.START_SERVICE, intent);
		Log.d(T, msg + " is created in request from \"" + requester + "\"");
		return msg;
	}

	public PeerIntent getOriginalPeerIntent() {
		return this.mOriginalPeerIntent;
	}

	static PeerMessage getPacketMessage(final PeerPacketProtocol.PeerPacket.PacketType type, final PeerPacket packet) {
		packet.builder.setPacketType(type);

		final PeerMessage msg = new PeerMessage();
		msg.mBuilder.setMesssageType(PeerMessageProtocol.PeerMessage.MessageType.PACKET);
		// setPacket replaces the whole packet sub-message with the caller's packet, which discards
		// the id the constructor stamped. The next line writes this message's id back so that
		// getMessageId still matches mId.
		msg.mBuilder.setPacket(packet.builder);
		msg.mBuilder.getPacketBuilder().setId(msg.mId);
		msg.mPeerMessageType = PeerMessageType.PACKET;
		return msg;
	}

	/**
	 * It creates PeerMessage for sending file
	 * 
	 * @param type
	 *            the component type name, "START_SERVICE" or "SEND_BROADCAST"
	 * @param id
	 *            the id of the file which only is comprised of byte array type.
	 * @param bsFile
	 *            the byte array type data of the file to be sent.
	 * @param fileDestination
	 *            the path of the the file to be sent.
	 * @param intent
	 *            initial PeerIntent to be delivered to a remote peer, if file
	 *            is successfully received.
	 * @param cbIntent
	 *            the Callback of Intent.
	 * 
	 * @return PeerMessage Instance.
	 */
	public static PeerMessage getFileMessage(final long id, final String type, final ByteString bsFile,
                                             final String fileDestination, final PeerIntent intent, final PeerIntent cbIntent) {

		final PeerMessage msg = new PeerMessage();
		final PeerIntentProtocol.PeerIntent.ComponentType componentType;

		// Only the exact strings START_SERVICE and SEND_BROADCAST map to a component type. Any
		// other value, including null, leaves componentType null, and that null is handed on to
		// PeerFile.getPeerFile.
		if ("START_SERVICE".equals(type)) {
			componentType = PeerIntentProtocol.PeerIntent.ComponentType.START_SERVICE;
		} else if ("SEND_BROADCAST".equals(type)) {
			componentType = PeerIntentProtocol.PeerIntent.ComponentType.SEND_BROADCAST;
		} else {
			componentType = null;
		}

		final PeerFile pf = PeerFile.getPeerFile(id, bsFile, fileDestination, intent, componentType, cbIntent);
		msg.mBuilder.setMesssageType(PeerMessageProtocol.PeerMessage.MessageType.FILE);
		if (pf != null) {
			msg.mBuilder.setFile(pf.mBuilder);
		}
		msg.mPeerMessageType = PeerMessageType.FILE;
		msg.mOriginalPeerFile = pf;
		Log.d(T, msg + " is created");
		return msg;
	}

	public static PeerMessage getFileAckMessage(final long id, final String result) {
		final PeerMessage msg = new PeerMessage();
		final PeerFileAck pfa = PeerFileAck.getPeerFileAck(id, result);

		msg.mBuilder.setMesssageType(PeerMessageProtocol.PeerMessage.MessageType.FILE_ACK);
		msg.mBuilder.setFileAck(pfa.builder);
		msg.mPeerMessageType = PeerMessageType.FILE_ACK;
		Log.d(T, msg + " is created");
		return msg;
	}

	public PeerMessageType getPeerMessageType() {
		return this.mPeerMessageType;
	}

	public PeerFile getOriginalPeerFile() {
		return this.mOriginalPeerFile;
	}

	/**
	 * Builds a bare ACK packet carrying ackValue. The packet id becomes this new message's own id,
	 * so the acknowledged value travels only in ackValue.
	 */
	public static PeerMessage getAckMessage(final int ackValue) {
		final PeerPacket packet = new PeerPacket();
		packet.setAckValue(ackValue);
		final PeerMessage msg = getPacketMessage(PeerPacketProtocol.PeerPacket.PacketType.ACK, packet);
		Log.d(T, msg + " is created.");
		return msg;
	}

	public byte[] toByteArray() {
		return this.mBuilder.build().toByteArray();
	}

	/**
	 * Prefixes the serialized envelope with its varint length, so a reader can split consecutive
	 * messages on one stream, for example with parseDelimitedFrom.
	 */
	public void writeDelimitedTo(final OutputStream outputStream) throws IOException {
		this.mBuilder.build().writeDelimitedTo(outputStream);
	}

	/**
	 * Reads the id from the envelope's packet builder rather than from mId. The two agree for
	 * every factory here, but an edit made through getWhereMessage would change only this one.
	 */
	public int getMessageId() {
		return this.mBuilder.getPacketBuilder().getId();
	}

	/**
	 * Hands out the live envelope builder, not a copy, so edits made through it appear in later
	 * toByteArray and writeDelimitedTo output.
	 */
	public static PeerMessageProtocol.PeerMessage.Builder getWhereMessage(final PeerMessage message) {
		return message.mBuilder;
	}

	public static PeerMessage getPropertiesMessage(final PeerProperties peerProperties) {
		final PeerMessage msg = new PeerMessage();
		msg.mBuilder.setMesssageType(PeerMessageProtocol.PeerMessage.MessageType.PROPERTIES);
		msg.mBuilder.setProperties(peerProperties.builder);
		msg.mPeerMessageType = PeerMessageType.PROPERTIES;

		Log.d(T, msg + " is created.");
		return msg;
	}

	public static PeerMessage getHandshakeMessage(final PeerHandshake handshake) {
		final PeerMessage msg = new PeerMessage();
		msg.mBuilder.setMesssageType(PeerMessageProtocol.PeerMessage.MessageType.HANDSHAKE);
		msg.mBuilder.setHandshake(handshake.builder);
		msg.mPeerMessageType = PeerMessageType.HANDSHAKE;

		Log.d(T, msg + " is created.");
		return msg;
	}

	public static PeerMessage getShakeReturnMessage(final PeerHandshake.PeerShakeReturn shakeReturn) {
		final PeerMessage msg = new PeerMessage();
		msg.mBuilder.setMesssageType(PeerMessageProtocol.PeerMessage.MessageType.HANDSHAKE_RETURN);
		msg.mBuilder.setShakeReturn(shakeReturn.builder);
		msg.mPeerMessageType = PeerMessageType.HANDSHAKE_RETURN;

		Log.d(T, msg + " is created.");
		return msg;
	}

	/**
	 * It creates PeerBigFileMessage for sending large file.
	 * 
	 * @param id
	 *            the id of the file which only is comprised of byte array type.
	 * @param bsFile
	 *            the partial of big file data of the file to be sent.
	 * @param fileDestination
	 *            the path of the the file to be sent.
	 * @param intent
	 *            initial PeerIntent to be delivered to a remote peer, if file
	 *            is successfully received.
	 * @param cbIntent
	 *            the Callback of Intent.
	 * 
	 * @return PeerMessage Instance.
	 */
	public static PeerMessage getBigFileMessage(final long id, final long maxNumber, final long curNumber, final long checkSum,
			final ByteString bsFile, final String fileDestination, final PeerIntent intent, final PeerIntent cbIntent) {
		final PeerMessage msg = new PeerMessage();
		// Big-file chunks are always sent with the START_SERVICE component type, unlike
		// getFileMessage, which takes the type as a string.
		final PeerIntentProtocol.PeerIntent.ComponentType componentType = PeerIntentProtocol.PeerIntent.ComponentType.START_SERVICE;

		final PeerBigFile pbf = PeerBigFile.getPeerBigFile(id, maxNumber, curNumber, checkSum, bsFile, fileDestination,
				intent, componentType, cbIntent);
		msg.mBuilder.setMesssageType(PeerMessageProtocol.PeerMessage.MessageType.BIG_FILE);
		if (pbf != null) {
			msg.mBuilder.setBigFile(pbf.mBuilder);
		}
		msg.mPeerMessageType = PeerMessageType.BIG_FILE;
		Log.d(T, msg + " is created.");
		return msg;
	}

	/**
	 * The ack echoes the chunk number cur and the file name alongside the id. The file name and
	 * result are set only when they are non-null.
	 */
	public static PeerMessage getBigFileAckMessage(final long id, final long cur, final String fileName, final String result) {
		final PeerMessage msg = new PeerMessage();
		final PeerBigFileAck bigFileAck = PeerBigFileAck.getPeerBigFileAck(id, cur, fileName, result);

		msg.mBuilder.setMesssageType(PeerMessageProtocol.PeerMessage.MessageType.BIG_FILE_ACK);
		msg.mBuilder.setBigFileAck(bigFileAck.builder);
		msg.mPeerMessageType = PeerMessageType.BIG_FILE_ACK;
		Log.d(T, msg + " is created.");
		return msg;
	}
}
