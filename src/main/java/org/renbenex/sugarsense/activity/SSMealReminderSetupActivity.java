/*
 * Offers a single opt-in for meal reminders: tapping the switch fetches the meal reminder model
 * from SSNotificationHelper, marks it as required, saves it and closes the screen. No path here
 * turns the reminder off.
 */
package org.renbenex.sugarsense.activity;

import android.os.Bundle;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.notification.SSMealNotificationModel;
import org.renbenex.sugarsense.notification.SSNotificationHelper;

@Instrumented
public class SSMealReminderSetupActivity extends MTBaseActivity {

    MTBrandButton reminderSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_meal_reminder);

        reminderSwitch = (MTBrandButton) findViewById(R.id.reminder_switch);

        initInteraction();
    }

    private void initInteraction() {
        reminderSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is fetched fresh on each tap. setNotificationRequired must precede
                // saveNotification so the saved state includes it, and finish comes last so the
                // screen closes only after saving.
                SSMealNotificationModel notificationModel = SSNotificationHelper.getMealReminderModel();

                notificationModel.setNotificationRequired(true);
                notificationModel.saveNotification();

                finish();
            }
        });
    }
}
