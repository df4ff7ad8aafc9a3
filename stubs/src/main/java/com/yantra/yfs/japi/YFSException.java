/*
 * Stand-in for the host platform's API exception: a message, an error code and a description.
 */
package com.yantra.yfs.japi;

public class YFSException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final String errorCode;
	private String errorDescription;

	public YFSException(String message, String errorCode, String errorDescription) {
		super(message);
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
}
