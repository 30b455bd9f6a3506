/*
 * The section list is fetched once, in the constructor. Every row shows one section's title in a
 * plain one-line list item.
 */
package org.renbenex.medtracker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.renbenex.medtracker.debug.MTDebugManager;

/**
 * Rows of the debug screen: one title per debug section, the items being the
 * {@link MTDebugManager.MTDebugSection}s themselves.
 */
public class DebugAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<MTDebugManager.MTDebugSection> mSections;

	public DebugAdapter(Activity activity, MTDebugManager manager) {
		mInflater = LayoutInflater.from(activity);
		// Passing a null manager falls back to the shared MTDebugManager instance.
		mSections = (manager == null ? MTDebugManager.getInstance() : manager).getDebugSections();
	}

	@Override
	public int getCount() {
		return mSections.size();
	}

	@Override
	public Object getItem(int position) {
		return mSections.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is cast to TextView, because every row is inflated from
		// simple_list_item_1, whose root view is a TextView.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		view.setText(mSections.get(position).getTitle());
		return view;
	}
}
