package org.renbenex.medtracker.datadef;

/**
 * Row of a single-choice dialog that is split into titled groups. A row that is not selectable is
 * a group title ("Recent", "All"...); the others are choices under the last title above them.
 */
public class MTAlertDialogMultiListViewItem extends MTAlertDialogListViewItem {

    public MTAlertDialogMultiListViewItem(String name, boolean selectable) {
        super(name, selectable);
    }
}
