package com.lge.protocols.protobuffer;

import com.google.protobuf.ByteString;
import com.lge.protocols.protobuffer.gen.PeerFileProtocol;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;

/**
 * This class PeerFile send / receive small files
 * 
 * 
 */
public class PeerFile {

	private long mId;
	/**
	 * Holds a whole small file in one message, unlike PeerBigFile, which splits data into numbered
	 * chunks.
	 */
	final PeerFileProtocol.PeerFile.Builder mBuilder = PeerFileProtocol.PeerFile.newBuilder();

	/**
	 * Constructs new PeerFile Instance
	 */
	PeerFile() {

	}

	/**
	 * It creates PeerFile message consist of file and intent will be delivered
	 * to peer.
	 * 
	 * @param id
	 *            the id of the file which only is comprised of byte array type.
	 * @param bsFile
	 *            the byte array type data of the file to be sent.
	 * @param fileDestination
	 *            the path of the the file to be sent.
	 * @param intent
	 *            initial PeerIntent to be delivered to a remote peer, if file
	 *            is successfully received.
	 * @param type
	 *            ComponentType
	 * @param cbIntent
	 *            the Callback Intent.
	 * 
	 * @return PeerFile Instance.
	 */
	public static PeerFile getPeerFile(final long id, final ByteString bsFile, final String fileDestination,
			final PeerIntent intent, final PeerIntentProtocol.PeerIntent.ComponentType type, final PeerIntent cbIntent) {

		final PeerFile pf = new PeerFile();

		pf.mBuilder.setId(id);
		if (bsFile != null) {
			pf.mBuilder.setFile(bsFile);
		}
		if (fileDestination != null) {
			pf.mBuilder.setFileName(fileDestination);
		}
		// The error callback is attached only when a main intent exists; a cbIntent without an
		// intent is ignored. Both intents get the same component type and are changed in place.
		if (intent != null) {
			intent.builder.setComponentType(type);
			if (cbIntent != null) {
				cbIntent.builder.setComponentType(type);
				intent.builder.setErrorCallback(cbIntent.builder);
			}
			pf.mBuilder.setIntent(intent.builder);
		}

		pf.mId = id;
		return pf;
	}

	public long getId() {
		return mId;
	}
}
