package org.renbenex.medtracker.dataentry;

import android.content.Context;
import android.widget.FrameLayout;

import org.renbenex.medtracker.R;

/**
 * Blank spacer row that ends a section of the data entry list.
 */
class MTDataEntryEmptyRowView extends FrameLayout {

    MTDataEntryEmptyRowView(Context context) {
        super(context);
        setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.data_entry_empty_row_height));
    }
}
