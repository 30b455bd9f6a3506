package org.renbenex.medtracker.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

/**
 * Loads the records the charts draw (blood glucose, weight, steps) off the UI thread and keeps
 * them in memory, then tells the registered listener.
 */
public class MTChartDataHelper {

	/** Days before today that prefetchChartData loads by default. */
	public static final int ChartDataPrefetchDaysRange = 365;

	/** The fields the charts read. */
	public static final String[] CHART_FIELDS = {"Blood glucose", "Weight", "Total Steps"};

	private static MTChartDataHelper instance;

	private final Map<String, List<MTHealthData>> mCache = new HashMap<String, List<MTHealthData>>();
	private MTChartDataCallbackListener mListener;

	public static synchronized MTChartDataHelper getInstance() {
		if (instance == null) {
			instance = new MTChartDataHelper();
		}
		return instance;
	}

	/**
	 * Loads the chart fields from the given number of days before today to the end of today, then
	 * replaces the cache and tells the listener.
	 */
	public void prefetchChartData(final int days) {
		Calendar from = MTDateUtil.getLocalMidnight(new Date());
		from.add(Calendar.DAY_OF_MONTH, -days);
		Calendar to = MTDateUtil.getLocalMidnight(new Date());
		to.add(Calendar.DAY_OF_MONTH, 1);
		to.add(Calendar.MILLISECOND, -1);
		final Date fromDate = from.getTime();
		final Date toDate = to.getTime();

		new MHAsyncTask<Map<String, List<MTHealthData>>>() {
			@Override
			public Map<String, List<MTHealthData>> doInBackground() {
				Map<String, List<MTHealthData>> result = new HashMap<String, List<MTHealthData>>();
				for (String field : CHART_FIELDS) {
					List<MTHealthData> list = DBQuery.queryAll(field, fromDate, toDate);
					result.put(field, list == null ? new ArrayList<MTHealthData>() : list);
				}
				return result;
			}

			@Override
			public void onPostExecute(Map<String, List<MTHealthData>> result) {
				synchronized (mCache) {
					mCache.clear();
					mCache.putAll(result);
				}
				if (mListener != null) {
					mListener.onChartDataUpdated();
				}
			}
		}.execute();
	}

	/**
	 * The cached records of a field, oldest first; empty until a prefetch has finished.
	 */
	public List<MTHealthData> getChartData(String fieldId) {
		synchronized (mCache) {
			List<MTHealthData> list = mCache.get(fieldId);
			return list == null ? Collections.<MTHealthData>emptyList() : new ArrayList<MTHealthData>(list);
		}
	}

	public void registerListener(MTChartDataCallbackListener listener) {
		mListener = listener;
	}

	public void unRegisterListener() {
		mListener = null;
	}
}
