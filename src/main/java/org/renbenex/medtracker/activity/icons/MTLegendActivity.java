/*
 * Shows a fixed list of nine calendar legend icons, each with a drawable from a static position
 * table and a label naming the data field stored in that icon slot's preference. Tapping a row
 * opens the legend category screen for that slot. On resume the adapter is told to refresh, and
 * because each row reads the preference again when it binds, the labels show any slot change made
 * on that screen.
 */
package org.renbenex.medtracker.activity.icons;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.AdapterViewInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;

@Instrumented
public class MTLegendActivity extends MTBaseActivity {

    private ListView mIconsListView;

    /**
     * Maps each legend icon position to its drawable.
     */
    private static Map<Integer, Integer> mIconDrawableMapping;

    static {
        // The static table is keyed by positions 0 to 8, one entry for each row that getCount
        // reports. A position with no entry returns null, and unboxing that null in
        // setImageResource throws a NullPointerException.
        mIconDrawableMapping = new HashMap<Integer, Integer>();
        mIconDrawableMapping.put(0, R.drawable.ic_legend_001_bigheart);
        mIconDrawableMapping.put(1, R.drawable.ic_legend_002_bigmoon);
        mIconDrawableMapping.put(2, R.drawable.ic_legend_003_bigcircle);
        mIconDrawableMapping.put(3, R.drawable.ic_legend_004_bigsquare);
        mIconDrawableMapping.put(4, R.drawable.ic_legend_005_bigframe);
        mIconDrawableMapping.put(5, R.drawable.ic_legend_006_bigdiamond);
        mIconDrawableMapping.put(6, R.drawable.ic_legend_007_bigtriangle);
        mIconDrawableMapping.put(7, R.drawable.ic_legend_008_bigstar);
        mIconDrawableMapping.put(8, R.drawable.ic_legend_009_bighexagon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_legend);
        setTitle(getString(R.string.Calendar_Legend));
        mIconsListView = (ListView) findViewById(R.id.lv_icons);
        mIconsListView.setAdapter(new IconsAdapter(this));
        // The click listener is registered through the instrumentation helper instead of directly
        // on the ListView.
        AdapterViewInstrumentation.setOnItemClickListener(mIconsListView, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed as a string, so tapping the fourth row sends "3".
                // That value identifies the icon slot to edit.
                MTNavigation.showLegendCategories(MTLegendActivity.this, position + "");

            }
        });
    }

    @Override
    public void onResume() {
        // Rebinding the rows re-runs getView, which reads the slot preferences again and picks up
        // assignments changed while this screen was hidden.
        super.onResume();
        ((IconsAdapter) mIconsListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Adapter for showing the different Legend Icon options.
     */
    public class IconsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public IconsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated once, and its child views are cached in a ViewHolder stored as
            // the view's tag. A recycled row skips the findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_legend, parent, false);
                holder = new ViewHolder();
                ImageView image = (ImageView) convertView.findViewById(R.id.listitem_image);
                TextView text = (TextView) convertView.findViewById(R.id.listitem_name);
                holder.image = image;
                holder.text = text;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.image.setImageResource(mIconDrawableMapping.get(position));
            // The slot preference holds a data field id, and the field name manager turns that id
            // into the localized label.
            String iconFieldId = MTPreferenceUtil.getCalendarIconProperty(position);
            holder.text.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(iconFieldId).getInternationalizedString());
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // The count is fixed at nine, which matches the drawable table entries 0 to 8 and the
            // nine slots that MTLegendCategoryPickActivity reads.
            return 9;
        }

        private class ViewHolder {
            ImageView image;
            TextView text;
        }
    }
}
