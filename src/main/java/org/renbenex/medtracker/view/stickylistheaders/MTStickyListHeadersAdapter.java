package org.renbenex.medtracker.view.stickylistheaders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Sectioned adapter for a StickyListHeadersListView. Subclasses describe their rows by section and
 * row (MTIndexPath); this class turns the flat list positions into index paths and gives each
 * section one sticky header.
 */
public abstract class MTStickyListHeadersAdapter<T> extends BaseAdapter implements StickyListHeadersAdapter {

    private Context mContext;

    public MTStickyListHeadersAdapter(Context context, int resource) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfRowsForSection(int section);

    public abstract T getItem(MTIndexPath indexPath);

    public abstract MTIndexPath getIndexPath(T item);

    public abstract View getView(MTIndexPath indexPath, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * Row types must be below getViewTypeCount(); one type by default.
     */
    public int getItemViewType(MTIndexPath indexPath) {
        return 0;
    }

    /**
     * Maps a flat list position to its section and row. Sections with no rows are skipped. A
     * position past the last row gives null.
     */
    protected MTIndexPath getIndexPathForPosition(int position) {
        int remaining = position;
        int sections = getNumberOfSections();
        for (int section = 0; section < sections; section++) {
            int rows = getNumberOfRowsForSection(section);
            if (remaining < rows) {
                return new MTIndexPath(section, remaining);
            }
            remaining -= rows;
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        int sections = getNumberOfSections();
        for (int section = 0; section < sections; section++) {
            count += getNumberOfRowsForSection(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        MTIndexPath indexPath = getIndexPathForPosition(position);
        return indexPath == null ? null : getItem(indexPath);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MTIndexPath indexPath = getIndexPathForPosition(position);
        return indexPath == null ? IGNORE_ITEM_VIEW_TYPE : getItemViewType(indexPath);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(getIndexPathForPosition(position), convertView, parent);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return getSectionHeaderView(getIndexPathForPosition(position).section, convertView, parent);
    }

    /**
     * Rows of one section share their header, so the header id is the section number.
     */
    @Override
    public long getHeaderId(int position) {
        MTIndexPath indexPath = getIndexPathForPosition(position);
        return indexPath == null ? 0 : indexPath.section;
    }
}
