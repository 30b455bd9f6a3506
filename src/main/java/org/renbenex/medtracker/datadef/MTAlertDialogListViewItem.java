package org.renbenex.medtracker.datadef;

/**
 * One row of a single-choice alert dialog: the text shown and whether the row can be picked. A
 * disabled row is drawn greyed out and ignores taps.
 */
public class MTAlertDialogListViewItem {

    protected String mName;
    protected boolean mEnabled;

    public MTAlertDialogListViewItem(String name, Boolean enabled) {
        mName = name;
        mEnabled = enabled == null || enabled.booleanValue();
    }

    public String getName() {
        return mName;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
