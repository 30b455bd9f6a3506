package org.renbenex.medtracker.thread;

import android.os.AsyncTask;

import org.json.JSONArray;

import java.io.File;
import java.util.List;

import org.renbenex.medtracker.support.MTProblemReport;

/**
 * Builds and uploads a problem report off the main thread. Its result is the report id the
 * server gave, or a text saying why there is none.
 */
public class MTProblemReportTask extends AsyncTask<Void, Void, String> {

	private final MTBasicTaskStateListener mListener;
	private final List<File> mFileList;
	private final JSONArray mCustomDataArray;

	/**
	 * @param fileList extra files for the report; may be null
	 * @param customDataArray extra entries for the report's custom data; may be null
	 */
	public MTProblemReportTask(MTBasicTaskStateListener listener, List<File> fileList,
			JSONArray customDataArray) {
		mListener = listener;
		mFileList = fileList;
		mCustomDataArray = customDataArray;
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return new MTProblemReport().send(mFileList, mCustomDataArray);
	}

	@Override
	protected void onPostExecute(String problemReportId) {
		if (mListener != null) {
			mListener.onPostExecute(problemReportId);
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelled();
		}
	}
}
