package com.lge.p2p.msg;

/**
 * The ExceedMessageSizeException is an exception, which must be thrown when
 * the MessageSize exceed the Limit
 */
public final class ExceedMessageSizeException extends ContentRestrictionException {
	/** serial version UID */
	private static final long serialVersionUID = 6647713416796190850L;

	/**
	 * Constructs a new ExceedMessageSizeException. 
	 * When the method is called, ExceedMessageSizeException object is created.
	 */
	public ExceedMessageSizeException() {
		
	}
	
	/**
	 * Constructs a new ExceedMessageSizeException. 
	 * When the method is called, ExceedMessageSizeException object is created.
	 * 
	 * @param msg the message be shown
	 */
	public ExceedMessageSizeException(String msg) {
		// Unchecked, because it extends ContentRestrictionException. A handler for that base class
		// also catches it.
		super(msg);
	}
}
