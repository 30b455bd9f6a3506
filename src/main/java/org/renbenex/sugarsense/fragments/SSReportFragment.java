/*
 * Shows diabetes statistics for a span of 7, 30 or 90 days in a sticky-header list, and exports
 * them as a PDF that the user sends through a share chooser. On resume and on every date change,
 * updateStats builds a DisplayData on a background task and hands it to the adapter. That task
 * gathers blood sugar summaries per type plus an overall entry, recent A1c results, carb summaries
 * with a combined daily entry, the latest eye and foot exams, and raw per-day maps. The result is
 * also kept in dataForDisplay. The report button leads to startPdfSharing, which renders that
 * snapshot to a file and remembers its Uri so onDestroy can delete it. mStatsNumDays is static, so
 * every instance shares its value.
 */
package org.renbenex.sugarsense.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dataentry.model.MTInsulinData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTDateRangePickerView;
import org.renbenex.medtracker.view.MTDateZoomTabPickerView;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.adapter.SSAnalyticsStatisticsAdapter;
import org.renbenex.sugarsense.dao.SSDAO;
import org.renbenex.sugarsense.dao.SSDAO.SSMinMaxAvgDev;
import org.renbenex.sugarsense.dao.SSDiabetesHelper;
import org.renbenex.sugarsense.report.SSPdfReport;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@Instrumented
public class SSReportFragment extends MTFragment implements MTDateRangePickerView.MTDateRangePickerListener {

	private MTDateZoomTabPickerView dateZoomPicker;
	private SSAnalyticsStatisticsAdapter mStatsAdapter;
	private StickyListHeadersListView mListView;
	/**
	 * Uri of the last PDF given to the share chooser. It stays null until the first export
	 * finishes, and each new export overwrites it.
	 */
	private Uri shareFilePath;

	/**
	 * Day span used by the statistics queries and the report. onResume resets it to 7, and
	 * onDateChanged sets it to 30, 90 or 7 when the zoom changes.
	 */
	private static int mStatsNumDays = 7;
	/**
	 * Map keys for the synthetic entries that sit beside the DAO's own keys: the overall glucose
	 * summary in the blood map and the combined carb summary in the carbs map.
	 */
	public static String GLUCOSE_OVERALL = "Overall";
	public static String CARBS_DAILY = "Daily";
	private ProgressDialog pdfLoadingDialog;

	private View mReportBtn;
	/**
	 * Request code given to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int mPermissionCheckActivityCode = 99;
	/**
	 * Last result of updateStats. It is replaced only in onPostExecute on the main thread, and the
	 * PDF export reads it.
	 */
	private DisplayData dataForDisplay;
	private Context contextInstance;

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_analytics;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		contextInstance = getActivity();

		mReportBtn = findViewById(R.id.btn_report);

		// Below KitKat the report button is hidden, so the PDF export cannot be reached there.
		if (!MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.KITKAT)) {
			mReportBtn.setVisibility(View.GONE);
		}

		dateZoomPicker = (MTDateZoomTabPickerView) findViewById(R.id.dp_report);
		dateZoomPicker.setListener(this);

		mReportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{

				// A permission request is made only on an explicit denial. The answer arrives in
				// onRequestPermissionsResult, which starts the export once storage is granted.
				if (ContextCompat.checkSelfPermission(getApplicationContext(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_DENIED) {

					requestPermissions( new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							mPermissionCheckActivityCode);
				} else {
					startPdfSharing();
				}
			}
		});

		mListView = (StickyListHeadersListView) findViewById(R.id.lv_analytics);
		mListView.setDrawingListUnderStickyHeader(false);
		mStatsAdapter = new SSAnalyticsStatisticsAdapter(getActivity(), -1);
		// This only attaches the adapter; the data arrives later through onResume, which calls
		// updateData.
		updateUI();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		switch (requestCode) {
			case mPermissionCheckActivityCode:
				// An empty result array (an interrupted request) or a denial does nothing, so the
				// user has to tap the button again.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startPdfSharing();
				}
				return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume returns to the 7-day span and resets the picker, dropping any range chosen
		// earlier.
		mStatsNumDays = 7;
		dateZoomPicker.reset();
		updateData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the most recently exported file is removed, because shareFilePath holds just one
		// Uri.
		deleteReport();
	}

	private void deleteReport() {
		if (shareFilePath != null) {
			File fDelete = new File(shareFilePath.getPath());
			if (fDelete.exists()) {
				fDelete.delete();
			}
		}
	}

	private void updateData() {
		updateStats();
	}

	private void updateStats() {
		showLoadingDialog();
		new MHAsyncTask<DisplayData>() {
			@Override
			public DisplayData doInBackground() {
				// The window runs from now back by mStatsNumDays days at the same clock time: with
				// 7, noon on the 15th gives noon on the 8th. The date-range queries use this
				// window, while the per-type and raw queries take the day count.
				Calendar today = Calendar.getInstance();
				Calendar daysAgo = Calendar.getInstance();
				daysAgo.add(Calendar.DAY_OF_MONTH, -mStatsNumDays);
				DisplayData data = new DisplayData();
				// Blood data
				Map<String, SSMinMaxAvgDev> glucoseMap = new HashMap<>();

				for (String typeName : SSDiabetesHelper.getAllBloodSugarTypes())
				{
					SSDAO.SSMinMaxAvgDev nums = SSDAO
							.getBloodSugarNumbersForTypeOverLastNDays(typeName,
									mStatsNumDays);
					glucoseMap.put(typeName, nums);
				}

				// The overall entry comes from its own date-range query, not from combining the
				// per-type numbers above.
				glucoseMap.put(
						GLUCOSE_OVERALL,
						SSDAO.getBloodSugarNumbersForDateRange(daysAgo.getTime(),
								today.getTime()));
				data.mBloodValues = glucoseMap;

				// A1C Data
				List<MTHealthData> top3A1c = SSDAO.getTop3A1c(daysAgo.getTime(),
						today.getTime());
				data.a1cData = top3A1c;

				// Carbs data
				Map<String, SSMinMaxAvgDev> carbsMap;
				// The extremes start at opposite ends of the float range, so the first non-null
				// entry sets both min and max.
				float minV = Float.MAX_VALUE;
				float maxV = -Float.MAX_VALUE;
				int count = 0;
				float avg = 0.0f;
				List<Float> devList = new ArrayList<>();

				carbsMap = SSDAO.getCarbsDataWithNumber(daysAgo.getTime(),
						today.getTime());

				Iterator<Map.Entry<String, SSMinMaxAvgDev>> it = carbsMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, SSMinMaxAvgDev> pair = it.next();
					SSMinMaxAvgDev value = pair.getValue();

					if (value != null) {
						if (minV > value.mMin) {
							minV = value.mMin;
						}
						if (maxV < value.mMax) {
							maxV = value.mMax;
						}
						devList.add(value.mDev);
						avg += value.mAvg;
						// count, like the sums, takes only the entries that hold values.
						count++;
					}
				}

				// For example, two entries with min 10/20, max 80/90 and avg 40/60 give Daily min
				// 10, max 90 and avg 50. That average is the plain mean of the entries' averages,
				// not weighted by their reading counts. If no entry holds values, the CARBS_DAILY
				// key is still added, but mapped to null.
				if (count != 0) {
					avg = avg / count;
					float dev = SSDAO.getDeviationFromValues(devList);
					SSDAO.SSMinMaxAvgDev carbDataForAllEvents = new SSDAO.SSMinMaxAvgDev(minV, maxV, avg, dev);
					carbsMap.put(CARBS_DAILY, carbDataForAllEvents);
				} else {
					carbsMap.put(CARBS_DAILY, null);
				}
				data.mCarbsValues = carbsMap;

				// Exam Data

				List<String> examFields = new ArrayList<>();
				// These exam names are passed as literal strings to getLatestExamData.
				examFields.add("Eye exam");
				examFields.add("Foot exam");

				List<MTHealthData> examData = SSDAO
						.getLatestExamData(examFields, daysAgo.getTime(),
								today.getTime());
				data.examData = examData;

				// RAW DATA
				data.mGlucoseMap = SSDAO.getBloodSugarMapForDateRange(mStatsNumDays);
				data.mInsulinMap = SSDAO.getInsulinMapForDateRange(mStatsNumDays);
				data.mCarbsMap = SSDAO.getCarbsMapForDateRange(mStatsNumDays);

				return data;
			}

			@Override
			public void onPostExecute(DisplayData data) {
				dataForDisplay = data;
				mStatsAdapter.clearData();
				mStatsAdapter.setDisplayData(data);
				mStatsAdapter.notifyDataSetChanged();
				MTDebug.log("Updating Stats to num days: " + mStatsNumDays);
				hideLoadingDialog();
			}
		}.execute();
	}

	@SuppressLint("NewApi")
	private void updateUI() {
		mListView.setAdapter(mStatsAdapter);
	}

	/**
	 * The dialog is built lazily and cannot be cancelled. hidePDFLoader sets the field to null, so
	 * each export builds a new one.
	 */
	private void showPDFLoader() {
		if (pdfLoadingDialog == null) {
			pdfLoadingDialog = new ProgressDialog(getActivity());
			pdfLoadingDialog.setMessage(MTValues.getString(R.string.Reports_Creating_PDF_));
			pdfLoadingDialog.setIndeterminate(true);
			pdfLoadingDialog.setCancelable(false);
		}
		pdfLoadingDialog.show();
	}

	private void hidePDFLoader() {
		if (pdfLoadingDialog != null) {
			if (pdfLoadingDialog.isShowing()) {
				pdfLoadingDialog.dismiss();
			}
		}
		pdfLoadingDialog = null;
	}

	@SuppressWarnings("unchecked")
	protected void startPdfSharing() {
		String days;
		// Maps the span to an analytics label; any value other than 7 or 30 is labelled "3Month".
		if (mStatsNumDays == 7) {
			days = "7Day";
		} else if (mStatsNumDays == 30) {
			days = "1Month";
		} else {
			days = "3Month";
		}

		List<Object> eventData = new ArrayList<>();
		eventData.add(new GoogleAnalyticsEvent("ui_action", "ExportToPDFReport", days));

		// The event is sent before the PDF is generated, so it counts export attempts.
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SS_EXPORT_TO_PDF, eventData);
		showPDFLoader();

		new MHAsyncTask<File>() {

			@Override
			public File doInBackground() {
				// Generation reads dataForDisplay and mStatsNumDays as they are when the
				// background task runs.
				return SSPdfReport.getInstance().generatePdf(dataForDisplay,
						mStatsNumDays);
			}

			@Override
			public void onPostExecute(File path) {
				hidePDFLoader();
				Calendar today = Calendar.getInstance();
				Calendar daysAgo = Calendar.getInstance();
				// Going back mStatsNumDays - 1 days counts today as a day, so a 7-day report on
				// the 15th names the 9th to the 15th.
				daysAgo.add(Calendar.DAY_OF_MONTH, -(mStatsNumDays - 1));
				shareFilePath = promptEmailReport(getActivity(), daysAgo.getTime(), today.getTime(), path);
			}
		}.execute();
	}


	/**
	 * Builds an ACTION_SEND intent of type application/pdf. Its subject holds the two dates in
	 * medium format, its text is a fixed message, and the file goes in EXTRA_STREAM as a file Uri.
	 * The chooser is launched from the activity with request code 0, and the file Uri is returned.
	 */
	private static Uri promptEmailReport(Activity context, Date daysAgo,
	                                     Date today, File path) {
		DateFormat dateFormatter = MTViewUtil.getDateFormatter(DateFormat.MEDIUM);
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("application/pdf");

		String subject = MTValues.getString(R.string.Reports_My_Report_from_Sugar_Sense_for__to_,
				dateFormatter.format(daysAgo), dateFormatter.format(today));

		emailIntent.putExtra(
				Intent.EXTRA_SUBJECT,
				subject);

		String message = MTValues.getString(R.string.Reports_Ive_been_monitoring_my_blood_sugar_levels_and_check_out_my_report_);

		emailIntent.putExtra(Intent.EXTRA_TEXT, message);
		Uri shareFilePath = Uri.fromFile(path);
		emailIntent.putExtra(Intent.EXTRA_STREAM, shareFilePath);
		context.startActivityForResult(Intent.createChooser(emailIntent,
				MTValues.getString(R.string.Reports_Send_Sugar_Sense_Report)), 0);
		return shareFilePath;
	}

	@Override
	public void onDateChanged(Calendar startDate, Calendar endDate,
	                          boolean isZoomChanged, MTDateRangePickerView.DateRangeType mRangeType) {
		// Only a zoom change alters the day count. The start and end dates passed in are not used,
		// so the statistics always end at the current time, but every change still reloads them.
		if (isZoomChanged) {
			switch (mRangeType) {
				case MONTHLY:
					mStatsNumDays = 30;
					break;
				case QUARTLY:
					mStatsNumDays = 90;
					break;
				case WEEKLY:
					mStatsNumDays = 7;
					break;
				default:
					break;
			}
		}
		updateData();
	}

	private enum SSStatisticsType {
		SEVEN_DAY, THIRTY_DAY, NINETY_DAY
	}

	@SuppressLint("UseSparseArrays")
	public class DisplayData {
		private Map<String, SSMinMaxAvgDev> mBloodValues = new HashMap<>();
		private List<MTHealthData> a1cData = new ArrayList<>();
		private Map<String, SSMinMaxAvgDev> mCarbsValues = new HashMap<>();
		private List<MTHealthData> examData = new ArrayList<>();
		private Map<Integer, List<MTBloodGlucoseData>> mGlucoseMap = new HashMap<>();
		private Map<Integer, List<MTInsulinData>> mInsulinMap = new HashMap<>();
		private Map<Integer, List<SSCarbsData>> mCarbsMap = new HashMap<>();

		public void clear() {
			mBloodValues.clear();
			a1cData.clear();
			mCarbsValues.clear();
			examData.clear();
			mGlucoseMap.clear();
			mInsulinMap.clear();
			mCarbsMap.clear();
		}

		public Map<String, SSMinMaxAvgDev> getBloodValues() {
			return mBloodValues;
		}

		public List<MTHealthData> getA1cData() {
			return a1cData;
		}

		public Map<String, SSMinMaxAvgDev> getCarbsValues() {
			return mCarbsValues;
		}

		public List<MTHealthData> getExamData() {
			return examData;
		}

		public Map<Integer, List<MTBloodGlucoseData>> getGlucoseMap() {
			return mGlucoseMap;
		}

		public Map<Integer, List<MTInsulinData>> getInsulinMap() {
			return mInsulinMap;
		}

		public Map<Integer, List<SSCarbsData>> getCarbsMap() {
			return mCarbsMap;
		}

		/**
		 * Joins the per-day lists in the map's iteration order, skipping null lists. For example,
		 * {1:[a,b], 2:null, 3:[c]} gives three readings.
		 */
		public List<MTBloodGlucoseData> getAllBloodGlucose() {
			List<MTBloodGlucoseData> allData = new ArrayList<>();
			for (Integer key : mGlucoseMap.keySet()) {
				List<MTBloodGlucoseData> keySetData = mGlucoseMap.get(key);
				if (keySetData != null) {
					allData.addAll(keySetData);
				}
			}

			return allData;
		}
	}

	public enum CarbsType {
		DAILY, BREAKFAST, LUNCH, DINNER, SNACKS
	}
}
