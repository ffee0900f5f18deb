package com.dradelio.nextbus.web;

/**
 * Raised when a web service call fails: the server can't be reached or its answer can't be read.
 */
public class WSError extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until setMessage; getMessage returns this field, not the message Exception keeps.
	 */
	private String message;

	public WSError() {
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
