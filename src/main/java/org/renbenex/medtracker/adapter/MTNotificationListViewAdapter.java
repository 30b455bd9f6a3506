package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.notification.MTNotificationFactoryManager;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;

/**
 * Reminder list in sections. Each section starts with a header row showing its name, followed by
 * its rows: one per push type for a push-notification section, otherwise one per reminder the
 * subclass keeps for it plus an optional add-another row, and at least one row.
 */
public abstract class MTNotificationListViewAdapter extends BaseAdapter {
	private static final int HEADER_VIEW_TYPE = MTNotificationFactoryManager.MAX_VIEW_TYPE + 1;

	private final Context mContext;

	public MTNotificationListViewAdapter(Context context, int resource) {
		mContext = context;
	}

	public abstract int getNumberOfSections();

	public abstract String getSectionName(int index);

	public abstract View getView(MTIndexPath indexPath, View convertView, ViewGroup parent);

	/**
	 * Whether the section ends with a row for adding a reminder.
	 */
	protected boolean shouldShowAddAnother(String sectionName) {
		return false;
	}

	/**
	 * The reminders shown in the section; all saved reminders by default.
	 */
	protected List<MTNotificationModel> filterNotificationList(String sectionName) {
		return MTNotificationListManager.getAllNotifications();
	}

	public int getItemViewType(MTIndexPath indexPath) {
		return 0;
	}

	public int getNumberOfRowsForSection(int section) {
		String sectionName = getSectionName(section);
		if (MTGCMNotificationManager.getInstance().getSectionList().contains(sectionName)) {
			return MTGCMNotificationManager.getInstance().getListForSection(sectionName).size();
		}
		List<MTNotificationModel> list = filterNotificationList(sectionName);
		int rows = (list == null ? 0 : list.size()) + (shouldShowAddAnother(sectionName) ? 1 : 0);
		return Math.max(rows, 1);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getNumberOfSections(); section++) {
			count += 1 + getNumberOfRowsForSection(section);
		}
		return count;
	}

	/**
	 * The index path of the row at the position, or null for a header row.
	 */
	@Override
	public Object getItem(int position) {
		int remaining = position;
		for (int section = 0; section < getNumberOfSections(); section++) {
			if (remaining == 0) {
				return null;
			}
			remaining--;
			int rows = getNumberOfRowsForSection(section);
			if (remaining < rows) {
				return new MTIndexPath(section, remaining);
			}
			remaining -= rows;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return HEADER_VIEW_TYPE + 1;
	}

	@Override
	public int getItemViewType(int position) {
		MTIndexPath indexPath = (MTIndexPath) getItem(position);
		return indexPath == null ? HEADER_VIEW_TYPE : getItemViewType(indexPath);
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MTIndexPath indexPath = (MTIndexPath) getItem(position);
		if (indexPath != null) {
			return getView(indexPath, convertView, parent);
		}
		View header = convertView;
		if (header == null) {
			header = LayoutInflater.from(mContext).inflate(R.layout.notification_section_header, parent, false);
		}
		int section = getSectionFor(position);
		((TextView) header.findViewById(R.id.notification_section_title)).setText(getSectionName(section));
		return header;
	}

	private int getSectionFor(int position) {
		int remaining = position;
		for (int section = 0; section < getNumberOfSections(); section++) {
			int size = 1 + getNumberOfRowsForSection(section);
			if (remaining < size) {
				return section;
			}
			remaining -= size;
		}
		return -1;
	}
}
