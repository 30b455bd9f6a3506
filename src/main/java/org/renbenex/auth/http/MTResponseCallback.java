package org.renbenex.auth.http;

/**
 * Answer of an account request, delivered on the main thread.
 */
public interface MTResponseCallback {

	/**
	 * @param success whether the request did what was asked
	 * @param message on failure, the text to show the user; may be null on success
	 */
	void onResponse(boolean success, String message);
}
