package org.renbenex.medtracker.notification;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.view.notification.MTNotificationTypeView;

/**
 * Builds the list row of a reminder and hands out list view types. Rows of a class registered
 * for reuse take over a recycled row; every other class gets a new row each time.
 */
public class MTNotificationFactoryManager {
	/**
	 * View types run from 1 upwards; 0 is left for rows the adapter builds itself. The list
	 * adapter offers MAX_VIEW_TYPE + 1 types, so at most MAX_VIEW_TYPE class names get a type.
	 */
	public static final int MAX_VIEW_TYPE = 6;

	private static MTNotificationFactoryManager instance;

	private final List<String> reuseMapping = new ArrayList<String>();
	private final List<String> viewTypes = new ArrayList<String>();

	public static synchronized MTNotificationFactoryManager getInstance() {
		if (instance == null) {
			instance = new MTNotificationFactoryManager();
		}
		return instance;
	}

	public synchronized void registerNotificationiewForReuseMapping(String className) {
		if (!reuseMapping.contains(className)) {
			reuseMapping.add(className);
		}
		getViewTypeForNotification(className);
	}

	/**
	 * The same class name always gets the same type; a new name gets the next free one.
	 */
	public synchronized int getViewTypeForNotification(String className) {
		int index = viewTypes.indexOf(className);
		if (index < 0) {
			if (viewTypes.size() >= MAX_VIEW_TYPE) {
				return 0;
			}
			viewTypes.add(className);
			index = viewTypes.size() - 1;
		}
		return index + 1;
	}

	/**
	 * The row of a reminder: its switch, title and time. With deletable, a long press asks to
	 * delete the reminder.
	 */
	public View getNotificationModelView(final Context context, View convertView, final MTNotificationModel model,
			String reminderTitleType, boolean deletable) {
		MTNotificationTypeView view;
		if (convertView instanceof MTNotificationTypeView && reuseMapping.contains(model.getClass().getName())) {
			view = (MTNotificationTypeView) convertView;
			// The recycled row's listener must not save its new state into this reminder.
			view.notificationSwitch.setOnCheckedChangeListener(null);
		} else {
			view = new MTNotificationTypeView(context);
		}
		view.setData(model, reminderTitleType);

		if (deletable) {
			view.notificationContainer.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					MTNotificationTypeView.getNotificationDeletionDialog(context, new MTNotificationDeletionListener() {
						@Override
						public void onDeleteConfirmed() {
							MTNotificationListManager.removeNotification(model);
						}
					}).show();
					return true;
				}
			});
		} else {
			view.notificationContainer.setOnLongClickListener(null);
			view.notificationContainer.setLongClickable(false);
		}
		return view;
	}
}
