/*
 * Home-screen weight tile that shows a weight entry rounded to a whole number with its unit, or
 * the Settings_Weight label when there is none. setHealthData sets the text. Each attach sets a
 * click listener that opens weight entry at the current time, shows a success banner on RESULT_OK,
 * and sends a home-screen analytics event.
 */
package org.renbenex.sugarsense.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;

@Instrumented
public class SSWeightHomeStatsView extends MTRelativeLayout {
    private Context mContext;
    private TextView mWeightTv;

    @Override
    public int getLayoutResourceId() {
        return R.layout.merge_weight_data_home_view;
    }

    public SSWeightHomeStatsView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SSWeightHomeStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        mWeightTv = (TextView) findViewById(R.id.weight_tv);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set on every attach, with no layout-editor check.
        View.OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so the view must be hosted by one; the current
                // time is passed as the entry's date.
                MTNavigation.editHealthData((Activity) getContext(), "Weight", new Date(), new MTBaseActivity.ActivityResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK)
                            SSNavigation.showSuccessBanner();
                    }
                }, null);

                List<Object> eventData = new ArrayList<>();
                eventData.add(new GoogleAnalyticsEvent("ssHomescreenTap", "Module", "Weight"));
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SS_HOME_SCREEN_WEIGHT, eventData);
            }

        };
        ViewInstrumentation.setOnClickListener(this, clickListener);
    }

    public void setHealthData(MTHealthData healthData) {
        MTDebug.log("HEALTH DATA: " + healthData);

        // Null means no weight to show, so the field shows the label instead of a number.
        if (healthData == null) {
            mWeightTv.setText(MTValues.getString(R.string.Settings_Weight));
        } else {
            // Only mValueInUnits and mUnit of the returned view object are used.
            MTViewUtil.MTValueUnitView mValueUnit = MTViewUtil.getViewForData(healthData);

            // Math.round rounds halves up, so 72.5 becomes 73 and 72.49 becomes 72.
            int wholeValue = Math.round(mValueUnit.mValueInUnits);

            String wholeValueStr = new Integer(wholeValue).toString();

            // The unit follows after one space, so 73 with "kg" reads "73 kg".
            wholeValueStr = wholeValueStr + " " + mValueUnit.mUnit;

            mWeightTv.setText(wholeValueStr);
        }
    }
}
