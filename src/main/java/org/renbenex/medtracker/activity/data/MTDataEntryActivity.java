package org.renbenex.medtracker.activity.data;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.MTDataEntryDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.adapter.MTDataEntryStickyHeaderListViewAdapter;
import org.renbenex.medtracker.dataentry.MTDataEntryFactoryManager;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Generic editor of one day's data. Each section of the app's data definitions gets a sticky header
 * and one row per definition, drawn by the entry view registered for it (MTDataEntryFactoryManager).
 * <p>
 * Extras: "date" (ms; the local day is used, today when missing), "title", and "field_id": a field
 * id shows that field alone, a section name shows that whole section, and no key shows every
 * section, each cut to its first fields with a see-all row.
 * <p>
 * Rows save themselves as they are edited; rows that keep their input until asked (text fields,
 * numbers) are asked to save when the screen pauses or closes.
 */
@Instrumented
public class MTDataEntryActivity extends MTBaseActivity {

    private static final String EXTRA_DATE = "date";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_FIELD_ID = "field_id";

    /**
     * Rows per section before the see-all row, in the all-sections view.
     */
    private static final int FIELDS_PER_SECTION_PREVIEW = 3;

    /**
     * Implemented by entry rows: save what the row shows.
     */
    public interface DataItemWindowSessionListener {
        void callNeedSave();
    }

    private static final List<DataItemWindowSessionListener> sWindowSessionListeners = new ArrayList<DataItemWindowSessionListener>();

    public static synchronized void registerDataItemWindowSessionListener(DataItemWindowSessionListener listener) {
        if (!sWindowSessionListeners.contains(listener)) {
            sWindowSessionListeners.add(listener);
        }
    }

    public static synchronized void unregisterDataItemWindowSessionListener(DataItemWindowSessionListener listener) {
        sWindowSessionListeners.remove(listener);
    }

    /**
     * Asks every row of this screen to save; rows of another editor still open below it (or left
     * by an earlier start of the app) are not this screen's to save. A copy is walked, since
     * saving may detach rows.
     */
    protected void notifyNeedSave() {
        List<DataItemWindowSessionListener> listeners;
        synchronized (MTDataEntryActivity.class) {
            listeners = new ArrayList<DataItemWindowSessionListener>(sWindowSessionListeners);
        }
        View screen = getWindow().getDecorView();
        for (DataItemWindowSessionListener listener : listeners) {
            if (!(listener instanceof View) || ((View) listener).getRootView() == screen) {
                listener.callNeedSave();
            }
        }
    }

    protected Date mDate;
    protected String mFieldId;
    protected boolean mShowAllSections;
    protected List<String> mSections = new ArrayList<String>();
    protected Map<String, List<MHDataDef>> mSectionDefinitions = new HashMap<String, List<MHDataDef>>();

    private StickyListHeadersListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_entry);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = savedInstanceState;
        }
        long dateInMillis = extras == null ? 0 : extras.getLong(EXTRA_DATE);
        mDate = dateInMillis > 0 ? MTDateUtil.getLocalMidnight(dateInMillis).getTime()
                : MTDateUtil.getTodayMidnightInLocal().getTime();
        mFieldId = extras == null ? null : extras.getString(EXTRA_FIELD_ID);

        loadDefinitions();

        String title = extras == null ? null : extras.getString(EXTRA_TITLE);
        if (title == null) {
            title = mFieldId == null ? MTValues.getString(R.string.Data_Entry_All_Data)
                    : MTDataDefInternationalizationManager.getInstance()
                    .getInternationalizedStringForFieldName(mFieldId).getInternationalizedString();
        }
        setTitle(title);

        mListView = (StickyListHeadersListView) findViewById(R.id.lv_data_entry);
        setUpAdapter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_DATE, mDate.getTime());
        outState.putString(EXTRA_FIELD_ID, mFieldId);
    }

    /**
     * A new adapter drops the rows built before, so coming back from a see-all screen shows what
     * was saved there.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setUpAdapter();
    }

    @Override
    protected void onPause() {
        notifyNeedSave();
        super.onPause();
    }

    @Override
    public void finish() {
        notifyNeedSave();
        setResult(RESULT_OK);
        super.finish();
    }

    private void setUpAdapter() {
        MTDataEntryListAdapter adapter = new MTDataEntryListAdapter(this, mDate);
        adapter.setSectionList(mSections);
        adapter.setListViewSectionData(mSectionDefinitions);
        mListView.setAdapter(adapter);
    }

    /**
     * Fills mSections and mSectionDefinitions for the key given: a section, one field, or
     * everything.
     */
    protected void loadDefinitions() {
        String appKey = MTValues.getAppKey();
        MTDataEntryDataDefManager dataDefManager = MTDataEntryDataDefManager.getInstance();
        mSections.clear();
        mSectionDefinitions.clear();

        List<String> appSections = MHDataDefManager.getInstance().getSectionsByAppKey(appKey);
        if (appSections == null) {
            appSections = new ArrayList<String>();
        }

        if (mFieldId != null && appSections.contains(mFieldId)) {
            addSection(mFieldId, dataDefManager.getSectionDefinitions(mFieldId, appKey));
        } else if (mFieldId != null) {
            MHDataDef dataDef = dataDefManager.getDataDefinition(mFieldId, appKey);
            if (dataDef != null) {
                List<MHDataDef> single = new ArrayList<MHDataDef>();
                single.add(dataDef);
                addSection(dataDef.getSection(), single);
            }
        } else {
            mShowAllSections = true;
            for (String section : appSections) {
                addSection(section, dataDefManager.getSectionDefinitions(section, appKey));
            }
        }
    }

    /**
     * Keeps the definitions that have an entry view; a section left with none is not shown.
     */
    private void addSection(String section, List<MHDataDef> definitions) {
        List<MHDataDef> shown = new ArrayList<MHDataDef>();
        if (definitions != null) {
            for (MHDataDef dataDef : definitions) {
                if (MTDataEntryFactoryManager.getInstance().hasEntryView(dataDef)) {
                    shown.add(dataDef);
                }
            }
        }
        if (shown.isEmpty()) {
            return;
        }
        mSections.add(section);
        mSectionDefinitions.put(section, shown);
    }

    /**
     * Rows of the day: the section's fields (cut to a preview when all sections are shown), a
     * see-all row for a cut section, then the empty row that ends it.
     */
    protected class MTDataEntryListAdapter extends MTDataEntryStickyHeaderListViewAdapter {

        public MTDataEntryListAdapter(Context context, Date date) {
            super(context, -1, date, MTDataEntryActivity.this);
        }

        @Override
        public int getNumberOfSections() {
            return sectionList == null ? 0 : sectionList.size();
        }

        @Override
        public String getSectionTitle(int section) {
            return sectionList.get(section);
        }

        @Override
        public MHDataDef getFieldDataDefPerIndex(MTIndexPath indexPath) {
            List<MHDataDef> definitions = sectionDefaultDataMap.get(getSectionTitle(indexPath.section));
            return definitions.get(indexPath.row);
        }

        @Override
        public int getNumberOfFieldsPerSection(String section) {
            int count = sectionDefaultDataMap.get(section).size();
            return shouldDisplayAllOnSection(section) ? FIELDS_PER_SECTION_PREVIEW : count;
        }

        @Override
        public boolean shouldDisplayAllOnSection(String section) {
            return mShowAllSections && sectionDefaultDataMap.get(section).size() > FIELDS_PER_SECTION_PREVIEW;
        }

        /**
         * The first header carries the close button.
         */
        @Override
        public boolean shouldDisplayCloseOnSectionHeader(int section) {
            return section == 0;
        }
    }
}
