package com.lge.protocols.protobuffer;

import com.google.protobuf.ByteString;
import com.lge.protocols.protobuffer.gen.PeerBigFileProtocol;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;

/**
 * This class PeerBigFile send / receive large files
 * 
 * 
 */
public class PeerBigFile {

	private long mId;
	/**
	 * Each call to getPeerBigFile builds one chunk; curNumber and maxNumber place the chunk within
	 * the whole file.
	 */
	final PeerBigFileProtocol.PeerBigFile.Builder mBuilder = PeerBigFileProtocol.PeerBigFile.newBuilder();

	/**
	 * Constructs new PeerBigFile Instance
	 */
	PeerBigFile() {

	}

	/**
	 * It creates PeerBigFile message consist of file and intent will be
	 * delivered to peer.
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
	 * @param type
	 *            ComponentType
	 * @param cbIntent
	 *            the Callback Intent.
	 * 
	 * @return PeerBigFile Instance.
	 */
	public static PeerBigFile getPeerBigFile(final long id, final long maxNumber, final long curNumber,
			final long checkSum, final ByteString bsFile, final String fileDestination,
			final PeerIntent intent, final PeerIntentProtocol.PeerIntent.ComponentType type, final PeerIntent cbIntent) {

		final PeerBigFile pf = new PeerBigFile();

		pf.mBuilder.setId(id);
		pf.mBuilder.setMaxNumber(maxNumber);
		pf.mBuilder.setCurNumber(curNumber);
		pf.mBuilder.setCheckSum(checkSum);
		// Null file data or destination leaves that field unset rather than throwing from the
		// protobuf setter.
		if (bsFile != null) {
			pf.mBuilder.setFile(bsFile);
		}
		if (fileDestination != null) {
			pf.mBuilder.setFileName(fileDestination);
		}
		// The component type is written into the caller's own intent builder, so the passed
		// PeerIntent is changed. cbIntent is not used here, so big file chunks carry no error
		// callback.
		if (intent != null) {
			intent.builder.setComponentType(type);
			pf.mBuilder.setIntent(intent.builder);
		}

		// mId mirrors the id set on the builder so it can be read without building the message.
		pf.mId = id;
		return pf;
	}

	public long getId() {
		return mId;
	}
}
