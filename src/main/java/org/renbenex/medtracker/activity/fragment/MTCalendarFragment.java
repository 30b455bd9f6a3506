/*
 * Shows a six-week grid of day cells for one month and marks each cell with the legend icons whose
 * chosen fields have a record that day. onActivityCreated sets mMonth to the 1st of the current
 * month and wires the grid and arrows; onResume and the arrows call loadMonth, which draws an
 * empty grid at once and then redraws from each answer of MTQuery. groupByDay turns the records
 * into per-day maps keyed by local midnight, showDays turns those maps into mDays, and
 * CalendarAdapter draws mDays. The field of each legend slot is read from MTPreferenceUtil on
 * every load, so changes made on the legend screen show on the next resume.
 */
package org.renbenex.medtracker.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.icons.MTLegendActivity;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTCalendarDayItem;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Logbook calendar: a month of days, each marked with the legend icons of the fields logged that
 * day and, where the subclass asks for it, a coloured bar across the top. Arrows change the month,
 * a tap on a day opens that day's entries.
 */
public class MTCalendarFragment extends MTFragment {

	/** Legend icon of each of the nine legend slots. */
	private static final int[] LEGEND_ICONS = {
			R.drawable.ic_legend_001_bigheart, R.drawable.ic_legend_002_bigmoon, R.drawable.ic_legend_003_bigcircle,
			R.drawable.ic_legend_004_bigsquare, R.drawable.ic_legend_005_bigframe, R.drawable.ic_legend_006_bigdiamond,
			R.drawable.ic_legend_007_bigtriangle, R.drawable.ic_legend_008_bigstar, R.drawable.ic_legend_009_bighexagon};

	/**
	 * First day of the shown month at local midnight; the arrows move it by whole months and
	 * loadMonth reads it.
	 */
	private Calendar mMonth;
	private TextView mMonthTitle;
	private GridView mGrid;
	private CalendarAdapter mAdapter;
	/**
	 * The 42 cells in grid order; the adapter and the click listener index it by grid position,
	 * and showDays rebuilds it in place.
	 */
	private final List<MTCalendarDayItem> mDays = new ArrayList<MTCalendarDayItem>();

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_calendar;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMonth = MTDateUtil.getLocalMidnight(new Date());
		// Day 1 of the current month; because its time is midnight, adding or subtracting months
		// keeps it on day 1 at midnight.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);

		mMonthTitle = (TextView) findViewById(R.id.calendar_month_title);
		mGrid = (GridView) findViewById(R.id.calendar_grid);
		mAdapter = new CalendarAdapter(getActivity());
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MTCalendarDayItem item = mDays.get(position);
				// The tapped cell's day may lie in the month before or after the shown one.
				MTNavigation.editHealthData(getActivity(), item.day.getTime(), (String) null);
			}
		});

		findViewById(R.id.calendar_prev_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, -1);
				loadMonth();
			}
		});
		findViewById(R.id.calendar_next_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, 1);
				loadMonth();
			}
		});
		findViewById(R.id.calendar_legend_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MTLegendActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Entries or legend choices may have changed while another screen was shown.
		loadMonth();
	}

	/**
	 * The fields read for the calendar; subclasses add their own.
	 */
	public List<String> getFieldIDsToDownload() {
		List<String> fields = new ArrayList<String>();
		// Slots sharing a field list it once, and slots with no field are left out.
		for (int i = 0; i < LEGEND_ICONS.length; i++) {
			String field = MTPreferenceUtil.getCalendarIconProperty(i);
			if (field != null && !fields.contains(field)) {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Lets a subclass mark the day's top bar from the day's records, which are keyed by field id
	 * (blood glucose readings also by their reading type). Here no day gets a bar.
	 */
	public void updateMTCalendarDayItemWithTopBar(Calendar day, Map<String, MTHealthData> dayData, MTCalendarDayItem dayItem) {
	}

	/**
	 * Builds the six weeks shown for the month (from the Sunday on or before the 1st) and reads
	 * their records: first the local ones, then again after the download.
	 */
	private void loadMonth() {
		// The views are looked up in onActivityCreated; until then there is nothing to draw into.
		if (mMonthTitle == null) {
			return;
		}
		mMonthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mMonth.getTime()));

		final Calendar first = (Calendar) mMonth.clone();
		// Steps back to the Sunday on or before the 1st: a 1st on a Wednesday (DAY_OF_WEEK 4,
		// SUNDAY 1) goes back 3 days, and a 1st on a Sunday stays put.
		first.add(Calendar.DAY_OF_MONTH, -(first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		final Calendar last = (Calendar) first.clone();
		last.add(Calendar.DAY_OF_MONTH, 42);
		// One millisecond before the 43rd day, so the query ends at the last instant of the sixth
		// week.
		last.add(Calendar.MILLISECOND, -1);

		// Captured so that the check in the callback drops a late answer for a month the arrows
		// have since left, instead of drawing it over the new month.
		final int month = mMonth.get(Calendar.MONTH);
		final int year = mMonth.get(Calendar.YEAR);
		// An empty grid is drawn right away, so the days show before any records arrive.
		showDays(first, month, new HashMap<Long, Map<String, MTHealthData>>());

		MTQuery.getAllHealthData(getFieldIDsToDownload(), first.getTime(), last.getTime(), new MTQuery.MTHealthDataListListener() {
			@Override
			public void onHealtHData(List<MTHealthData> healthDataList, boolean isSync) {
				if (!isFragmentVisible() || mMonth.get(Calendar.MONTH) != month || mMonth.get(Calendar.YEAR) != year) {
					return;
				}
				showDays(first, month, groupByDay(healthDataList));
			}
		});
	}

	private Map<Long, Map<String, MTHealthData>> groupByDay(List<MTHealthData> records) {
		Map<Long, Map<String, MTHealthData>> byDay = new HashMap<Long, Map<String, MTHealthData>>();
		if (records == null) {
			return byDay;
		}
		for (MTHealthData record : records) {
			if (record.isDeleted() || record.getDate() == null) {
				continue;
			}
			// This is the same key that showDays looks cells up by, since both are local
			// midnights.
			long key = MTDateUtil.getLocalMidnight(record.getDate()).getTimeInMillis();
			Map<String, MTHealthData> dayData = byDay.get(key);
			if (dayData == null) {
				dayData = new HashMap<String, MTHealthData>();
				byDay.put(key, dayData);
			}
			// A later record of the same field on the same day replaces the earlier one.
			dayData.put(record.getFieldId(), record);
			// A reading is also filed under its type ("Before breakfast"...), the ids that the
			// legend slots and the subclass look readings up by.
			if ("Blood glucose".equals(record.getFieldId())) {
				try {
					String type = new MTBloodGlucoseData(record).getGlucoseType();
					if (type != null) {
						dayData.put(type, record);
					}
				} catch (JSONException e) {
					// A reading whose type cannot be read stays filed under its field id only.
					e.printStackTrace();
				}
			}
		}
		return byDay;
	}

	private void showDays(Calendar first, int month, Map<Long, Map<String, MTHealthData>> byDay) {
		mDays.clear();
		Calendar day = (Calendar) first.clone();
		for (int i = 0; i < 42; i++) {
			// A copy is needed because day is stepped forward each pass; each item keeps its own
			// date.
			Calendar cellDay = (Calendar) day.clone();
			// The month number alone tells the cells apart, because 42 days touch at most three
			// consecutive months.
			MTCalendarDayItem item = new MTCalendarDayItem(cellDay, cellDay.get(Calendar.MONTH) == month);
			Map<String, MTHealthData> dayData = byDay.get(cellDay.getTimeInMillis());
			if (dayData == null) {
				// Days without records get an empty map, so the subclass never receives null.
				dayData = new HashMap<String, MTHealthData>();
			}
			for (int slot = 0; slot < LEGEND_ICONS.length; slot++) {
				String field = MTPreferenceUtil.getCalendarIconProperty(slot);
				// Two slots set to the same field both show on a day that has that field.
				if (field != null && dayData.containsKey(field)) {
					item.legendSlots.add(slot);
				}
			}
			updateMTCalendarDayItemWithTopBar(cellDay, dayData, item);
			mDays.add(item);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		mAdapter.notifyDataSetChanged();
	}

	private class CalendarAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		CalendarAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDays.size();
		}

		@Override
		public Object getItem(int position) {
			return mDays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell view when the grid offers one.
			View view = convertView != null ? convertView : mInflater.inflate(R.layout.item_calendar_day, parent, false);
			MTCalendarDayItem item = mDays.get(position);

			TextView number = (TextView) view.findViewById(R.id.calendar_day_number);
			number.setText(String.valueOf(item.day.get(Calendar.DAY_OF_MONTH)));
			number.setTextColor(item.isCurrentMonth ? Color.DKGRAY : Color.LTGRAY);
			number.setTypeface(null, MTDateUtil.isToday(item.day.getTime()) ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);

			View bar = view.findViewById(R.id.calendar_day_top_bar);
			if (item.isTopBarRequired) {
				bar.setVisibility(View.VISIBLE);
				bar.setBackgroundColor(item.topBarColor);
			} else {
				// INVISIBLE keeps the bar's space, so cells with and without a bar line up.
				bar.setVisibility(View.INVISIBLE);
			}

			LinearLayout icons = (LinearLayout) view.findViewById(R.id.calendar_day_icons);
			// A recycled view still holds the previous cell's icons.
			icons.removeAllViews();
			// The icon size is 10 dp in pixels: at density 2.0 each icon is 20 by 20 px.
			int size = Math.round(10 * view.getResources().getDisplayMetrics().density);
			for (Integer slot : item.legendSlots) {
				ImageView icon = new ImageView(view.getContext());
				icon.setImageResource(LEGEND_ICONS[slot]);
				icons.addView(icon, new LinearLayout.LayoutParams(size, size));
			}
			return view;
		}
	}
}
