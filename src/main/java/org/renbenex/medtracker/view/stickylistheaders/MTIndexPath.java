package org.renbenex.medtracker.view.stickylistheaders;

/**
 * Position of a row in a sectioned list: the section, and the row inside that section.
 */
public class MTIndexPath {

    public int section;
    public int row;

    public MTIndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }
}
