/*
 * Supplies the day cells of the home calendar grid from a list of HomeCalendarItem. Each cell
 * shows the item's name, in white when the item is active and in half-white otherwise. The list
 * passed to the constructor is kept by reference, so the caller's changes show after the view is
 * refreshed.
 */
package org.renbenex.sugarsense.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.util.MTValues;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.model.HomeCalendarItem;

public class SSHomeCalendarAdapter extends BaseAdapter {

  List<HomeCalendarItem> mCalendarData = new ArrayList<HomeCalendarItem>();
  private LayoutInflater mInflater;
  private Activity context;

  public SSHomeCalendarAdapter(Activity context, List<HomeCalendarItem> calendarData) {
    this.context = context;
    mCalendarData = calendarData;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

  }

  @Override
  public int getCount() {
    return mCalendarData.size();
  }

  @Override
  public Object getItem(int position) {
    return mCalendarData.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A fresh cell is inflated on every call and convertView is ignored, so no cell is ever
    // reused.
    View calendarItemView = mInflater.inflate(R.layout.ss_home_calendar_item, parent, false);
    TextView itemView = (TextView) calendarItemView.findViewById(R.id.item_tv);

    HomeCalendarItem itemData = mCalendarData.get(position);
    // A null entry still yields a cell, but it keeps the layout's default text.
    if (itemData != null) {
      itemView.setText(itemData.getName());
      itemView.setTextColor(itemData.isActive() ? MTValues.getColor(R.color.white) : MTValues.getColor(R.color.half_white));
    }

    return calendarItemView;
  }
}
