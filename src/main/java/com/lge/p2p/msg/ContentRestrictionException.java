package com.lge.p2p.msg;

/**
 * The ContentRestrictionException is an exception, which must be thrown when
 * the content is restricted and should be stopped to be shown. The class is 
 * defined as a {@literal "RuntimeException"}, Therefore it need not be caught. 
 */
public class ContentRestrictionException extends RuntimeException {

	// serial version UID
	private static final long serialVersionUID = 516136015813043499L;

	/**
	 * Constructs a new ContentRestrictionException. 
	 * When the method is called, ContentRestrictionException object is created.
	 */
	public ContentRestrictionException() {
		
	}

	/**
	 * Constructs a new ContentRestrictionException. 
	 * When the method is called, ContentRestrictionException object is created.
	 * 
	 * @param msg the message be shown
	 */
	public ContentRestrictionException(String msg) {
		super(msg);
	}

	/**
	 * Constructs a new ContentRestrictionException. 
	 * When the method is called, ContentRestrictionException object is created.
	 *
	 * @param e the cause as a Throwable
	 */
	public ContentRestrictionException(Exception e) {
		// e becomes the cause, and the detail message becomes e.toString().
		super(e);
	}

}
