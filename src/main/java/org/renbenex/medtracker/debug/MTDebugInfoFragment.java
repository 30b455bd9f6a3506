/*
 * Debug screen that lists name/value debug entries from the MTDebugManager singleton. It also
 * shows three checkboxes that toggle MTDebug flags (analytics events as toasts and a web view
 * overlay) and adds a header action that emails all the entries. The checkboxes write a flag
 * whenever they change. onResume calls updateUI to read the flags back, so the boxes match the
 * stored values each time the screen returns. Each row is an MTDebugInfoView that the adapter
 * reuses; tapping a row opens a dialog with its name and value. Values come from each entry's
 * retrieval action when a row is bound or when the email is built.
 */
package org.renbenex.medtracker.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.dialog.MTDialogManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@Instrumented
public class MTDebugInfoFragment extends MTFragment {

	ListView mDebugInfoListView;

	CheckBox mGACheckBox;
	CheckBox mMixPanelCheckBox;
	CheckBox mWebViewOverlayCheckBox;

  /**
   * Holds the view returned by addActionItem for the email action.
   */
  private View mEmailBtn;

  @Override
	public int getLayoutResourceId() {
		return R.layout.debug_info;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mDebugInfoListView = (ListView) findViewById(R.id.debug_info_listview);
		// The adapter keeps the singleton's list reference rather than a snapshot.
		MTDebugInfoAdapter adapter = new MTDebugInfoAdapter(MTDebugManager
				.getInstance().getDebugInfoList());
		mDebugInfoListView.setAdapter(adapter);

		mGACheckBox = (CheckBox) findViewById(R.id.cb_debug_ga_events);
		mGACheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// setChecked in updateUI fires this listener only when the state changes,
						// and then it writes back the value that was just read, so the flag stays
						// as stored.
						MTDebug.setShowGAEventsAsToasts(isChecked);
					}
				});

		mMixPanelCheckBox = (CheckBox) findViewById(R.id.cb_debug_mixpanel_events);
		mMixPanelCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						MTDebug.setShowMixPanelEventsAsToasts(isChecked);
					}
				});

		mWebViewOverlayCheckBox = (CheckBox) findViewById(R.id.cb_debug_webview_overlay);
		mWebViewOverlayCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						MTDebug.setShowWebViewDebugInfo(isChecked);
					}
				});

    // Header action styled with the app's header text colour and labelled from a string resource.
    TextView sendBtn = MTBaseActivity.getDecoratedTextView(getActivity());
    sendBtn.setTextColor(getResources().getColor(R.color.app_header_text));
    sendBtn.setText(MTValues.getString(R.string.Android_Category_Email_All_Info));
    View.OnClickListener sendListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendInfo();
      }
    };
    ViewInstrumentation.setOnClickListener(sendBtn, sendListener);
    MTBaseActivity baseAct = ((MTBaseActivity)getActivity());
    // The cast requires the host activity to be an MTBaseActivity; addActionItem places the view
    // in that activity's header.
    mEmailBtn = baseAct.addActionItem(sendBtn);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first show this runs after onActivityCreated, so the checkboxes are already bound
		// when updateUI uses them.
		updateUI();
	}

	protected void updateUI() {
		mGACheckBox.setChecked(MTDebug.showGAEventsAsToasts());
		mMixPanelCheckBox.setChecked(MTDebug.showMixPanelEventsAsToasts());
		mWebViewOverlayCheckBox.setChecked(MTDebug.showWebViewDebugInfo());
	}

  private void sendInfo() {
    // Each entry is appended as name, two spaces, value and a blank line. For example, name
    // "Build" with value "debug" adds "Build  debug\n\n".
    String allInfo = "";
    ArrayList<MTDebugManager.MTDebugInfo> infoList = MTDebugManager
        .getInstance().getDebugInfoList();
    for (MTDebugManager.MTDebugInfo info : infoList) {

      allInfo += info.getName() + "  "
          + info.getRetrivalAction().getDisplayedInfo() + "\n\n";
    }
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    // The message/rfc822 MIME type limits the chooser to apps that accept email messages.
    emailIntent.setType("message/rfc822");
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Debug Info");
    emailIntent.putExtra(Intent.EXTRA_TEXT, allInfo);
    // Shows a chooser with no title so the user picks the mail app.
    Intent mailer = Intent.createChooser(emailIntent,
        null);
    startActivity(mailer);
  }

	@Instrumented
	class MTDebugInfoView extends MTRelativeLayout {
		RelativeLayout mContainer;
		TextView mName;
		TextView mValue;

		public MTDebugInfoView(Context context) {
			super(context);
			// init looks up the child views, so it relies on the layout being in place once the
			// super constructor returns.
			init();
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.debug_info_view;
		}

		private void init() {
			mContainer = (RelativeLayout) findViewById(R.id.debug_info_container);
			mName = (TextView) findViewById(R.id.debug_info_name);
			mValue = (TextView) findViewById(R.id.debug_info_value);

		}

		public void setDebugInfo(MTDebugManager.MTDebugInfo info) {
			final String name = info.getName();
			// The value is recomputed each time the row is bound, so scrolling a row back into
			// view fetches it again.
			final String value = info.getRetrivalAction().getDisplayedInfo();
			mName.setText(name);
			mValue.setText(value);

			// The listener captures the name and value from this bind. A reused row gets a new
			// listener with fresh values on its next bind.
			android.view.View.OnClickListener lsnr = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog dialog = MTDialogManager.getSharedManager()
							.getStandardDialog(
									MTDebugInfoFragment.this.getActivity(), -1,
									name, value);
					dialog.show();
				}
			};
			ViewInstrumentation.setOnClickListener(mContainer, lsnr);

		}
	}

	public class MTDebugInfoAdapter extends BaseAdapter {

		ArrayList<MTDebugManager.MTDebugInfo> infoList;

		public MTDebugInfoAdapter(ArrayList<MTDebugManager.MTDebugInfo> infoList) {
			this.infoList = infoList;
		}

		@Override
		public int getCount() {
			return this.infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 for every position, so item ids do not tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			MTDebugManager.MTDebugInfo info = (MTDebugManager.MTDebugInfo) getItem(position);

			MTDebugInfoView debugInfoView;
			if (view == null) {
				// A new row is created only when there is no view to reuse. Otherwise the cast
				// assumes the reused view is one this adapter created.
				debugInfoView = new MTDebugInfoView(MTDebugInfoFragment.this.getContext());
			} else {
				debugInfoView = (MTDebugInfoView) view;
			}
			debugInfoView.setDebugInfo(info);
			return debugInfoView;
		}

	}
}
