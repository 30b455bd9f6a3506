/*
 * The adapter holds the theme list and the current preferred theme. Each cell is bound from its
 * theme, and the check is shown where that theme equals the preferred one. Calling
 * updatePreferredTheme replaces the preferred theme and asks the grid to rebind, which moves the
 * check mark.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.theme.MTTheme;

/**
 * The cells of the theme grid: a swatch of the theme's colour and its name, with a check mark on
 * the preferred theme.
 */
public class MTThemeSelectionGridViewAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<MTTheme> mThemes;
	/**
	 * This field is not final because updatePreferredTheme replaces it.
	 */
	private MTTheme mPreferredTheme;

	public MTThemeSelectionGridViewAdapter(Context context, List<MTTheme> themes, MTTheme preferredTheme) {
		mContext = context;
		mThemes = themes;
		mPreferredTheme = preferredTheme;
	}

	/**
	 * Moves the check mark to the theme.
	 */
	public void updatePreferredTheme(MTTheme theme) {
		mPreferredTheme = theme;
		// Without this notification, the visible cells would keep their old check mark until they
		// were rebound.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mThemes.size();
	}

	@Override
	public MTTheme getItem(int position) {
		return mThemes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.theme_grid_item, parent, false);
		}
		MTTheme theme = getItem(position);
		// A null entry returns the cell without binding any theme into it.
		if (theme == null) {
			return convertView;
		}
		convertView.findViewById(R.id.theme_color).setBackgroundColor(theme.getColor());
		((TextView) convertView.findViewById(R.id.theme_name)).setText(theme.getName());
		// A null preferred theme leaves every cell unchecked, since equals(null) is false.
		boolean preferred = theme.equals(mPreferredTheme);
		// INVISIBLE keeps the check's space, so names stay aligned across cells.
		convertView.findViewById(R.id.theme_check).setVisibility(preferred ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
