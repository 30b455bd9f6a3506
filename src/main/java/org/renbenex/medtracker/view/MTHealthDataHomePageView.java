/*
 * Shows one health value for a field named by a layout attribute: its title, its whole-number
 * value and its unit. setDate stores the date and then asks DBQuery.queryLatest or DBQuery.query,
 * chosen by the latest attribute; the query callback feeds setHealthData. Until data arrives, the
 * display shows zero in the field's unit. A tap opens editing for the field and the stored date.
 */
package org.renbenex.medtracker.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTHealthDataHomePageView extends MTRelativeLayout {

    protected TextView mHealthDataValueTV;
    protected TextView mHealthDataTitleTV;
    protected TextView mHealthDataUnitTV;

    protected String mFieldName;
    protected Date mDate;

    private boolean mLatest;

    public MTHealthDataHomePageView(final Context context) {
        super(context);
        init(context);
    }

    public MTHealthDataHomePageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mHealthDataValueTV = (TextView) findViewById(R.id.tv_health_data_value);
        mHealthDataTitleTV = (TextView) findViewById(R.id.tv_health_data_title);
        mHealthDataUnitTV = (TextView) findViewById(R.id.tv_health_data_unit);

        // Both values come from the view's styleable attributes; a null fieldName leaves the title
        // empty below.
        mFieldName = getString(R.styleable.MTHealthDataHomePageView_fieldName, R.styleable.MTHealthDataHomePageView);
        mLatest = getBoolean(R.styleable.MTHealthDataHomePageView_latest, R.styleable.MTHealthDataHomePageView);

        MTDebug.log("FieldName: " + mFieldName);
        mHealthDataTitleTV.setText(mFieldName == null ? "" : mFieldName);
        // Shows zero with the field's unit before any query has answered.
        setHealthData(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the editor preview the view gets no click handling.
        if (!isInEditMode()) {
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cast needs an Activity context; mDate is null until setDate has been
                    // called.
                    MTNavigation.editHealthData((Activity) getContext(), mFieldName, mDate);
                }
            });
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.merge_health_data_home_view;
    }

    public void setDate(Date date) {
        mDate = date;

        DBQuery.DBHealthDataListener listener = new DBQuery.DBHealthDataListener() {
            @Override
            public void onHealthData(MTHealthData data) {
                // Runs whenever DBQuery answers; a null result gets the same zero display as at
                // start.
                setHealthData(data);
            }
        };
        if (mLatest) {
            DBQuery.queryLatest(mFieldName, date, listener);
        } else {
            DBQuery.query(mFieldName, date, listener);
        }
    }

    public void setHealthData(MTHealthData healthData) {
        MTDebug.log("HEALTH DATA: " + healthData);

        MTViewUtil.MTValueUnitView mValueUnit = null;
        if (healthData == null) {
            mValueUnit = MTViewUtil.getViewForValue(0f, mFieldName);
        } else {
            mValueUnit = MTViewUtil.getViewForData(healthData);
        }

        // The cast truncates toward zero, so 72.9 shows as 72 and -0.4 as 0; fractions never reach
        // the screen.
        final int wholeValue = (int) mValueUnit.mValueInUnits;
        final String wholeValueStr = new Integer(wholeValue).toString();
        mHealthDataValueTV.setText(wholeValueStr);
        mHealthDataUnitTV.setText(mValueUnit.mUnit);
    }
}
