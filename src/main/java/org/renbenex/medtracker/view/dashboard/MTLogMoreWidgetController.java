/*
 * Controller for one field's "logged today" area of an MTLogMoreDashboardWidget. setView must be
 * called before refreshBottom, which queries today's record in the background and passes it to
 * showBottom when the query completes. showBottom writes straight into the widget's fields,
 * switching between a value-and-check state and a not-logged prompt.
 */
package org.renbenex.medtracker.view.dashboard;

import android.view.View;

import java.util.Date;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * Fills the bottom logging area of a log-more widget for one field: today's value and a check
 * when the field was logged today, otherwise a prompt to log it.
 */
public class MTLogMoreWidgetController
{

    protected final String mFieldId;
    protected MTLogMoreDashboardWidget mView;

    public MTLogMoreWidgetController(String fieldId)
    {
        mFieldId = fieldId;
    }

    public void setView(MTLogMoreDashboardWidget view)
    {
        mView = view;
    }

    /**
     * Looks up today's record of the field off the UI thread and shows the result.
     */
    public void refreshBottom()
    {
        // Without a view there is nowhere to show the result, so no query is started.
        if (mView == null)
        {
            return;
        }
        // The date is taken once, when the refresh starts, and then passed to the background
        // query.
        final Date today = new Date();
        new MHAsyncTask<MTHealthData>()
        {
            @Override
            public MTHealthData doInBackground()
            {
                return DBQuery.query(mFieldId, today);
            }

            @Override
            public void onPostExecute(MTHealthData data)
            {
                // A record marked deleted counts as not logged today, the same as no record at
                // all.
                showBottom(data != null && !data.isDeleted() ? data : null);
            }
        }.execute();
    }

    protected void showBottom(MTHealthData todayData)
    {
        if (todayData != null)
        {
            // The stored float is formatted for this field's unit and shown as the value, a space,
            // then the unit.
            MTViewUtil.MTValueUnitView value = MTViewUtil.getViewForValue(todayData.getValueAsFloat(), mFieldId);
            mView.mBottomDesc.setText(value.mValue + " " + value.mUnit);
            mView.dataContainer.setVisibility(View.VISIBLE);
            mView.mBottomStatusMessage.setVisibility(View.GONE);
            mView.mDoneMessage.setText(MTValues.getString(R.string.Dashboard_Logged_today));
            mView.mDoneMessage.setVisibility(View.VISIBLE);
            mView.mCheckImg.setVisibility(View.VISIBLE);
        }
        else
        {
            // The description is emptied so a value from an earlier refresh does not linger behind
            // the hidden container.
            mView.mBottomDesc.setText("");
            mView.dataContainer.setVisibility(View.GONE);
            mView.mBottomStatusMessage.setText(MTValues.getString(R.string.Dashboard_Not_logged_today));
            mView.mBottomStatusMessage.setVisibility(View.VISIBLE);
            mView.mDoneMessage.setVisibility(View.GONE);
            mView.mCheckImg.setVisibility(View.GONE);
        }
    }
}
