/*
 * Notification model for an A1C reminder whose message is built from the latest stored estimated
 * A1c value instead of a fixed string. It offers no type change or time change listeners.
 */
package org.renbenex.sugarsense.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;

public class SSA1CNotificationModel extends MTNotificationModel {
    public SSA1CNotificationModel (String title, long notificationTime, int notificationId, String message) {
        super(title, notificationTime, notificationId, null, message);
    }

    public SSA1CNotificationModel() { }

    /**
     * Reads the newest "Estimated A1c" record up to the current time and formats its float value
     * into the localized reminder text. With no such record the message is an empty string.
     */
    public String getNotificationMessage() {

        String reminder="";
        MTHealthData estimatedA1CData =  DBQuery.queryLatest("Estimated A1c",new Date());
        if (estimatedA1CData!=null){
            float a1Value = estimatedA1CData.getValueAsFloat();
            reminder = String.format(MTValues.getString(R.string.Android_Category_Your_A1C_level_is_estimated_to_be_s_Schedule_your_next_lab_test_to_measure_your_actual_A1C),a1Value);
        }

        return reminder;
    }

    /**
     * Returning null means this reminder offers no click handler for changing its type.
     */
    @Override
    public View.OnClickListener getTypeChangeListener(Context context, TextView tv){
        return null;
    }

    @Override
    public View.OnClickListener getTimeChangeListener(Context context, TextView tv){
        return null;
    }
}
