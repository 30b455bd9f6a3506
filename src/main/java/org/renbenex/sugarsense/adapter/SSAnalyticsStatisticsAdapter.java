/*
 * Lays out a fixed statistics report as a sticky-header list with four sections: blood sugar min,
 * max and average, the three most recent A1C results, carb intake averages, and eye and foot exam
 * dates. Row positions are hard-coded, so the row counts, the mapping from row to view type, the
 * mapping from row to field name and the shading rule must all change together. getView first asks
 * getItemViewType which row class to build, then fills it from the shared DisplayData set by
 * setDisplayData. Rows with no data show placeholders, so the adapter can render before any data
 * arrives.
 */
package org.renbenex.sugarsense.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;
import org.renbenex.medtracker.view.stickylistheaders.MTStickyListHeadersAdapter;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.dao.SSDAO;
import org.renbenex.sugarsense.dao.SSDiabetesHelper;
import org.renbenex.sugarsense.fragments.SSReportFragment;
import org.renbenex.sugarsense.util.SSViewUtil;

@SuppressLint("UseSparseArrays")
public class SSAnalyticsStatisticsAdapter extends MTStickyListHeadersAdapter {

	/**
	 * Each ordinal doubles as the list's view-type id, so getViewTypeCount returns 8 and every id
	 * from getItemViewType falls in 0..7.
	 */
	enum ViewType {
		TITLE_AVG, TITLE_A1C, TITLE_VISIT, CONTENT_AVG, CONTENT_A1C, CONTENT_VISIT, EMPTY, GAP;
	}

	private SSReportFragment.DisplayData displayData;
	/**
	 * Maps section-0 content rows to an index in allGlucoseType. Rows 4, 7, 10, 13, 16 and 19 map
	 * to even indices 0 to 10, and the row below each (5, 8, ... 20) maps to the next odd index.
	 */
	private Map<Integer, Integer> indexTypeMatchMap = new HashMap<Integer, Integer>();
	private SimpleDateFormat df = MTViewUtil.getSimpleDateFormat("MM/dd/yyyy");
	private List<String> allGlucoseType = SSDiabetesHelper.getAllBloodSugarTypes();

	public SSAnalyticsStatisticsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);

		indexTypeMatchMap.clear();
		// Six iterations: index takes 4, 7, 10, 13, 16 and 19, stepping by 3 to skip the spacer
		// row that follows each pair. The last pass puts 19→10 and 20→11.
		for (int index = 4, valueIndex = 5, type = 0; index <= 19; index += 3, valueIndex += 3, type += 2) {
			indexTypeMatchMap.put(index, type);
			indexTypeMatchMap.put(valueIndex, type + 1);
		}
	}

	public void setDisplayData(SSReportFragment.DisplayData data) {
		this.displayData = data;
	}

	/**
	 * Clears the DisplayData object in place. Only a reference is stored, so the caller's instance
	 * is emptied too.
	 */
	public void clearData() {
		if (displayData != null) {
			displayData.clear();
		}
	}

	public int getNumberOfSections() {
		return 4;
	}

	public int getNumberOfRowsForSection(int section) {
		// The counts must match the layouts in getItemViewType: 23 blood sugar rows, 6 A1C rows,
		// 11 carb rows and 4 visit rows.
		return (section == 0) ? 23 : (section == 1) ? 6 : (section == 2) ? 11 : 4;
	}

	/**
	 * Rows are not backed by item objects, because all content is read from displayData while each
	 * view is built.
	 */
	public Object getItem(MTIndexPath index) {
		return null;
	}

	@Override
	public MTIndexPath getIndexPath(Object object) {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return ViewType.values().length;
	}

	@Override
	public int getItemViewType(MTIndexPath index) {
		int irow = index.row;
		int viewType = 0;

		// Section 0 layout: title, overall average, spacer, a second title, then pairs of content
		// rows separated by spacers at rows 6, 9, 12, 15 and 18. Rows 19 to 21 are three content
		// rows in a row, and row 22 is the closing gap.
		if (index.section == 0) {
			if (irow == 0) {
				viewType = ViewType.TITLE_AVG.ordinal();
			} else if (irow == 1) {
				viewType = ViewType.CONTENT_AVG.ordinal();
			} else if (irow == 2) {
				viewType = ViewType.EMPTY.ordinal();
			} else if (irow == 3) {
				viewType = ViewType.TITLE_AVG.ordinal();
			} else if (irow == 22) {
				viewType = ViewType.GAP.ordinal();
			} else if (irow >= 19 && irow <= 21) {
				viewType = ViewType.CONTENT_AVG.ordinal();
			} else {
				// Any row from 4 to 18 not caught by this loop is content. For example, row 7
				// matches nothing and becomes CONTENT_AVG, while row 9 returns EMPTY.
				for (int item = 6; item <= 18; item += 3) {
					if (irow == item) {
						return ViewType.EMPTY.ordinal();
					}
				}
				viewType = ViewType.CONTENT_AVG.ordinal();
			}
		} else if (index.section == 1) {
			// A1C layout: title, most recent, spacer, second and third most recent, gap.
			if (irow == 0) {
				viewType = ViewType.TITLE_A1C.ordinal();
			} else if (irow == 1) {
				viewType = ViewType.CONTENT_A1C.ordinal();
			} else if (irow == 2) {
				viewType = ViewType.EMPTY.ordinal();
			} else if (irow == 5) {
				viewType = ViewType.GAP.ordinal();
			} else {
				viewType = ViewType.CONTENT_A1C.ordinal();
			}
		} else if (index.section == 2) {
			if (irow == 0) {
				viewType = ViewType.TITLE_AVG.ordinal();
			} else if (irow == 10) {
				viewType = ViewType.GAP.ordinal();
			} else if (irow % 2 == 0) {
				viewType = ViewType.EMPTY.ordinal();
			} else {
				viewType = ViewType.CONTENT_AVG.ordinal();
			}
		} else {
			// Visit layout: title, eye exam at row 1, spacer at row 2, foot exam at row 3.
			if (irow == 0) {
				viewType = ViewType.TITLE_VISIT.ordinal();
			} else if (irow % 2 == 0) {
				viewType = ViewType.EMPTY.ordinal();
			} else {
				viewType = ViewType.CONTENT_VISIT.ordinal();
			}
		}
		return viewType;
	}

	@Override
	public View getView(MTIndexPath indexPath, View convertView, ViewGroup parent) {
		View context = null;
		final int type = getItemViewType(indexPath);
		final int irow = indexPath.row;

		if (type == ViewType.TITLE_AVG.ordinal()) {
			SSSAvgHeaderRow view;
			if (convertView != null && convertView instanceof SSStatsEmptyRow) {
				view = (SSSAvgHeaderRow) convertView;
			} else {
				view = new SSSAvgHeaderRow(getContext());
			}
			context = view;

		} else if (type == ViewType.TITLE_A1C.ordinal()) {
			SSSA1cHeaderRow view;
			if (convertView != null && convertView instanceof SSStatsEmptyRow) {
				view = (SSSA1cHeaderRow) convertView;
			} else {
				view = new SSSA1cHeaderRow(getContext());
			}
			context = view;

		} else if (type == ViewType.TITLE_VISIT.ordinal()) {
			SSSVisitHeaderRow view;
			if (convertView != null && convertView instanceof SSStatsEmptyRow) {
				view = (SSSVisitHeaderRow) convertView;
			} else {
				view = new SSSVisitHeaderRow(getContext());
			}
			context = view;

		} else if (type == ViewType.CONTENT_AVG.ordinal()) {
			SSStatsAvgRow view;
			if (convertView != null && convertView instanceof SSStatsVisitRow) {
				view = (SSStatsAvgRow) convertView;
			} else {
				view = new SSStatsAvgRow(getContext());
			}

			final String fieldName = getFieldNameMatchWithIndex(indexPath);

			// Only blood sugar rows pass the "Blood glucose" id, which switches on unit formatting
			// and value colouring in SSStatsAvgRow.updateUI. They also get alternate shading,
			// while carb rows pass -1 and keep their layout background.
			if (indexPath.section == 0) {
				if (displayData != null && displayData.getBloodValues() != null && displayData.getBloodValues().containsKey(fieldName)) {
					view.updateUI(fieldName, displayData.getBloodValues().get(fieldName), "Blood glucose", getBackgroundColor(indexPath));
				} else {
					view.updateUI(fieldName, null, "", getBackgroundColor(indexPath));
				}

			} else if (indexPath.section == 2) {
				if (displayData != null && displayData.getCarbsValues() != null && displayData.getCarbsValues().containsKey(fieldName)) {
					view.updateUI(fieldName, displayData.getCarbsValues().get(fieldName), "", -1);
				} else {
					view.updateUI(fieldName, null, "", -1);
				}
			}
			context = view;

		} else if (type == ViewType.CONTENT_A1C.ordinal()) {
			SSStatsA1cRow view;
			if (convertView != null && convertView instanceof SSStatsVisitRow) {
				view = (SSStatsA1cRow) convertView;
			} else {
				view = new SSStatsA1cRow(getContext());
			}
			// Rows 1, 3 and 4 show A1C entries 0, 1 and 2, and each is guarded by the list size so
			// that short lists show a placeholder. Only row 4 gets the light background.
			if (irow == 1) {
				if (displayData != null && displayData.getA1cData() != null && displayData.getA1cData().size() != 0) {
					view.updateUI(MTValues.getString(R.string.Reports_Most_Recent), displayData.getA1cData().get(0), -1);
				} else {
					view.updateUI(MTValues.getString(R.string.Reports_Most_Recent), null, -1);
				}
			}
			if (irow == 3) {
				if (displayData != null && displayData.getA1cData() != null && displayData.getA1cData().size() >= 2) {
					view.updateUI(MTValues.getString(R.string.Reports_2nd_Most_Recent), displayData.getA1cData().get(1), -1);
				} else {
					view.updateUI(MTValues.getString(R.string.Reports_2nd_Most_Recent), null, -1);
				}
			}
			if (irow == 4) {
				if (displayData != null && displayData.getA1cData() != null && displayData.getA1cData().size() >= 3) {
					view.updateUI(MTValues.getString(R.string.Reports_3rd_Most_Recent), displayData.getA1cData().get(2),
							MTValues.getColor(R.color.light_background_color));
				} else {
					view.updateUI(MTValues.getString(R.string.Reports_3rd_Most_Recent), null, MTValues.getColor(R.color.light_background_color));
				}
			}
			context = view;

		} else if (type == ViewType.CONTENT_VISIT.ordinal()) {
			SSStatsVisitRow view;
			if (convertView != null && convertView instanceof SSStatsVisitRow) {
				view = (SSStatsVisitRow) convertView;
			} else {
				view = new SSStatsVisitRow(getContext());
			}

			// Resets the date to the layout's original text before binding, so a reused row does
			// not keep a date from an earlier bind.
			view.date.setText(view.emptyDate);
			if (irow == 1) {
				if (displayData != null && displayData.getExamData() != null && displayData.getExamData().size() != 0) {
					for (MTHealthData visit : displayData.getExamData()) {
						if (visit.getFieldId().equals("Eye exam") && irow == 1) {
							view.updateUI(visit, "Eye exam");
						}
					}
					// Passing null only sets the label and leaves the date alone, so a date
					// written by a matching exam in the loop above stays shown. With several
					// matches, the last one in the list wins.
					view.updateUI(null, "Eye exam");
				} else {
					view.updateUI(null, "Eye exam");
				}
			}
			if (irow == 3) {

				if (displayData != null && displayData.getExamData() != null && displayData.getExamData().size() != 0) {
					for (MTHealthData visit : displayData.getExamData()) {
						if (visit.getFieldId().equals("Foot exam") && irow == 3) {
							view.updateUI(visit, "Foot exam");
						}
					}
					view.updateUI(null, "Foot exam");
				} else {
					view.updateUI(null, "Foot exam");
				}

			}
			context = view;

		} else if (type == ViewType.EMPTY.ordinal()) {

			SSStatsEmptyRow view;
			if (convertView != null && convertView instanceof SSStatsEmptyRow) {
				view = (SSStatsEmptyRow) convertView;
			} else {
				view = new SSStatsEmptyRow(getContext());
			}
			context = view;

		} else if (type == ViewType.GAP.ordinal()) {

			SSStatsGapRow view;
			if (convertView != null && convertView instanceof SSStatsEmptyRow) {
				view = (SSStatsGapRow) convertView;
			} else {
				view = new SSStatsGapRow(getContext());
			}
			context = view;
		}
		return context;
	}

	/**
	 * Returns -1 (meaning "leave the background as is") except for section-0 rows 5, 8, 11, 14, 17
	 * and 20, which are the second row of each pair.
	 */
	private int getBackgroundColor(MTIndexPath indexPath) {
		int color = -1;
		final int irow = indexPath.row;
		if (indexPath.section == 0) {
			for (int shadedRow = 5; shadedRow <= 20; shadedRow += 3) {
				if (irow == shadedRow) {
					color = MTValues.getColor(R.color.light_background_color);
					break;
				}
			}
		}
		return color;
	}

	/**
	 * Returns "" for rows with no field. Row 1 is the overall glucose summary, and row 21 always
	 * takes the last blood sugar type, whatever the list's size. For example, row 8 looks up index
	 * 3 via indexTypeMatchMap.
	 */
	private String getFieldNameMatchWithIndex(MTIndexPath indexPath) {

		final int section = indexPath.section;
		final int irow = indexPath.row;
		String fieldName = "";

		if (section == 0) {
			final int size = allGlucoseType.size();
			if (irow == 1) {
				fieldName = SSReportFragment.GLUCOSE_OVERALL;
			} else if (irow == 21) {
				fieldName = allGlucoseType.get(size - 1);
			} else if (indexTypeMatchMap.containsKey(irow)) {
				fieldName = allGlucoseType.get(indexTypeMatchMap.get(irow));
			}
		}
		if (section == 2) {
			if (irow == 1) {
				fieldName = SSReportFragment.CARBS_DAILY;
			} else if (irow == 3) {
				fieldName = MTMealData.MealType.BREAKFAST.getName();
			} else if (irow == 5) {
				fieldName = MTMealData.MealType.LUNCH.getName();
			} else if (irow == 7) {
				fieldName = MTMealData.MealType.DINNER.getName();
			} else if (irow == 9) {
				fieldName = MTMealData.MealType.SNACK.getName();
			}
		}
		return fieldName;
	}

	/**
	 * Builds a new header on every call and ignores the view passed in. The blood sugar title
	 * appends the user's unit setting in parentheses.
	 */
	public View getSectionHeaderView(int section, View view, ViewGroup parent) {

		return (section == 0) ? new SSStatsHeader(getContext(), MTValues.getString(R.string.Android_Category_Blood_Sugar_Summary) + "(" + MTPreferenceUtil.getBloodSugarUnits() + ")")
				: (section == 1) ? new SSStatsHeader(getContext(), MTValues.getString(R.string.Reports_A1C_Summary)) : (section == 2) ? new SSStatsHeader(getContext(), MTValues.getString(R.string.Reports_Carbs_Intake_Summary)) : new SSStatsHeader(getContext(), MTValues.getString(R.string.Reports_Visits));
	}

	private class SSStatsGapRow extends MTRelativeLayout {

		public SSStatsGapRow(Context context) {
			super(context);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_stats_gap_view;
		}
	}

	private class SSStatsEmptyRow extends MTRelativeLayout {

		public SSStatsEmptyRow(Context context) {
			super(context);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_stats_empty_view;
		}
	}

	private class SSStatsVisitRow extends MTRelativeLayout {

		/**
		 * Field initializers run after super(context) returns, so these lookups see whatever child
		 * views the superclass constructor has attached.
		 */
		private TextView date = (TextView) findViewById(R.id.tv_visit_date);
		/**
		 * Captures the date view's initial layout text, which getView restores before each bind.
		 */
		private CharSequence emptyDate = date.getText();
		private TextView mFieldName = (TextView) findViewById(R.id.tv_field_name);

		public SSStatsVisitRow(Context context) {
			super(context);
		}

		/**
		 * The label is chosen by comparing fieldId with the two exam ids, and the date changes
		 * only when data is non-null.
		 */
		private void updateUI(MTHealthData data, String fieldId) {
			if (fieldId.equals("Eye exam")) {
				mFieldName.setText(MTValues.getString(R.string.Reports_Eye_Exam));
			}
			if (fieldId.equals("Foot exam")) {
				mFieldName.setText(MTValues.getString(R.string.Reports_Foot_Exam));
			}
			if (data != null) {
				date.setText(df.format(data.getDate()));
			}
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_stats_visit_data_row;
		}
	}

	private class SSStatsA1cRow extends MTRelativeLayout {

		private TextView mFieldName = (TextView) findViewById(R.id.tv_field_name);
		private TextView date = (TextView) findViewById(R.id.tv_a1c_date);
		private TextView level = (TextView) findViewById(R.id.tv_a1c_level);
		private View view = findViewById(R.id.a1c_data);

		public SSStatsA1cRow(Context context) {
			super(context);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_stats_a1c_data_row;
		}

		/**
		 * A background of -1 leaves the row's colour unchanged. Missing data shows the General_na
		 * string as the date and "-" as the level, and the level is otherwise printed as the raw
		 * float.
		 */
		private void updateUI(String fieldName, MTHealthData data, int background) {
			mFieldName.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(fieldName)
					.getInternationalizedString());

			if (background != -1) {
				view.setBackgroundColor(background);
			}
			if (data == null) {
				date.setText(MTValues.getString(R.string.General_na));
				level.setText("-");

			} else {
				date.setText(df.format(data.getDate()));
				level.setText("" + data.getValueAsFloat());
			}
		}

	}

	private class SSStatsAvgRow extends MTRelativeLayout {

		private TextView mFieldName = (TextView) findViewById(R.id.tv_field_name);
		private TextView mMin = (TextView) findViewById(R.id.tv_min);
		private TextView mMax = (TextView) findViewById(R.id.tv_max);
		private TextView mAvg = (TextView) findViewById(R.id.tv_avg);
		private View view = findViewById(R.id.avg_data);

		public SSStatsAvgRow(Context context) {
			super(context);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_stats_avg_data_row;
		}

		/**
		 * The title is the localized field name with its first character capitalized. Null data
		 * shows a dash in all three cells with the default colour. Blood glucose values are
		 * formatted through MTViewUtil and coloured by SSViewUtil, while other values print as
		 * plain numbers.
		 */
		private void updateUI(String fieldName, SSDAO.SSMinMaxAvgDev nums, String fieldId, int background) {
			String title = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(fieldName).getInternationalizedString();
			title = MTViewUtil.capFirstCharacter(title);
			mFieldName.setText(title);

			if (background != -1) {
				view.setBackgroundColor(background);
			}
			if (nums == null) {
				mMin.setText("-");
				mMax.setText("-");
				mAvg.setText("-");
				mMin.setTextColor(getResources().getColor(R.color.default_text_color) );
				mMax.setTextColor(getResources().getColor(R.color.default_text_color) );
				mAvg.setTextColor(getResources().getColor(R.color.default_text_color) );
			} else {
				if(fieldId.equals("Blood glucose")) {
					mMin.setText(MTViewUtil.getViewForValue(nums.mMin, fieldId).mValue);
					mMax.setText(MTViewUtil.getViewForValue(nums.mMax, fieldId).mValue);
					mAvg.setText(MTViewUtil.getViewForValue(nums.mAvg, fieldId).mValue);
				} else {
					mMin.setText("" + nums.mMin);
					mMax.setText("" + nums.mMax);
					mAvg.setText("" + nums.mAvg);
				}
			
				// Only glucose values go through the color lookup; other values use the default text color.
				if(fieldId.equals("Blood glucose")) {
					mMin.setTextColor(getResources().getColor(SSViewUtil.getColorForValue(nums.mMin, false)));
					mMax.setTextColor(getResources().getColor( SSViewUtil.getColorForValue(nums.mMax, false)));
					mAvg.setTextColor(getResources().getColor(SSViewUtil.getColorForValue(nums.mAvg, false)));
				} else {
					mMin.setTextColor(getResources().getColor(R.color.default_text_color) );
					mMax.setTextColor(getResources().getColor(R.color.default_text_color) );
					mAvg.setTextColor(getResources().getColor(R.color.default_text_color) );
				}
			}
		}
	}

	private class SSSVisitHeaderRow extends MTRelativeLayout {

		public SSSVisitHeaderRow(Context context) {
			super(context);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_stats_visit_header_row;
		}
	}

	private class SSSA1cHeaderRow extends MTRelativeLayout {

		public SSSA1cHeaderRow(Context context) {
			super(context);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_stats_a1c_header_row;
		}
	}

	private class SSSAvgHeaderRow extends MTRelativeLayout {

		public SSSAvgHeaderRow(Context context) {
			super(context);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_stats_avg_header_row;
		}
	}

	private class SSStatsHeader extends MTRelativeLayout {

		public SSStatsHeader(Context context, String headerText) {
			super(context);
			TextView headerView = ((TextView) findViewById(R.id.tv_unit_title));
			headerView.setText(headerText);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_stats_title_view;
		}
	}
}
