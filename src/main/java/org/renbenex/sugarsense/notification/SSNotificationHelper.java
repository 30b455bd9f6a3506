/*
 * Finds or creates the A1C and carb reminder models in the shared notification list. Each getter
 * scans the list for its own type and creates a model at a default time of day when none is found.
 * Creating a model takes a fresh id, registers the model with the list manager, sets whether it
 * should notify, and saves it.
 */
package org.renbenex.sugarsense.notification;

import java.util.List;

import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;

public class SSNotificationHelper {

    // 20:00 and 12:00, as milliseconds from midnight
    static long a1cTimeOfDay = 72000000L;
    static long mealTimeOfDay = 43200000L;

    /**
     * If the list holds several A1C models, the last one in iteration order is returned. A null or
     * empty list goes straight to creating a new one.
     */
    public static SSA1CNotificationModel getA1CReminderModel(){
        SSA1CNotificationModel model = null;
        List<MTNotificationModel> list = MTNotificationListManager.getAllNotifications();

        if (list == null || list.size() == 0) {

        }else {
            for (MTNotificationModel notification : list) {

                if (notification instanceof SSA1CNotificationModel) {
                    model = (SSA1CNotificationModel) notification;
                }
            }
        }

        if (model == null)
            model = createA1CNotification(a1cTimeOfDay);

        return model;
    }

    public static SSMealNotificationModel getMealReminderModel(){
        SSMealNotificationModel model = null;
        List<MTNotificationModel> list = MTNotificationListManager.getAllNotifications();

        if (list == null || list.size() == 0) {

        }else {
            for (MTNotificationModel notification : list) {
                if (notification instanceof SSMealNotificationModel) {
                    model = (SSMealNotificationModel) notification;
                }
            }
        }

        // A meal reminder created here is saved with notification turned off, while an A1C
        // reminder is always created with it on.
        if(model == null)
            model = createMealNotification(mealTimeOfDay, false);

        return model;
    }

    public static SSA1CNotificationModel createA1CNotification(){
        return createA1CNotification(a1cTimeOfDay);
    }

    public static SSA1CNotificationModel createA1CNotification(long timeOfDay) {
        int notificationId = MTNotificationListManager.getUniqueNotificationId();
        SSA1CNotificationModel model = new SSA1CNotificationModel(MTValues.getString(R.string.Android_Category_A1C_Reminder), timeOfDay, notificationId, "");

        MTNotificationListManager.addNotification(model);
        model.setNotificationRequired(true);
        model.saveNotification();

        return model;
    }

    /**
     * This single-argument form turns notification on, unlike the default creation in
     * getMealReminderModel.
     */
    public static SSMealNotificationModel createMealNotification(long time){
        return createMealNotification(time, true);
    }

    public static  SSMealNotificationModel createMealNotification(long timeOfDay, boolean notify){

        int notificationId = MTNotificationListManager.getUniqueNotificationId();
        SSMealNotificationModel model = new SSMealNotificationModel(MTValues.getString(R.string.Reminder_Carb_Reminders), timeOfDay, notificationId, "Carbs");
        MTNotificationListManager.addNotification(model);
        model.setNotificationRequired(notify);
        model.saveNotification();

        return model;
    }
}
