/*
 * Checked exception the sequence utilities throw for configuration, resource-loading and
 * connection failures, carrying a message, a wrapped cause, or both.
 */
package com.zaldetor.sequence.exception;

public class ZaldetorSequenceException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public ZaldetorSequenceException() {
	}
	
	public ZaldetorSequenceException(String msg) {
		super(msg);
	}
	
	public ZaldetorSequenceException(Throwable cause) {
		super(cause);
	}

	public ZaldetorSequenceException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
