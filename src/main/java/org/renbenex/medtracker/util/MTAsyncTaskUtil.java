package org.renbenex.medtracker.util;

import android.os.AsyncTask;

public class MTAsyncTaskUtil {

	/**
	 * runOnBackground runs on a worker thread; its result goes to runOnPostExecute on the main
	 * thread.
	 */
	public interface MTAsyncHandler<T> {
		T runOnBackground();

		void runOnPostExecute(T result);
	}

	/**
	 * The task is returned unstarted; call execute() on it.
	 */
	public static <T> AsyncTask<Void, Void, T> generateAsyncTaskForHandler(final MTAsyncHandler<T> handler) {
		return new AsyncTask<Void, Void, T>() {
			@Override
			protected T doInBackground(Void... params) {
				return handler.runOnBackground();
			}

			@Override
			protected void onPostExecute(T result) {
				handler.runOnPostExecute(result);
			}
		};
	}
}
