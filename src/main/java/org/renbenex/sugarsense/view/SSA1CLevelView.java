/*
 * Shows the estimated A1c as a percentage beside an indicator dot tinted by the degree SSA1CHelper
 * assigns to the value. updateUI loads the latest "Estimated A1c" record and passes its value to
 * setA1c, which recolors the indicator and sets the text. The view registers with SSA1CManager
 * when constructed, and each onA1CUpdated callback reruns updateUI on the Activity's UI thread.
 */
package org.renbenex.sugarsense.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.a1c.SSA1CHelper;
import org.renbenex.sugarsense.a1c.SSA1CManager;
import org.renbenex.sugarsense.util.SSViewUtil;

public class SSA1CLevelView extends MTRelativeLayout implements
		SSA1CManager.A1cUpdateListener {
	/**
	 * Cast to Activity in onA1CUpdated, so this must be an Activity context.
	 */
	private Context mContext;
	Drawable mA1cIndicatorIcn;
	TextView mA1cLevel;

	public SSA1CLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	public SSA1CLevelView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_a1c_level_view;
	}

	private void init(Context context) {
		SSA1CManager.registerA1cUpdateListener(this);

		View indicatorIcn = findViewById(R.id.a1c_indicator_icn);
		// Holding the background drawable itself lets setA1c recolor the indicator in place
		// without setting a new background.
		mA1cIndicatorIcn = indicatorIcn.getBackground();

		mA1cLevel = (TextView) findViewById(R.id.a1c_level);
	}

	public void setA1c(float a1c) {

		SSA1CHelper.A1CDegree degree = SSA1CHelper.getA1CDegree(a1c);

		String str;

		// Only ShapeDrawable and GradientDrawable backgrounds are tinted; any other drawable type
		// keeps its color while the text still updates.
		if (mA1cIndicatorIcn instanceof ShapeDrawable) {
			ShapeDrawable shapeDrawable = (ShapeDrawable) mA1cIndicatorIcn;
			shapeDrawable.getPaint().setColor(
					getResources().getColor(
							SSViewUtil.getColorForA1CDegree(degree)));
		} else if (mA1cIndicatorIcn instanceof GradientDrawable) {
			GradientDrawable shapeDrawable = (GradientDrawable) mA1cIndicatorIcn;
			shapeDrawable.setColor(getResources().getColor(
					SSViewUtil.getColorForA1CDegree(degree)));
		}

		// The resource string has one placeholder, filled with the display form of a1c from
		// MTViewUtil. Appending "%" after formatting keeps it out of the pattern, where a bare %
		// would be read as a conversion; a value shown as 6.5 ends in "6.5%".
		str = String.format(
				MTValues.getString(R.string.Android_Category_ESTIMATEDA1C_s),
				MTViewUtil.getViewForValue(a1c, "A1c").mValue);

		str += "%";
		mA1cLevel.setText(str);

	}

	public void updateUI() {
		new MHAsyncTask<MTHealthData>() {

			@Override
			public MTHealthData doInBackground() {
				return DBQuery.queryLatest("Estimated A1c",
						new Date());
			}

			@Override
			public void onPostExecute(MTHealthData data) {
				// When no record exists, the previously shown text and color are left unchanged.
				if (data != null)
					setA1c(data.getValueAsFloat());
			}

		}.execute();

	}

	/**
	 * Posting through runOnUiThread lets SSA1CManager fire this from a background thread; updateUI
	 * then starts a fresh query.
	 */
	@Override
	public void onA1CUpdated() {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateUI();
			}
		});
	}

}
