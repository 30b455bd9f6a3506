/*
 * Home-screen tile for the estimated A1c. Once attached to a window, it loads the latest
 * "Estimated A1c" record and shows either an empty-state text or the nested SSA1CLevelView, which
 * runs its own query to fill in the value. Tapping anywhere on the tile opens the A1c detail
 * screen for a one-month range and sends an analytics event. The whole tile is hidden while the
 * app usage count is 1 or less.
 */
package org.renbenex.sugarsense.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.fragments.SSHomeFragment;
import org.renbenex.sugarsense.navigation.SSNavigation;

@Instrumented
public class SSA1CHomeStatsView extends MTRelativeLayout {

	/**
	 * Cast to Activity in the click handler, so the view must be created with an Activity context
	 * or a tap throws ClassCastException.
	 */
	private Context mContext;

	public SSA1CHomeStatsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public SSA1CHomeStatsView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_a1c_data_home_view;
	}

	private void init() {
		String text = MTValues.getString(R.string.DataView_Estimated_A1C);
		text += "   ";
		SpannableString spannable = new SpannableString(text);

		// A null drawable would leave the icon span with nothing to draw, so init fails fast with
		// an AssertionError instead.
		Drawable d = getResources().getDrawable(R.drawable.btn_info);
		if (d == null) {
			throw new AssertionError();
		}

		// Bounds are in density-dependent units: left 5, right 20, bottom 15. The icon is
		// therefore 15 wide and 15 tall and sits 5 units after the text.
		d.setBounds(MTViewUtil.getDensityDependentPixels(5), 0,
				MTViewUtil.getDensityDependentPixels(20),
				MTViewUtil.getDensityDependentPixels(15));

		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

		// Replace the trailing spaces with the info icon
		spannable.setSpan(span, text.length() - 3, text.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		// Both children are cached here because updateUI's callback needs them non-null to switch
		// visibility.
		mA1cEmptyTv = (TextView) findViewById(R.id.a1c_empty_tv);
		mA1cLevelView = (SSA1CLevelView) findViewById(R.id.a1c_level_view);

	}

	private TextView mA1cEmptyTv;
	private SSA1CLevelView mA1cLevelView;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Returning early in the layout editor preview means no database query is started and no
		// click listener is attached.
		if (isInEditMode()) {
			return;
		}

		// The query reruns on every attach, so the tile reflects the latest record each time it is
		// shown again.
		updateUI();

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				SSNavigation
						.showA1CDetail((Activity) mContext,
								SSHomeFragment.HOME_HISTORIC_RANGE.ONE_MONTH);

				List<Object> extraData = new ArrayList<Object>();
				extraData.add(new GoogleAnalyticsEvent("ssHomescreenTap",
						"Module", "A1C"));
				MTInternalEventManager.getInstance().sendInternalEvent(
						MTInternalEventManager.EVENT_NAME.GA_SS_HOME_SCREEN_A1C, extraData);
			}
		};
		// The listener covers the whole tile, not just the info icon or the value.
		ViewInstrumentation.setOnClickListener(this, listener);

	}

	/**
	 * The newest "Estimated A1c" record dated up to now is fetched in doInBackground, and
	 * onPostExecute decides which child to show.
	 */
	private void updateUI() {

		new MHAsyncTask<MTHealthData>() {

			@Override
			public MTHealthData doInBackground() {
				return DBQuery.queryLatest("Estimated A1c",
						new Date());
			}

			@Override
			public void onPostExecute(MTHealthData data) {
				// The usage check comes before the null check, so with a count of 0 or 1 neither
				// child's visibility is changed and the tile itself stays GONE.
				if (MTPreferenceUtil.getUsageCount() <= 1) {
					// Hidden until the app has been used more than once
					SSA1CHomeStatsView.this.setVisibility(View.GONE);
					return;
				}
				if (data == null) {
					mA1cEmptyTv.setVisibility(View.VISIBLE);
					mA1cLevelView.setVisibility(View.GONE);
				} else {
					mA1cEmptyTv.setVisibility(View.GONE);
					mA1cLevelView.setVisibility(View.VISIBLE);
					// The level view is not handed this record; it queries the same record again
					// and formats it itself.
					mA1cLevelView.updateUI();
				}
			}

		}.execute();

	}
}
