/*
 * Debug screen that reports how many health-data records the local database holds and how many are
 * still unsynced, and offers three buttons: wipe local data, list the unsynced records, and force
 * a sync to the server. onActivityCreated binds the summary view before displayStat writes to it,
 * then wires the buttons. The reset and sync work runs off the UI thread through MTAsyncTaskUtil
 * handlers, whose runOnPostExecute returns to the UI thread. A forced sync refreshes the counts
 * afterwards. A reset only hides the loading dialog, so the summary keeps its old numbers until
 * the next refresh.
 */
package org.renbenex.medtracker.debug;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTAPIDateManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDBUtil;
import org.renbenex.medtracker.util.MTDateUtil;

@Instrumented
public class MTDebugDBFragment extends MTFragment {
	/**
	 * Holds the two-line count summary. It is written by displayStat at start-up and again after
	 * each forced sync.
	 */
	TextView tvSummary;

	@Override
	public int getLayoutResourceId() {
		return R.layout.debug_db;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must be bound before displayStat runs, because displayStat calls setText on it.
		tvSummary = (TextView) findViewById(R.id.tv_summary);
		displayStat();
		initButtons();

	}

	/*
	 * Display all information about the DB records
	 */
	private void displayStat() {

		// Spans the whole range from the beginning to the end of time, with a limit of
		// Integer.MAX_VALUE, so the count is not cut off by date or by size.
		List<MTHealthData> allData = DBQuery.queryAll(null,
				MTDateUtil.getBeginningOfTime(), MTDateUtil.getEndOfTime(),
				Integer.MAX_VALUE, "", true);
		int allCount = 0;
		// A null result counts as zero records instead of failing.
		if (allData != null) {
			allCount = allData.size();
		}

		// The unsynced ("dirty") records, fetched without a size cap; a null result also counts as
		// zero.
		List<MTHealthData> dirtyData = DBQuery.getDirtyData(Integer.MAX_VALUE);
		int dirtyCount = 0;
		if (dirtyData != null) {
			dirtyCount = dirtyData.size();
		}
		String totalCount = "Total # of DB records in DB: " + allCount + "\n";
		String displayCount = "Total # of DB records that have not been syned: "
				+ dirtyCount + "\n";
		// For example, 120 records with 5 unsynced gives the line "...in DB: 120" followed by
		// "...not been syned: 5".
		tvSummary.setText(totalCount + displayCount);

	}

	/*
	 * Initialize the buttons
	 */
	protected void initButtons() {

		initResetUserDataBtn();
		initDisplayDirtyData();
		initSynBtn();
	}

	/*
	 * Reset user data
	 */
	private void initResetUserDataBtn() {
		View btnResetUserData = findViewById(R.id.btn_reset_userdata);

		android.view.View.OnClickListener lsnr = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The loading dialog goes up on the UI thread before the background work starts
				// and comes down in runOnPostExecute.
				showLoadingDialog();

				MTAsyncTaskUtil.MTAsyncHandler<Void> handler = new MTAsyncTaskUtil.MTAsyncHandler<Void>() {

					@Override
					public Void runOnBackground() {
						// Deletes every record first, then clears the sync data that
						// MTAPIDateManager keeps for the app context.
						DBQuery.deleteAll();
						MTAPIDateManager.clearSyncData(MTApp.getContext());
						return null;
					}

					@Override
					public void runOnPostExecute(Void result) {
						// Only hides the dialog; the summary counts are not recomputed here.
						hideLoadingDialog();
					}

				};
				MTAsyncTaskUtil.generateAsyncTaskForHandler(handler).execute();
			}
		};
		ViewInstrumentation.setOnClickListener(btnResetUserData, lsnr);
	}

	/*
	 * Display all the records that are not synced
	 */
	private void initDisplayDirtyData() {
		View btnDisplayDirtyData = findViewById(R.id.btn_display_dirty_data);

		android.view.View.OnClickListener lsnr = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());

				LayoutInflater inflater = getActivity().getLayoutInflater();
				List<String> dirtyRecordList = new ArrayList<String>();
				// Runs on the UI thread at tap time, so the list shows the database as it is at
				// that moment. Each record becomes one row of the form "fieldId : valueKey
				// formattedDate".
				List<MTHealthData> dirtyData = DBQuery
						.getDirtyData(Integer.MAX_VALUE);
				for (MTHealthData dirtyRecord : dirtyData) {
					String data = dirtyRecord.getFieldId() + " : "
							+ dirtyRecord.getValueAsStringKey() + " "
							+ MTDateUtil.getFormatedTime(dirtyRecord.getDate());
					dirtyRecordList.add(data);
				}

				// Inflated with no parent because the dialog, not this fragment, hosts the view.
				View convertView = (View) inflater.inflate(
						R.layout.debug_db_dirty_records, null);
				ListView dirtyRecordListView = (ListView) convertView
						.findViewById(R.id.dirty_record_list);
				ArrayAdapter<String> dirtyRecordAdapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_list_item_1,
						dirtyRecordList);
				// simple_list_item_1 shows each formatted string as a single text row.
				dirtyRecordListView.setAdapter(dirtyRecordAdapter);

				alertDialogBuilder.setTitle("Records Not Syn");

				// set the dirty records view to the alert dialog builder
				alertDialogBuilder.setView(convertView);
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show alert
				alertDialog.show();

			}
		};
		ViewInstrumentation.setOnClickListener(btnDisplayDirtyData, lsnr);
	}

	/*
	 * Force Synchronization Button
	 */
	private void initSynBtn() {
		View btnSynData = findViewById(R.id.btn_syn_data);

		android.view.View.OnClickListener lsnr = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				MTAsyncTaskUtil.MTAsyncHandler<Void> handler = new MTAsyncTaskUtil.MTAsyncHandler<Void>() {

					@Override
					public Void runOnBackground() {
						// The sync runs in the background. The post-execute step then calls
						// displayStat on the UI thread, so the unsynced total reflects whatever
						// the sync pushed.
						MTDBUtil.syncDBDataToServer();
						return null;
					}

					@Override
					public void runOnPostExecute(Void result) {
						displayStat();
					}

				};
				MTAsyncTaskUtil.generateAsyncTaskForHandler(handler).execute();

			}
		};
		ViewInstrumentation.setOnClickListener(btnSynData, lsnr);
	}
}
