package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * Row under a shortened section of the data entry list; tapping it opens the whole section.
 */
public class MTDataEntrySeeAllView extends MTRelativeLayout {

    private TextView mTitle;

    public MTDataEntrySeeAllView(Context context) {
        super(context);
        mTitle = (TextView) findViewById(R.id.data_entry_see_all_title);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_see_all;
    }

    public void setSection(String sectionTitle) {
        mTitle.setText(String.format(MTValues.getString(R.string.Data_Entry_See_All_Section), sectionTitle));
    }
}
