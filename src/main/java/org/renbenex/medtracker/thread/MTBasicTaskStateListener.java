package org.renbenex.medtracker.thread;

/**
 * Told, on the main thread, when a background task starts, ends with its result, or is
 * cancelled.
 */
public interface MTBasicTaskStateListener {

	void onPreExecute();

	void onPostExecute(Object result);

	void onCancelled();
}
