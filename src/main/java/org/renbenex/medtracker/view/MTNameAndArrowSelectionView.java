package org.renbenex.medtracker.view;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * List row with a name on the left and a "go on" arrow on the right.
 */
public class MTNameAndArrowSelectionView extends MTRelativeLayout {

    private TextView mName;

    public MTNameAndArrowSelectionView(Context context) {
        super(context);
        mName = (TextView) findViewById(R.id.tv_selection_name);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.merge_name_and_arrow_selection_view;
    }

    public void setText(String text) {
        mName.setText(text);
    }
}
