package com.lge.p2p.msg;

/**************************************
 *  DRM License is not valid.             
 **************************************/
public class DrmException extends Exception {

	/**
	 * A checked exception, unlike the ContentRestrictionException family, so callers must catch or
	 * declare it.
	 */
	public DrmException(String message) {
		super(message);
	}
}
