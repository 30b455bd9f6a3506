/*
 * Shows the insulin records stored for one day as a vertical list of editable rows, and lets the
 * user add a new record. setDate stores the day and starts a query. The query result replaces the
 * rows, and each row reports back to this view as its listener. Finishing the add dialog or
 * deleting a row re-runs the same query, so the list is rebuilt from storage rather than patched
 * in place.
 */
package org.renbenex.sugarsense.view.insulin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dataentry.model.MTInsulinData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.view.SSInsulinDayDetailsEditView;
import org.renbenex.sugarsense.view.dialog.SSInsulinDialog;

public class SSInsulinListDayDetailsEditView extends MTRelativeLayout implements SSInsulinDayDetailsEditView.SSInsulinDayDetailsEditListener {

	/**
	 * The day whose records are listed. Only setDate sets it, and the add button reads it, so
	 * setDate must run before the button is used.
	 */
	private Date mDate;
	private LinearLayout mLLInsulinContainer;

	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_insulin_list_day_details_view;
	}

	public SSInsulinListDayDetailsEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SSInsulinListDayDetailsEditView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mLLInsulinContainer = (LinearLayout) findViewById(R.id.ll_insulin_list);

		final View addButton = findViewById(R.id.b_add_insulin);
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Use the chosen day combined with the current time of day
				Date date_chosen = mDate;
				Date date_current = new Date();
				Date date_current_midnight = MTDateUtil.getLocalMidnight(date_current).getTime();
				// This is the offset of now from local midnight. For example, at 14:30 it is
				// 52,200,000 ms, so if mDate is the chosen day's midnight the dialog opens at
				// 14:30 on that day.
				long time_since_midnight = date_current.getTime() - date_current_midnight.getTime();

				Date to_be_used = new Date(date_chosen.getTime() + time_since_midnight);

				SSInsulinDialog.showInputDialog(getContext(), to_be_used, new SSInsulinDialog.SSInsulinDialogListener() {

					@Override
					public void dialogDidFinish(MTInsulinData insulin_data) {
						updateUI();
					}

					@Override
					public void dialogDidCancel() {
					}

				});

			}
		});

	}

	public void setDate(Date date) {
		mDate = date;
		updateUI();
	}

	private void updateUI() {
		DBQuery.queryAll("Insulin", mDate, new DBQuery.DBHealthDataListListener() {
			@Override
			public void onHealthData(List<MTHealthData> data) {
				populateList(data);
			}
		});
	}

	private void populateList(List<MTHealthData> insulin_list) {
		// Cleared first so that each reload replaces the rows instead of appending a second copy.
		mLLInsulinContainer.removeAllViews();

		for (MTHealthData one_insulin : insulin_list) {
			// A record that fails to convert is logged and skipped, and the remaining records
			// still get rows.
			try {
				MTInsulinData insulin_data = new MTInsulinData(one_insulin);

				SSInsulinDayDetailsEditView insulin_view = new SSInsulinDayDetailsEditView(getContext());
				insulin_view.setHealthData(insulin_data);
				insulin_view.setListener(this);
				mLLInsulinContainer.addView(insulin_view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void didUpdateInsulinData(MTInsulinData insulin_data) {
		// NOTHING TO DO HERE FOR EDIT
	}

	@Override
	public void didDeleteInsulinData(MTInsulinData insulin_data) {
		updateUI();

	}

}
