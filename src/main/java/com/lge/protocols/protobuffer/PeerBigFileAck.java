package com.lge.protocols.protobuffer;

import com.lge.protocols.protobuffer.gen.PeerBigFileProtocol;

public class PeerBigFileAck {

	/**
	 * The builder stays open so the owning PeerMessage can embed it before it is built.
	 */
	final PeerBigFileProtocol.PeerBigFileAck.Builder builder = PeerBigFileProtocol.PeerBigFileAck.newBuilder();

	/**
	 * It creates PeerBigFileAck message.
	 * 
	 * @param id
	 *            this value is the id which is received from PeerBigFile class.
	 * @param result
	 *            the result value as String type.
	 * 
	 * @return PeerBigFileAck Instance.
	 */
	public static PeerBigFileAck getPeerBigFileAck(final long id, final long cur, final String fileName, final String result) {

		final PeerBigFileAck pbfa = new PeerBigFileAck();
		pbfa.builder.setId(id);
		pbfa.builder.setCurNumber(cur);
		// Null file name or result leaves that field unset instead of passing null to the protobuf
		// setter.
		if (fileName != null) {
			pbfa.builder.setFileName(fileName);
		}
		if (result != null) {
			pbfa.builder.setResult(result);
		}
		return pbfa;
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
