/*
 * Supplies the rows of the notification settings list, taking section count and names from
 * SSNotificationHelperUtil. getView picks a row kind by section name: A1C and meal sections get a
 * switch view bound to their model, sections known to MTGCMNotificationManager get one push row
 * per type, and any other section shows stored notifications followed by an add-reminder row.
 * filterNotificationList is the shared source for the last case: only the blood sugar section
 * yields models. getItemViewType and shouldShowAddAnother run the same filter, so the row type and
 * the row content agree.
 */
package org.renbenex.sugarsense.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.GCM.MTGCMItem;
import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.GCM.MTGCMNotificationTypeView;
import org.renbenex.medtracker.activity.data.viewmodel.MTNotificationTypeViewModel;
import org.renbenex.medtracker.adapter.MTNotificationListViewAdapter;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.medtracker.notification.MTNotificationFactoryManager;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.notification.MTNotificationAddAnotherView;
import org.renbenex.medtracker.view.notification.MTNotificationTypeView;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.notification.SSA1CNotificationModel;
import org.renbenex.sugarsense.notification.SSMealNotificationModel;
import org.renbenex.sugarsense.notification.SSNotificationHelper;
import org.renbenex.sugarsense.util.SSNotificationHelperUtil;

public class SSNotificationAdapter extends MTNotificationListViewAdapter{
    Context mContext;
    
    public SSNotificationAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
    }

    @Override
    public View getView(MTIndexPath indexPath, View convertView, ViewGroup parent) {
        // Section names are matched case-insensitively against localized strings, in this order:
        // A1C, meal, push sections, then stored notifications.
        String sectionName = getSectionName(indexPath.section);
        View returnView;
        
        if(sectionName.equalsIgnoreCase(MTValues.getString(R.string.Android_Category_A1C_Reminder))){
            SSA1CNotificationModel a1cNotificationModel = SSNotificationHelper.getA1CReminderModel();
            MTNotificationTypeView a1cSwitchView = new MTNotificationTypeView(mContext, false);
            MTNotificationTypeViewModel a1cViewController = new MTNotificationTypeViewModel(a1cSwitchView, mContext);
            // The A1C switch is titled with its category string, while the meal switch below uses
            // the carb reminder string.
            a1cViewController.setData(a1cNotificationModel, MTValues.getString(R.string.Android_Category_A1C_Reminder));
            returnView = a1cSwitchView;
        }else if(sectionName.equalsIgnoreCase(MTValues.getString(R.string.Android_Category_Meal_Reminder))){
            SSMealNotificationModel mealNotificationModel = SSNotificationHelper.getMealReminderModel();
            MTNotificationTypeView mealSwitchView = new MTNotificationTypeView(mContext, false);
            MTNotificationTypeViewModel mealViewController = new MTNotificationTypeViewModel(mealSwitchView, mContext);
            mealViewController.setData(mealNotificationModel, MTValues.getString(R.string.Reminder_Carb_Reminders));
            returnView = mealSwitchView;
        }else if(MTGCMNotificationManager.getInstance().getSectionList().contains(sectionName)){
            MTGCMNotificationTypeView switchView = new MTGCMNotificationTypeView(mContext);
            List<String> itemsInSection = MTGCMNotificationManager.getInstance().getListForSection(sectionName);
            // The row indexes into the section's list of push types, and each type is then
            // resolved to its item for the title and login flag.
            String type = itemsInSection.get(indexPath.row);
            
            MTGCMItem gcmItem = MTGCMNotificationManager.getInstance().getGCMItemByType(type);
            switchView.setupMTGCMNotificationTypeView(gcmItem.getTitle(), gcmItem.getType(), gcmItem.isNeedLogin());
            returnView = switchView;
        }else{
            List<MTNotificationModel> filteredList = filterNotificationList(sectionName);
            // A row equal to the list size is the slot after the last model; for example, with 2
            // blood sugar reminders, row 2 shows the add view. A null list shows the add view for
            // any row.
            if (filteredList == null || indexPath.row == filteredList.size()) {
                MTDebug.log("ADD ANOTHER");
                returnView = new SSAddRemindersView(mContext);
            } else {
                MTNotificationModel notificationModel = filteredList.get(indexPath.row);
                
                String reminderTitleType = null;
                // Only a section named exactly "Blood Sugar" passes a title type to the factory;
                // other names pass null. convertView is handed on to the factory.
                if (sectionName.equals("Blood Sugar")) {
                    reminderTitleType = "Blood Sugar";
                }
                returnView = MTNotificationFactoryManager.getInstance().getNotificationModelView(mContext, convertView, notificationModel, reminderTitleType, false);
            }
        }
        return returnView;
    }
    
    @Override
    protected boolean shouldShowAddAnother(String sectionName) {
        // The add row applies only to the blood sugar section and only while it has no reminders:
        // 0 stored gives true, 1 gives false. Every other section gives false.
        boolean shouldAdd = false;
        
        List<MTNotificationModel> list = filterNotificationList(sectionName);
        
        int existingCount = 0;
        
        // The filter runs again here, so the count comes from a fresh call rather than from list.
        if(list != null)
            existingCount = filterNotificationList(sectionName).size();
        
        if(MTValues.getString(R.string.Reminder_BLOOD_SUGAR).equalsIgnoreCase(sectionName) && existingCount <= 0){
            shouldAdd = true;
        }
        
        return shouldAdd;
    }
    
    @Override
    protected List<MTNotificationModel> filterNotificationList(String sectionName) {
        // A null full list returns null, which getView treats as an add-reminder row; any section
        // other than blood sugar returns an empty list.
        List<MTNotificationModel> fullList = MTNotificationListManager.getAllNotifications();
        List<MTNotificationModel> filteredList = new ArrayList<MTNotificationModel>();
        if (fullList == null) {
            filteredList = null;
        } else if (MTValues.getString(R.string.Reminder_BLOOD_SUGAR).equalsIgnoreCase(sectionName)) {
            for (MTNotificationModel notificationModel : fullList) {
                if (notificationModel instanceof MTBloodSugarNotificationModel) {
                    filteredList.add(notificationModel);
                }
            }
        }
        
        return filteredList;
    }
    
    @Override
    public int getItemViewType(MTIndexPath indexPath) {
        String sectionName = getSectionName(indexPath.section);
        List<MTNotificationModel> filteredList = filterNotificationList(sectionName);
        // A regular type applies when the list exists and the row is either not the slot past the
        // end or that slot has no add row. Blood sugar uses its model's view type and other
        // sections use 0. Example: blood sugar with 0 reminders at row 0 has size 0 and an add
        // row, so it gets the add-another type.
        if (filteredList != null && (indexPath.row != filteredList.size() || !shouldShowAddAnother(sectionName))) {
            return "Blood Sugar".equals(sectionName) ? MTNotificationFactoryManager.getInstance()
                    .getViewTypeForNotification(MTBloodSugarNotificationModel.class.getName()) : 0;
        }
        return MTNotificationFactoryManager.getInstance().getViewTypeForNotification(MTNotificationAddAnotherView.class.getName());
    }
    
    @Override
    public int getNumberOfSections() {
        return SSNotificationHelperUtil.getNumberOfSection();
    }
    
    @Override
    public String getSectionName(int index) {
        return SSNotificationHelperUtil.getSection(index);
    }
    
    /**
     * Returns true for every section name.
     */
    private boolean isNotificationDeletedAble(String sectionName) {
        boolean deletable = true;
        
        return deletable;
    }
    
    @Instrumented
    class SSAddRemindersView extends MTRelativeLayout{
        private Button addReminderBtn;
        
        public SSAddRemindersView(Context context) {
            super(context);
            
            addReminderBtn = (Button) findViewById(R.id.btn_add_reminder);
            addReminderBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    SSNavigation.openBloodGluoseSchedule((Activity) SSNotificationAdapter.this.mContext, false);
                }
            });
        }
        @Override
        public int getLayoutResourceId() {
            return R.layout.ss_notification_add;
        }
    }
}
