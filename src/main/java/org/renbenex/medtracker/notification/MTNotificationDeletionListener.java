package org.renbenex.medtracker.notification;

/**
 * Called when the user confirms the deletion dialog of a reminder.
 */
public interface MTNotificationDeletionListener {
	public void onDeleteConfirmed();
}
