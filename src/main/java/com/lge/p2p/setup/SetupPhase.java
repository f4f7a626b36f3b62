/*
 * Setup phases come in threes per step: start, failure and success. Only failures are built with
 * false, which isFailure reports. Setup runs from the properties request to device-name success.
 */
package com.lge.p2p.setup;

public enum SetupPhase {

	PEER_SERVICE_START(true),
	PEER_SERVICE_FAILURE(false),
	PEER_SERVICE_SUCCESS(true),
	
	CONNECTION_START(true),
	CONNECTION_FAILURE(false),
	CONNECTION_SUCCESS(true),
	
	CALL_FOR_PROPERTIES_START(true),
	CALL_FOR_PROPERTIES_FAILURE(false),
	CALL_FOR_PROPERTIES_SUCCESS(true),
	
	DEVICE_NAME_START(true),
	DEVICE_NAME_FAILURE(false),
	DEVICE_NAME_SUCCESS(true),
	
	;
	
	public static final SetupPhase SETUP_START = CALL_FOR_PROPERTIES_START;
	public static final SetupPhase SETUP_END = DEVICE_NAME_SUCCESS;
	
	private boolean mSuccess;

	private SetupPhase(boolean success) {
		mSuccess = success;
	}
	
	public boolean isFailure() {
		return !mSuccess;
	}
}
