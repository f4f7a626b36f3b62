package com.lge.protocols.protobuffer;

/**
 * Only the four values other than UNKNOWN_FAILURE map to a handshake suggestion in
 * PeerShakeReturn.
 */
public enum ReturnValue {
	/**
	 * Failure return value ; cause unknown.
	 */
	UNKNOWN_FAILURE,
	/**
	 * Success return value; external hand shake shall proceed as appropriate.
	 */
	OK,
	/**
	 * Success return value; external hand shake can not proceed due to friend server fails.
	 */
	FIND_OTHER_FRIEND,
	/**
	 * Success return value; external hand shake can not proceed due to version mismatch.
	 */
	UPGRADE,
	/**
	 * Success return value; external hand shake can not proceed as friend and local peer are from different brands.
	 */
	FIND_OTHER_BRAND;
}
