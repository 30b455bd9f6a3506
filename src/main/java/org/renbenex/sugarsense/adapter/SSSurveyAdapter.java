/*
 * Shows each list item as a CheckedTextView whose check mark follows the ListView's single checked
 * position. Rows are inflated from a custom layout only when nothing can be recycled, and the list
 * keeps the selection itself.
 */
package org.renbenex.sugarsense.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.List;

import org.renbenex.sugarsense.R;

public class SSSurveyAdapter<T> extends ArrayAdapter<T> {

	/**
	 * May be null, in which case no row is drawn as checked.
	 */
	private ListView lv;
	private List<T> objects;

	public SSSurveyAdapter(Context context, int textViewResourceId,
			List<T> objects, ListView lv) {
		super(context, textViewResourceId, objects);

		this.objects = objects;
		this.lv = lv;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Inflate a custom checked row if we have a null View
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(R.drawable.checked_row, null);
		}

		// Get the item as a String
		String str = (String) objects.get(position);
		if (str == null)
			str = "";

		// Set the text and checked state
		CheckedTextView ctv = (CheckedTextView) v
				.findViewById(R.id.checkedTextView1);
		if (ctv != null) {
			ctv.setText(str);
			// Uses the list's single checked position, so at most one row shows as checked.
			if (lv != null && lv.getCheckedItemPosition() == position)
				ctv.setChecked(true);
			else
				ctv.setChecked(false);
		}
		// The found CheckedTextView is returned rather than v, so it becomes the convertView
		// passed back on reuse; if the id isn't found, this returns null.
		return ctv;
	}
}
