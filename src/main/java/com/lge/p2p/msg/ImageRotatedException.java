package com.lge.p2p.msg;

/**
 * The ImageRotatedException is an exception, which must be thrown when
 * the image was rotated.
 */
public final class ImageRotatedException extends ContentRestrictionException {
	/** serial version UID */
	private static final long serialVersionUID = 7930107433018014010L;

	/**
	 * Constructs a new ImageRotatedException. 
	 * When the method is called, ImageRotatedException object is created.
	 */
	public ImageRotatedException() {
		
	}
	
	/**
	 * Constructs a new ImageRotatedException. 
	 * When the method is called, ImageRotatedException object is created.
	 * 
	 * @param msg the message be shown
	 */
	public ImageRotatedException(String msg) {
		// Unchecked, because it extends ContentRestrictionException. A handler for that base class
		// also catches it.
		super(msg);
	}
}
