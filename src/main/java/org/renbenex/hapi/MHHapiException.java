package org.renbenex.hapi;

/**
 * Error raised by the network and I/O helpers. The code tells the kind of failure (for example
 * 5204 for a response that could not be parsed).
 */
public class MHHapiException extends Exception {

	private final int mErrorCode;

	public MHHapiException(String message, int errorCode, Throwable cause) {
		super(message, cause);
		mErrorCode = errorCode;
	}

	/**
	 * Wraps another exception, keeping its message and the given code.
	 */
	public static MHHapiException getHapiException(Exception e, int errorCode) {
		return new MHHapiException(e.getMessage(), errorCode, e);
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return "MHHapiException(" + mErrorCode + "): " + getMessage();
	}
}
