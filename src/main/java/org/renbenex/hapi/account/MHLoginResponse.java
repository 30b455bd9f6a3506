package org.renbenex.hapi.account;

/**
 * Outcome of the old username/password login: the server's response code (0 is success) and
 * its message, if any.
 */
public class MHLoginResponse {

	private final int mResponseCode;
	private final String mMessage;

	public MHLoginResponse(int responseCode, String message) {
		mResponseCode = responseCode;
		mMessage = message;
	}
}
