/*
 * Holds one row of a reminder list. Position and schedule type are fixed at construction, and
 * callers fill in the time, day of week and week of month afterwards.
 */
package org.renbenex.sugarsense.notification;

import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.sugarsense.activity.SSAddBGReminderActivity;

public class ReminderListItem{
    int mPosition;
    /**
     * -1 marks a time that has not been set; the day and week fields start as null.
     */
    long mTime=-1;
    SSAddBGReminderActivity.DayofWeek mDayOfWeek;
    SSAddBGReminderActivity.WeekOfMonth mWeekOfMonth;
    MTBloodSugarNotificationModel.BgScheduleType mType;

    /**
     * Position and type have no setters, so they keep these values for the life of the item.
     */
    public ReminderListItem(int position, MTBloodSugarNotificationModel.BgScheduleType type){
        mPosition=position;
        mType=type;
    }

    public SSAddBGReminderActivity.WeekOfMonth getWeekOfMonth() {
        return mWeekOfMonth;
    }

    public void setWeekOfMonth(SSAddBGReminderActivity.WeekOfMonth mWeekOfMonth) {
        this.mWeekOfMonth = mWeekOfMonth;
    }

    public SSAddBGReminderActivity.DayofWeek getDayOfWeek() {
        return mDayOfWeek;
    }

    public void setDayOfWeek(SSAddBGReminderActivity.DayofWeek mDayOfWeek) {
        this.mDayOfWeek = mDayOfWeek;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long mTime) {
        this.mTime = mTime;
    }

    public MTBloodSugarNotificationModel.BgScheduleType getType() {
        return mType;
    }

   public int getPosition() {
        return mPosition;
    }
}
