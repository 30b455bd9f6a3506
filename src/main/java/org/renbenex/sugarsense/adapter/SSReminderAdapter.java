/*
 * Binds reminder items to rows that show a number, a repeat day and a time, and lets the user edit
 * each item in place. Tapping a row's date area opens a dialog with week-of-month and day-of-week
 * spinners, and Save copies the choices into the item. Tapping the time area opens a time picker
 * that stores the time as milliseconds after midnight. The spinners and the two choice fields live
 * on the adapter, so every dialog writes to the same fields. After each edit, notifyDataSetChanged
 * redraws the rows from the list.
 */
package org.renbenex.sugarsense.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTTextSpinner;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.activity.SSAddBGReminderActivity.DayofWeek;
import org.renbenex.sugarsense.activity.SSAddBGReminderActivity.WeekOfMonth;
import org.renbenex.sugarsense.notification.ReminderListItem;
import org.renbenex.sugarsense.util.SSViewUtil;

@Instrumented
public class SSReminderAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this with the caller's list, so edits made here change the caller's
	 * items directly.
	 */
	List<ReminderListItem> mReminderData = new ArrayList<ReminderListItem>();
	/**
	 * Reassigned every time a date dialog opens, so these always point at the spinners of the most
	 * recently built dialog.
	 */
	private MTTextSpinner weekNumberSpn;
	private MTTextSpinner weekDaySpn;
	/**
	 * These are held on the adapter, not per row. A choice made in one dialog stays set when
	 * another row's dialog opens (a weekly row's dialog clears the week), and the Save handler
	 * reads it there.
	 */
	private WeekOfMonth weekOfMonth;
	private DayofWeek dayofWeek;

	/**
	 * The inflater comes from the activity's layout inflater service, and the activity is kept as
	 * the context for dialogs and pickers.
	 */
	public SSReminderAdapter(MTBaseActivity activity,
			List<ReminderListItem> notificationData) {
		context = activity;
		mReminderData = notificationData;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView timeTv;
		TextView number;
		TextView dateTv;
		View dateView;
		View timeView;

	}

	public int getCount() {
		return mReminderData.size();
	}

	public Object getItem(int position) {
		return mReminderData.get(position);
	}

	/**
	 * Every row reports id 0, so ids can't tell items apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// A null convertView means nothing can be recycled, so a new row is inflated and tagged
		// with its holder; otherwise the holder is read back from the tag.
		if (row == null) {
			row = mInflater.inflate(R.layout.add_reminder_item, parent, false);
			holder = new ViewHolder();
			holder.timeTv = (TextView) row.findViewById(R.id.tv_reminder_time);
			holder.dateTv = (TextView) row.findViewById(R.id.tv_reminder_date);
			holder.number = (TextView) row.findViewById(R.id.tv_reminder_number);
			holder.dateView = row.findViewById(R.id.date_view);
			holder.timeView = row.findViewById(R.id.time_view);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		final ReminderListItem reminderItem = mReminderData.get(position);
		// Shows the item's own stored number, not the adapter position; adding an empty string
		// turns the value into text.
		holder.number.setText(reminderItem.getPosition()+"");
		String dateStr = SSViewUtil.formDateString(reminderItem.getWeekOfMonth(), reminderItem.getDayOfWeek());
    	String timeStr =  "";
    	// A negative time means no time is set and leaves timeStr empty. Otherwise the offset is
    	// added to today's local midnight, so 30,600,000 ms becomes 08:30 today before formatting.
    	if(reminderItem.getTime() >= 0)
    		timeStr = MTDateUtil.convertHourAndMinuteToString(reminderItem.getTime()+ MTDateUtil.getTodayMidnightInLocal().getTimeInMillis());
    	// Both branches set text and colour, because a recycled row would otherwise keep the
    	// previous item's text and colour; an empty string shows a grey placeholder.
    	if(dateStr.trim().length() > 0){
			holder.dateTv.setText(dateStr);
			holder.dateTv.setTextColor(MTValues.getColor(R.color.default_text_color));
		}else{
			holder.dateTv.setText(MTValues.getString(R.string.Reminder_Repeat_Every));
			holder.dateTv.setTextColor(MTValues.getColor(R.color.default_grey_color));
		}
    	if(timeStr.trim().length() > 0){
    		holder.timeTv.setText(timeStr);
    		holder.timeTv.setTextColor(MTValues.getColor(R.color.default_text_color));
    	}
    	else{
    		holder.timeTv.setText(MTValues.getString(R.string.Reminder_Time));
    		holder.timeTv.setTextColor(MTValues.getColor(R.color.default_grey_color));
    	}
    	
    	// Daily reminders have no day to choose, so their date area is hidden.
    	if(reminderItem.getType() == MTBloodSugarNotificationModel.BgScheduleType.Daily){
    		holder.dateView.setVisibility(View.GONE);
		}else{
			holder.dateView.setVisibility(View.VISIBLE);
		}
    	// A final copy of the holder, so the anonymous listeners below can capture it.
    	final ViewHolder rowHolder = holder;
		// The listeners are set again on every bind, so a recycled row's handlers use the current
		// position.
		holder.dateView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				LayoutInflater inflater = context.getLayoutInflater();
				
				// Spinner entries are the enum constant names in declaration order, so a spinner
				// position maps back through getEnumByIndex(position + 1).
				List<String> numberOfWeekList= new ArrayList<String>();
				for (WeekOfMonth e : WeekOfMonth.values()) {
					numberOfWeekList.add(e.name());
				} 
				List<String> weekDayList= new ArrayList<String>();
				for (DayofWeek e : DayofWeek.values()) {
					weekDayList.add(e.name());
				} 
				
				View dialogView = inflater.inflate(R.layout.alert_repeat_dialog, null);
				weekNumberSpn = (MTTextSpinner) dialogView.findViewById(R.id.week_number_spn);
				weekDaySpn = (MTTextSpinner) dialogView.findViewById(R.id.week_day_spn);
				View weekContainerView = dialogView.findViewById(R.id.week_of_month_container);
				// Weekly reminders hide the week-of-month spinner and clear the shared choice, so
				// Save doesn't copy a week picked in an earlier dialog.
				if(mReminderData.get(position).getType() == MTBloodSugarNotificationModel.BgScheduleType.Weekly){
					weekContainerView.setVisibility(View.GONE);
					weekOfMonth = null;
				}else{
					weekContainerView.setVisibility(View.VISIBLE);
				}

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_dropdown_item, numberOfWeekList);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				weekNumberSpn.setAdapter(dataAdapter);
				weekNumberSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Spinner position 0 is passed as index 1.
						weekOfMonth = WeekOfMonth.getEnumByIndex((int)position+1);
					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
				
				ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_dropdown_item, weekDayList);
				dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				weekDaySpn.setAdapter(dataAdapter2);
				weekDaySpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
										
						dayofWeek = DayofWeek.getEnumByIndex((int)position+1);
					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
				
				alertDialogBuilder.setNegativeButton(MTApp.getContext()
						.getString(R.string.General_Cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				alertDialogBuilder.setPositiveButton(MTApp.getContext()
						.getString(R.string.General_Save),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// A null choice leaves the item's current value in place, while
								// the row text below is built from the shared fields.
								if (dayofWeek != null)
									mReminderData.get(position).setDayOfWeek(dayofWeek);
								if (weekOfMonth != null)
									mReminderData.get(position)
											.setWeekOfMonth(weekOfMonth);
								String displayText = SSViewUtil.formDateString(weekOfMonth, dayofWeek);
								rowHolder.dateTv.setText(displayText);
								// Redraws every row from its item, which replaces the text set
								// just above.
								notifyDataSetChanged();
								dialog.dismiss();
							}
						});
				alertDialogBuilder.setTitle("Select Repeat");
				
				
				
				alertDialogBuilder.setView(dialogView);
				AlertDialog dialog = alertDialogBuilder.create();
				dialog.show();
				
			}
		});
    	
		holder.timeView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int preSetHour,preSetMinute;
				// Splits the stored offset into hours and minutes for the picker: 30,600,000 gives
				// 8 and 30. An unset value of -1 becomes 0 and 0, so the picker opens at midnight.
				preSetHour = (int)mReminderData.get(position).getTime()/1000/60/60;
				preSetMinute = (int)(mReminderData.get(position).getTime()/1000/60)%60;

				final TimePickerDialog mTimePicker;

				// The last argument false makes the picker use a 12-hour clock.
				mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// The sum is computed in int and stays in range, because 23:59 is
								// only 86,340,000. For example, 14:05 gives 50,400,000 + 300,000 =
								// 50,700,000.
								long settingTime = hourOfDay * 1000 * 60 * 60
										+ minute * 1000 * 60;
									long displayTime = MTDateUtil.getTodayMidnightInLocal().getTimeInMillis()+ settingTime;
								// Only the offset from midnight is stored; displayTime exists just
								// for formatting.
								mReminderData.get(position).setTime(settingTime);
								String displayText = MTDateUtil.convertHourAndMinuteToString(displayTime);
								rowHolder.timeTv.setText(displayText);
								notifyDataSetChanged();
							}
						}, preSetHour, preSetMinute, false);
					
				mTimePicker.setTitle(MTValues.getString(R.string.Android_Category_Select_Time));
				mTimePicker.show();
			}
		});
		return row;
	}

}
