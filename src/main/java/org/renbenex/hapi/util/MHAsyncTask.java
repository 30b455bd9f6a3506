package org.renbenex.hapi.util;

import android.os.AsyncTask;

/**
 * A task whose doInBackground runs off the main thread and whose onPostExecute then runs on the
 * main thread with the result.
 */
public abstract class MHAsyncTask<T> {

	public abstract T doInBackground();

	public void onPostExecute(T result) {
	}

	public void execute() {
		new AsyncTask<Void, Void, T>() {
			@Override
			protected T doInBackground(Void... params) {
				return MHAsyncTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(T result) {
				MHAsyncTask.this.onPostExecute(result);
			}
		}.execute();
	}
}
