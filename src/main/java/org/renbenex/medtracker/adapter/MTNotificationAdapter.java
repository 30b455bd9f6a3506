/*
 * The notifications come as a list from the caller and are bound straight into rows inflated from
 * notification_item.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.renbenex.medtracker.GCM.MTGCMNotification;
import org.renbenex.medtracker.R;

/**
 * Push notification inbox rows: title and message, with a marker on unread ones.
 */
public class MTNotificationAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<MTGCMNotification> mNotifications;

	public MTNotificationAdapter(Context context, List<MTGCMNotification> notifications) {
		mContext = context;
		mNotifications = notifications;
	}

	@Override
	public int getCount() {
		// A null list reports no rows.
		return mNotifications != null ? mNotifications.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mNotifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the notification's own id, not its position.
		return mNotifications.get(position).getNotificationId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A row is inflated only when there is no recycled one to reuse.
			row = LayoutInflater.from(mContext).inflate(R.layout.notification_item, parent, false);
		}
		MTGCMNotification notification = mNotifications.get(position);
		((TextView) row.findViewById(R.id.notification_item_title)).setText(notification.getNotificationTitle());
		((TextView) row.findViewById(R.id.notification_item_body)).setText(notification.getNotificationBody());
		// INVISIBLE keeps the marker's space, so titles stay lined up whether a notification is
		// read or not.
		row.findViewById(R.id.notification_item_unread).setVisibility(notification.isRead() ? View.INVISIBLE : View.VISIBLE);
		return row;
	}
}
