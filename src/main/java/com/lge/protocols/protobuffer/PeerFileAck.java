package com.lge.protocols.protobuffer;

import com.lge.protocols.protobuffer.gen.PeerFileProtocol;

public class PeerFileAck {

	/**
	 * Kept open so PeerMessage can embed it in a FILE_ACK message.
	 */
	final PeerFileProtocol.PeerFileAck.Builder builder = PeerFileProtocol.PeerFileAck.newBuilder();

	/**
	 * It creates PeerFileAck message.
	 * 
	 * @param id
	 *            this value is the id which is received from PeerFile class.
	 * @param result
	 *            the result value as String type.
	 * 
	 * @return PeerFileAck Instance.
	 */
	public static PeerFileAck getPeerFileAck(final long id, final String result) {

		final PeerFileAck pfa = new PeerFileAck();
		pfa.builder.setId(id);
		// A null result leaves the result field unset, since the protobuf setter does not take
		// null.
		if (result != null) {
			pfa.builder.setResult(result);
		}
		return pfa;
	}

	/**
	 * Change Builder instance to Byte Array format.
	 * 
	 * @return Byte Array of Builder.
	 */
	public byte[] toByteArray() {
		return this.builder.build().toByteArray();
	}
}
