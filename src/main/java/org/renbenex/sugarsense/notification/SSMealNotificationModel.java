/*
 * Notification model for the carb reminder. Its message is always the same localized prompt, and
 * it offers no type change or time change listeners.
 */
package org.renbenex.sugarsense.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;

public class SSMealNotificationModel extends MTNotificationModel {

    /**
     * The shortName argument is passed as the parent constructor's last parameter, with null in
     * the slot before it.
     */
    public SSMealNotificationModel(String title, long notificationTime, int notificationId, String shortName) {
        super(title, notificationTime, notificationId, null, shortName);
    }

    public SSMealNotificationModel() { }

    public String getNotificationMessage() {
        return MTValues.getString(R.string.Android_Category_How_many_carbs_have_you_consumed_today_Log_now);
    }

    @Override
    public View.OnClickListener getTypeChangeListener(Context context, TextView tv) {
        return null;
    }

    @Override
    public View.OnClickListener getTimeChangeListener(Context context, TextView tv) {
        return null;
    }
}
