package org.renbenex.medtracker.GCM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List helpers for the push notification inbox.
 */
public class MTGCMNotificationHelper {
	static final long EXPIRY_MILLIS = 30L * 24 * 60 * 60 * 1000;

	/**
	 * The unread badge text: empty for none, the count up to 99, then "99+".
	 */
	static String getNotificationAlertCount(int count) {
		if (count <= 0) {
			return "";
		}
		return count > 99 ? "99+" : String.valueOf(count);
	}

	/**
	 * Notifications created within the last 30 days, in their order.
	 */
	static ArrayList<MTGCMNotification> removeExpiredNotification(List<MTGCMNotification> notifications) {
		ArrayList<MTGCMNotification> result = new ArrayList<MTGCMNotification>();
		long oldest = System.currentTimeMillis() - EXPIRY_MILLIS;
		for (MTGCMNotification notification : notifications) {
			if (notification.getCreatedTime() >= oldest) {
				result.add(notification);
			}
		}
		return result;
	}

	/**
	 * Newest first; notifications made at the same moment go by id, highest first.
	 */
	static ArrayList<MTGCMNotification> sortNotificationByTime(List<MTGCMNotification> notifications) {
		ArrayList<MTGCMNotification> result = new ArrayList<MTGCMNotification>(notifications);
		Collections.sort(result, new Comparator<MTGCMNotification>() {
			@Override
			public int compare(MTGCMNotification a, MTGCMNotification b) {
				if (a.getCreatedTime() != b.getCreatedTime()) {
					return a.getCreatedTime() > b.getCreatedTime() ? -1 : 1;
				}
				return b.getNotificationId() - a.getNotificationId();
			}
		});
		return result;
	}
}
