/*
 * Lists the entries recorded for one data definition on mDate as a vertical stack of per-entry
 * views, with a line breaker between rows. getUserData queries the database, sorts the results
 * newest first and hands them to populateListHealthData. That method caches the list, builds at
 * most mLimitedDisplay rows while limited, and sets the add-another and show-all buttons.
 * refreshUI rebuilds from the cached list, so changing the limit or pressing show-all re-renders
 * without a new query. Only the last row gets a record-change listener, and it toggles the
 * add-another button.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dataentry.MTDataEntryFactoryManager;
import org.renbenex.medtracker.hd.MTHealthData;

@Instrumented
public class MTDataEntryMultiEntriesView extends MTDataEntryView {

    private LinearLayout container;

    private Button showAnother;

    /**
     * This is the last list given to populateListHealthData, and refreshUI re-renders it.
     */
    private List<MTHealthData> mCacheHealthData;

    /**
     * While limiting is on, only this many rows are built (2 by default).
     */
    private int mLimitedDisplay = 2;

    /**
     * This becomes false after show-all is pressed, and setLimitedDisplay sets it back to true.
     */
    private boolean mLimited = true;

    private Button mShowAll;

    public MTDataEntryMultiEntriesView(Context context) {
        super(context);
    }

    public void setLimitedDisplay(int limitedDisplay) {
        mLimitedDisplay = limitedDisplay;
        mLimited = true;

        refreshUI();
    }

    @Override
    public void refreshUI() {
        // If nothing has been cached yet, populateListHealthData ignores the null list, so the
        // container is left empty.
        cleanAllSubView();
        setUpAddAnotherButton();
        setUpShowAllButton();
        populateListHealthData(mCacheHealthData);
    }

    @Override
    public void setUpUIResources() {
        container = (LinearLayout) findViewById(R.id.multi_entries_container);
        showAnother = (Button) findViewById(R.id.btn_add_another);
        mShowAll = (Button) findViewById(R.id.btn_display_all);
    }

    @Override
    public void setUpListener() {

    }

    public void setUpAddAnotherButton() {
        showAnother.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addView();
            }
        });
    }

    private void setUpShowAllButton() {
        mShowAll.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mLimited = false;
                refreshUI();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    protected void addLineBreaker() {
        MTDataEntryMultiEntriesLineBreaker breaker = new MTDataEntryMultiEntriesLineBreaker(mActivity);
        breaker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(breaker);
    }

    protected void addView() {

        // A breaker is added only when a row already exists, so separators go between rows and
        // never above the first one.
        if (container != null && container.getChildCount() != 0) {
            addLineBreaker();
        }

        MTDataEntryView subView = MTDataEntryFactoryManager.getInstance().getDataEntryViewByDataDef(mDataDef, mDate, mActivity, false, null);
        // The data is null, so the new row starts blank.
        subView.setData(mDataDef, null);
        subView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(subView);
        // Add-another stays hidden until the new last row reports a non-deleting change through
        // the listener set next.
        showAddAnother(false);
        setUpListenerAtLastRow();
    }

    @Override
    public void populateData(MTHealthData healthData) {

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_multi_entries;
    }

    @Override
    public void getUserData() {

        if (mDataDef != null) {
            List<String> types = new ArrayList<String>();
            types.add(mDataDef.getId());

            DBQuery.queryAll(types, mDate, new DBQuery.DBHealthDataListListener() {
                public void onHealthData(List<MTHealthData> healthDataList) {

                    Collections.sort(healthDataList, new Comparator<MTHealthData>() {
                        @Override
                        public int compare(MTHealthData lhs, MTHealthData rhs) {
                            // Comparing rhs to lhs sorts newest first. For example, entries at
                            // 9:00 and 14:00 end up ordered 14:00, then 9:00.
                            return rhs.getDateTime().compareTo(lhs.getDateTime());
                        }

                    });

                    populateListHealthData(healthDataList);
                }
            });
        }
    }

    public void showAddAnother(boolean shouldShow) {
        // hasExhaustedAllType returns false here, so only shouldShow decides unless a subclass
        // overrides it.
        showAnother.setVisibility(shouldShow && !hasExhaustedAllType() ? View.VISIBLE : View.GONE);
    }

    public void showShowAll(boolean shouldShow) {
        mShowAll.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    protected boolean hasExhaustedAllType() {
        return false;
    }

    protected void populateListHealthData(List<MTHealthData> healthDataList) {

        mCacheHealthData = healthDataList;

        if (healthDataList != null) {

            cleanAllSubView();

            // An empty result gives one blank row through addView and keeps add-another hidden. A
            // null list changes nothing at all.
            boolean shouldAddAdd = healthDataList.size() == 0;

            if (shouldAddAdd) {
                addView();
            } else {
                boolean isFirst = true;
                for (MTHealthData healthData : getListForDisplay(healthDataList)) {
                    MTDataEntryView subView = MTDataEntryFactoryManager.getInstance().getDataEntryViewByDataDef(mDataDef, mDate, mActivity, false, null);
                    subView.setData(mDataDef, healthData);
                    subView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    if (!isFirst) {
                        addLineBreaker();
                    } else {
                        isFirst = false;
                    }

                    container.addView(subView);
                }

                setUpListenerAtLastRow();
            }

            showAddAnother(!shouldAddAdd ? true : false);
            // The show-all button depends on the cached list, the limited flag and the limit, not
            // on the rows just built.
            showShowAll(shouldShowShowAllButton());
        }
    }

    private boolean shouldShowShowAllButton() {
        // For example, 5 cached records with a limit of 2 show the button. After show-all,
        // mLimited is false and the button hides.
        return mCacheHealthData != null && mLimited && mCacheHealthData.size() > mLimitedDisplay;
    }

    private List<MTHealthData> getListForDisplay(List<MTHealthData> totalHealthData) {

        int size;
        // This copies the first size items, which are the newest after sorting. With 5 records and
        // a limit of 2, rows 0 and 1 are built. With 1 record, that one row is built.
        if (mLimited && mLimitedDisplay < totalHealthData.size()) {
            size = mLimitedDisplay;
        } else {
            size = totalHealthData.size();
        }

        List<MTHealthData> displayData = new ArrayList<MTHealthData>();

        for (int i = 0; i < size; i++) {
            displayData.add(totalHealthData.get(i));
        }

        return displayData;
    }

    public interface MTDataEntryRecordChangeListener {
        /**
         * isDeleted is true when a row has been reset and its record deleted.
         */
        void onDataChanged(boolean isDeleted);
    }

    protected void setUpListenerAtLastRow() {

        // Every child that is an MTDataEntryView has its listener cleared, so after rows are added
        // only the final child reacts. If that final child is not an MTDataEntryView, no row gets
        // the listener.
        if (container != null && container.getChildCount() != 0) {

            int count = 0;
            int size = container.getChildCount();

            while (count < size) {
                View view = container.getChildAt(count);

                if (view instanceof MTDataEntryView) {
                    ((MTDataEntryView) view).setRecordChangeListener(null);
                }

                count = count + 1;
                if (count == size) {
                    if (view instanceof MTDataEntryView) {
                        ((MTDataEntryView) view).setRecordChangeListener(new MTDataEntryRecordChangeListener() {
                            @Override
                            public void onDataChanged(boolean isDeleted) {
                                if (isDeleted) {
                                    showAddAnother(false);
                                } else {
                                    showAddAnother(true);
                                }
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Only children that are MTDataEntryView instances are counted, so other views such as
     * separators are skipped.
     */
    protected int countLegitSubView() {
        int result = 0;

        if (container != null && container.getChildCount() != 0) {
            int count = 0;
            int size = container.getChildCount();

            while (count < size) {

                View view = container.getChildAt(count);
                count = count + 1;

                if (view instanceof MTDataEntryView) {
                    result++;
                }
            }
        }

        return result;
    }

    protected void cleanAllSubView() {
        // container stays null until setUpUIResources has run.
        if (container != null)
            container.removeAllViews();
    }
}
