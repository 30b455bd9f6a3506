package org.renbenex.medtracker.view.dataentry;

import android.content.Context;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTLinearLayout;

/**
 * Thin line drawn between two rows of a multi-entry list.
 */
public class MTDataEntryMultiEntriesLineBreaker extends MTLinearLayout {

    public MTDataEntryMultiEntriesLineBreaker(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.line_divier;
    }
}
