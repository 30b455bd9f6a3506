/*
 * Serves as the abstract base for a sticky-header data entry list. Each section's rows are its
 * field rows, then an optional see-all row, then one final empty row. Subclasses supply section
 * titles, field counts, the definition at each index, and whether a section shows see-all or a
 * close control. Views come from MTDataEntryFactoryManager using the date and activity held here.
 * getItemViewType and getView use the same row arithmetic, so the type a row reports matches the
 * view built for it.
 */
package org.renbenex.medtracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.dataentry.MTDataEntryFactoryManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.dataentry.MTDataEntrySeeAllView;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;
import org.renbenex.medtracker.view.stickylistheaders.MTStickyListHeadersAdapter;

@Instrumented
public abstract class MTDataEntryStickyHeaderListViewAdapter extends MTStickyListHeadersAdapter<MTHealthData> {


    protected Context context;
    protected Date date;
    protected Map<String, List<MHDataDef>> sectionDefaultDataMap;
    protected List<String> sectionList;

    protected Activity mActivity;


    /**
     * The activity is kept for focus handling, navigation and view creation. Section data is set
     * later through the setters for subclasses to read.
     */
    public MTDataEntryStickyHeaderListViewAdapter(Context context, int resource, Date date, Activity activity) {
        super(context, resource);
        this.date = date;
        this.context = context;
        this.mActivity = activity;
    }

    /**
     * Notifying the list makes every visible row rebuild against the new date.
     */
    public void setNewDate(Date date) {
        this.date = date;
        notifyDataSetChanged();
    }

    public void setListViewSectionData(Map<String, List<MHDataDef>> sectionDataMap) {
        this.sectionDefaultDataMap = sectionDataMap;
    }

    public void setSectionList(List<String> sectionList) {
        this.sectionList = sectionList;
    }

    @Override
    public int getViewTypeCount() {
        return MTDataEntryFactoryManager.getInstance().getDataEntryViewTypeCount();
    }

    @Override
    public int getItemViewType(MTIndexPath indexPath) {
        int viewType;
        String sectionName = getSectionTitle(indexPath.section);

        // For example, a section with three fields and see-all has five rows: rows 0 to 2 are
        // fields, row 3 is see-all (count minus 2) and row 4 is the empty row (count minus 1).
        if (shouldDisplayAllOnSection(sectionName)
                && indexPath.row == getNumberOfRowsForSection(indexPath.section) - 2) {
            viewType = MTDataEntryFactoryManager.getInstance().getSeeAllViewType();
        } else if (indexPath.row == getNumberOfRowsForSection(indexPath.section) - 1) {
            viewType = MTDataEntryFactoryManager.getInstance().getEmptyRowViewType();
        } else {
            // Only row indexes below the field count reach the subclass lookup.
            MHDataDef fieldDataDef = getFieldDataDefPerIndex(indexPath);
            viewType = MTDataEntryFactoryManager.getInstance().getViewTypeForDataDef(fieldDataDef);
        }

        return viewType;
    }

    @Override
    public MTHealthData getItem(MTIndexPath indexPath) {

        return null;
    }

    abstract public MHDataDef getFieldDataDefPerIndex(MTIndexPath indexPath);

    @Override
    public MTIndexPath getIndexPath(MTHealthData item) {

        return null;
    }

    public abstract String getSectionTitle(int section);

    @Override
    public View getView(MTIndexPath indexPath, View convertView, ViewGroup parent) {

        //clear the current focus
        View currentFocus = mActivity.getCurrentFocus();
        // Any view holding focus loses it before each row or header is built, because this runs on
        // every getView call.
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }

        ViewGroup customRowView;
        String sectionName = getSectionTitle(indexPath.section);

        /** Show all rows (always second to last) **/
        if (shouldDisplayAllOnSection(sectionName)
                && indexPath.row == getNumberOfRowsForSection(indexPath.section) - 2) {
            MTDataEntrySeeAllView showAllView = MTDataEntryFactoryManager.getInstance().getShowAllView(context, date, mActivity, sectionName, convertView);
            customRowView = showAllView;
            // A final copy of the section name lets the click listener open the edit screen for
            // this date and section.
            final String sectionTitle = sectionName;
            ViewInstrumentation.setOnClickListener(showAllView,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MTNavigation.editHealthData(mActivity, date,
                                    sectionTitle);
                        }
                    });

        } else if (indexPath.row == getNumberOfRowsForSection(indexPath.section) - 1) {
            customRowView = MTDataEntryFactoryManager.getInstance().getEmptyRowView(context, date, mActivity, convertView);

        } else {
            MHDataDef fieldDataDef = getFieldDataDefPerIndex(indexPath);
            // A null definition, or one without multiple entries, asks the factory for the
            // single-entry form.
            if (fieldDataDef != null && fieldDataDef.isMultiEntries()) {
                customRowView = MTDataEntryFactoryManager.getInstance().getDataEntryViewByDataDef(fieldDataDef, date, mActivity, true, convertView);
            } else
                customRowView = MTDataEntryFactoryManager.getInstance().getDataEntryViewByDataDef(fieldDataDef, date, mActivity, false, convertView);
        }
        return customRowView;
    }


    public abstract int getNumberOfFieldsPerSection(String section);

    public abstract boolean shouldDisplayAllOnSection(String section);


    @Override
    public int getNumberOfRowsForSection(int section) {
        String sectionName = getSectionTitle(section);
        int numberOfRowsPerSection = getNumberOfFieldsPerSection(sectionName);
        if (shouldDisplayAllOnSection(sectionName)) {
            numberOfRowsPerSection++;
        }
        // One row is always added for the trailing empty row, so a section with no fields and no
        // see-all still has one row.
        numberOfRowsPerSection++;
        return numberOfRowsPerSection;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        String sectionId = getSectionTitle(section);
        // The close flag is decided per section by the subclass and passed into the header view
        // the factory builds.
        return MTDataEntryFactoryManager.getInstance().getHeaderView(context, mActivity, sectionId, convertView, shouldDisplayCloseOnSectionHeader(section));
    }

    public abstract boolean shouldDisplayCloseOnSectionHeader(int section);

}
