package org.renbenex.medtracker.dataentry;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.dataentry.MTDataEntryBooleanView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryHeaderView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryMultiEntriesView;
import org.renbenex.medtracker.view.dataentry.MTDataEntrySeeAllView;
import org.renbenex.medtracker.view.dataentry.MTDataEntrySingleLineNumberTextFieldView;
import org.renbenex.medtracker.view.dataentry.MTDataEntrySleepView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryTextFieldView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryView;

/**
 * Chooses the entry view for a data definition. Apps register view classes by field id, by data
 * definition type, and for multi-entry rows; a definition with no registration gets a built-in
 * view from its type ("boolean", "text", "sleep" or "number").
 *
 * List view types: 0 is the see-all row, 1 the empty row, and every entry view class gets its own
 * type after those, so recycled rows always match their class.
 */
public class MTDataEntryFactoryManager {

    private static final int VIEW_TYPE_SEE_ALL = 0;
    private static final int VIEW_TYPE_EMPTY_ROW = 1;
    private static final int FIRST_ENTRY_VIEW_TYPE = 2;

    /**
     * Upper bound of entry view classes, so the view type count stays the same even when an app
     * registers more classes after a list has been given its adapter.
     */
    private static final int MAX_ENTRY_VIEW_CLASSES = 30;

    private static MTDataEntryFactoryManager sInstance;

    private final Map<String, Class<? extends MTDataEntryView>> mViewByFieldId = new HashMap<String, Class<? extends MTDataEntryView>>();
    private final Map<String, Class<? extends MTDataEntryView>> mViewByDataDefType = new HashMap<String, Class<? extends MTDataEntryView>>();
    private final Map<String, Class<? extends MTDataEntryView>> mMultiEntriesView = new HashMap<String, Class<? extends MTDataEntryView>>();
    private final List<Class<? extends MTDataEntryView>> mViewClasses = new ArrayList<Class<? extends MTDataEntryView>>();

    public static synchronized MTDataEntryFactoryManager getInstance() {
        if (sInstance == null) {
            sInstance = new MTDataEntryFactoryManager();
        }
        return sInstance;
    }

    private MTDataEntryFactoryManager() {
        addViewClass(MTDataEntryMultiEntriesView.class);
        addViewClass(MTDataEntryBooleanView.class);
        addViewClass(MTDataEntryTextFieldView.class);
        addViewClass(MTDataEntrySleepView.class);
        addViewClass(MTDataEntrySingleLineNumberTextFieldView.class);
    }

    private void addViewClass(Class<? extends MTDataEntryView> viewClass) {
        if (!mViewClasses.contains(viewClass)) {
            mViewClasses.add(viewClass);
        }
    }

    /**
     * The view for single rows of this field id. A field id registration wins over a type one.
     */
    public void registerViewTypeForFieldID(String fieldId, Class<? extends MTDataEntryView> viewClass) {
        mViewByFieldId.put(fieldId, viewClass);
        addViewClass(viewClass);
    }

    /**
     * The view for single rows of every definition of this type.
     */
    public void registerViewTypeForDataDefType(String dataDefType, Class<? extends MTDataEntryView> viewClass) {
        mViewByDataDefType.put(dataDefType, viewClass);
        addViewClass(viewClass);
    }

    /**
     * The list view for a multi-entry definition, matched on its field id, then on its type.
     */
    public void registerViewTypeForMultiEntries(String key, Class<? extends MTDataEntryView> viewClass) {
        mMultiEntriesView.put(key, viewClass);
        addViewClass(viewClass);
    }

    public int getDataEntryViewTypeCount() {
        return FIRST_ENTRY_VIEW_TYPE + Math.max(MAX_ENTRY_VIEW_CLASSES, mViewClasses.size());
    }

    public int getSeeAllViewType() {
        return VIEW_TYPE_SEE_ALL;
    }

    public int getEmptyRowViewType() {
        return VIEW_TYPE_EMPTY_ROW;
    }

    public int getViewTypeForDataDef(MHDataDef dataDef) {
        boolean multiEntries = dataDef != null && dataDef.isMultiEntries();
        return FIRST_ENTRY_VIEW_TYPE + mViewClasses.indexOf(getViewClass(dataDef, multiEntries));
    }

    /**
     * Single rows: field id registration, then type registration, then the built-in view for the
     * type. Multi-entry rows: the registration for the field id or type, else the plain list view.
     */
    protected Class<? extends MTDataEntryView> getViewClass(MHDataDef dataDef, boolean multiEntries) {
        if (dataDef == null) {
            return MTDataEntryTextFieldView.class;
        }
        if (multiEntries) {
            Class<? extends MTDataEntryView> viewClass = mMultiEntriesView.get(dataDef.getId());
            if (viewClass == null && dataDef.getType() != null) {
                viewClass = mMultiEntriesView.get(dataDef.getType());
            }
            return viewClass != null ? viewClass : MTDataEntryMultiEntriesView.class;
        }

        Class<? extends MTDataEntryView> viewClass = mViewByFieldId.get(dataDef.getId());
        if (viewClass == null && dataDef.getType() != null) {
            viewClass = mViewByDataDefType.get(dataDef.getType());
        }
        if (viewClass == null) {
            viewClass = getDefaultViewClassForType(dataDef.getType());
        }
        // a kind with no view of its own is edited as a number
        return viewClass != null ? viewClass : MTDataEntrySingleLineNumberTextFieldView.class;
    }

    /**
     * True when a row can be drawn for the definition: a view is registered for its field id or
     * type, or its type has a built-in view. Other kinds (a choice...) have no row.
     */
    public boolean hasEntryView(MHDataDef dataDef) {
        if (dataDef == null) {
            return false;
        }
        if (dataDef.isMultiEntries() && (mMultiEntriesView.containsKey(dataDef.getId())
                || (dataDef.getType() != null && mMultiEntriesView.containsKey(dataDef.getType())))) {
            return true;
        }
        return mViewByFieldId.containsKey(dataDef.getId())
                || (dataDef.getType() != null && mViewByDataDefType.containsKey(dataDef.getType()))
                || getDefaultViewClassForType(dataDef.getType()) != null;
    }

    /**
     * The built-in view for a definition type, or null when there is none.
     */
    private Class<? extends MTDataEntryView> getDefaultViewClassForType(String type) {
        String lowerType = type == null ? "" : type.toLowerCase(Locale.US);
        if (lowerType.equals("boolean")) {
            return MTDataEntryBooleanView.class;
        }
        if (lowerType.equals("text")) {
            return MTDataEntryTextFieldView.class;
        }
        if (lowerType.equals("sleep")) {
            return MTDataEntrySleepView.class;
        }
        if (lowerType.equals("number")) {
            return MTDataEntrySingleLineNumberTextFieldView.class;
        }
        return null;
    }

    /**
     * Returns the row for this definition and date. A recycled row is kept only when it already
     * shows the same definition on the same date; any other row is replaced by a new one, because
     * binding a row that has its input listeners attached to other data would write to that data.
     */
    public MTDataEntryView getDataEntryViewByDataDef(MHDataDef dataDef, Date date, Activity activity,
                                                     boolean multiEntries, View convertView) {
        Class<? extends MTDataEntryView> viewClass = getViewClass(dataDef, multiEntries);

        if (convertView != null && convertView.getClass() == viewClass && dataDef != null
                && convertView.getTag(R.id.data_entry_row_key) != null
                && convertView.getTag(R.id.data_entry_row_key).equals(getRowKey(dataDef, date))) {
            return (MTDataEntryView) convertView;
        }

        MTDataEntryView entryView = newEntryView(viewClass, activity);
        if (dataDef != null) {
            entryView.setUp(activity, date, dataDef, activity);
            entryView.setTag(R.id.data_entry_row_key, getRowKey(dataDef, date));
        }
        return entryView;
    }

    private static String getRowKey(MHDataDef dataDef, Date date) {
        return dataDef.getId() + "@" + (date == null ? 0 : date.getTime());
    }

    private MTDataEntryView newEntryView(Class<? extends MTDataEntryView> viewClass, Context context) {
        try {
            return viewClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("Entry view " + viewClass.getName() + " needs a public (Context) constructor", e);
        }
    }

    public MTDataEntrySeeAllView getShowAllView(Context context, Date date, Activity activity, String section, View convertView) {
        MTDataEntrySeeAllView seeAllView;
        if (convertView instanceof MTDataEntrySeeAllView) {
            seeAllView = (MTDataEntrySeeAllView) convertView;
        } else {
            seeAllView = new MTDataEntrySeeAllView(context);
        }
        seeAllView.setSection(getSectionTitle(section));
        return seeAllView;
    }

    /**
     * The blank row that closes each section.
     */
    public ViewGroup getEmptyRowView(Context context, Date date, Activity activity, View convertView) {
        if (convertView instanceof MTDataEntryEmptyRowView) {
            return (ViewGroup) convertView;
        }
        return new MTDataEntryEmptyRowView(context);
    }

    public View getHeaderView(Context context, Activity activity, String section, View convertView, boolean showCloseButton) {
        // A new header each time: the close button's click finishes the activity given here.
        MTDataEntryHeaderView headerView = new MTDataEntryHeaderView(context, activity);
        headerView.setUpIconAndTitle(R.raw.icn_data_entry_section, MTValues.getColor(R.color.data_entry_header_icon),
                getSectionTitle(section), showCloseButton);
        return headerView;
    }

    private static String getSectionTitle(String section) {
        return MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(section)
                .getInternationalizedString();
    }
}
