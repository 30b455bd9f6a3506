/*
 * Lets the user pick which data definition a calendar legend icon stands for, by listing the
 * sections for mAppKey under their localized names. Tapping a section passes that section's
 * definitions and its localized title to displayDataDefinitionPicker. getLegendIconKeys reports
 * the current key of all nine icon slots from preferences. onLegendIconSelected writes the chosen
 * key back into the slot for that icon number. mAppKey is read only after super.onCreate has
 * returned.
 */
package org.renbenex.medtracker.activity.icons;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.newrelic.agent.android.instrumentation.AdapterViewInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;

@Instrumented
public class MTLegendCategoryPickActivity extends MTLegendSelectionActivity {

    /**
     * Custome layout for this legend selection.
     *
     * @return the layout to inflate
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.edit_legend_categories;
    }

    @Override
    public List<String> getLegendIconKeys() {
        List<String> currentLegendItems = new ArrayList<String>();
        // Index i is the icon slot number, the same 0 to 8 range used as row positions on the
        // legend screen, so list index n holds slot n's key.
        for (int i = 0; i < 9; i++) {
            currentLegendItems.add(MTPreferenceUtil.getCalendarIconProperty(i));
        }
        return currentLegendItems;
    }

    @Override
    public void onLegendIconSelected(int iconNumber, String dataDefinitionKey) {
        // iconNumber selects the preference slot, and dataDefinitionKey replaces whatever key that
        // slot held before.
        MTPreferenceUtil.setCalendarIconProperty(iconNumber, dataDefinitionKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The raw section keys are kept final so the click listener can map a list position back
        // to a key; the list itself shows only localized names.
        final List<String> sections = MHDataDefManager.getInstance().
                getSectionsByAppKey(mAppKey);
        // The localized array is built index for index with sections, so position p in the list
        // always belongs to sections.get(p).
        String[] i18nSections = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            i18nSections[i] = MTDataDefInternationalizationManager.getInstance().
                    getInternationalizedStringForFieldName(sections.get(i)).

                            getInternationalizedString();
        }

        ListView sectionsListView = (ListView) findViewById(R.id.lv_icon_sections);
        sectionsListView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, i18nSections));
        AdapterViewInstrumentation.setOnItemClickListener(sectionsListView, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String section = sections.get(position);
                String title = MTDataDefInternationalizationManager.getInstance().
                        getInternationalizedStringForFieldName(section).
                        getInternationalizedString();
                // The definitions are fetched by the raw section key, while the localized name is
                // used only as the picker title.
                displayDataDefinitionPicker(
                        MHDataDefManager.getInstance().getSectionDefinitions(
                                section, mAppKey),
                        title);
            }
        });

    }
}
