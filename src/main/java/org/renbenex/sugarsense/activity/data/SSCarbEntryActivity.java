/*
 * Provides a base carb-entry activity that can open the meal reminder screen once. enableReminder
 * checks a stored flag together with isNeedReminder, which looks for a meal notification that is
 * already required. hideKeyboard closes the soft keyboard for whichever view has focus.
 */
package org.renbenex.sugarsense.activity.data;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.notification.SSMealNotificationModel;

public class SSCarbEntryActivity extends MTBaseActivity {

    /**
     * Preference key for the one-time meal reminder offer. A missing value counts as true.
     */
    String REMINDER_FOR_MEAL = "enable_reminder";

    protected void enableReminder() {
        if (MTPreferenceUtil.getBooleanForKey(REMINDER_FOR_MEAL, true) && isNeedReminder()) {
            // The flag is cleared before navigation, so the reminder screen opens at most once
            // even if the user leaves it without setting anything.
            MTPreferenceUtil.setBooleanForKey(false, REMINDER_FOR_MEAL);
            SSNavigation.openMealReminder(SSCarbEntryActivity.this);
        }
    }

    private boolean isNeedReminder() {
        boolean result;
        List<MTNotificationModel> fullList;
        SSMealNotificationModel mealNotificationModel = null;

        fullList = MTNotificationListManager.getAllNotifications();
        if (fullList != null && fullList.size() > 0) {
            // The whole list is scanned, so if several meal notifications exist, the last one
            // found decides.
            for (MTNotificationModel model : fullList) {
                if (model instanceof SSMealNotificationModel) {
                    mealNotificationModel = (SSMealNotificationModel) model;
                }
            }
        }
        // A reminder is needed when there are no notifications, none of them is a meal
        // notification, or the meal notification is not required. For example, an empty list
        // returns true, and a required meal notification returns false.
        if (fullList == null || fullList.size() == 0 || mealNotificationModel == null || !mealNotificationModel.getNotificationRequired()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
