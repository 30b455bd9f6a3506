package org.renbenex.medtracker.view.listview;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.renbenex.medtracker.view.MTFadeUrlImageView;
import org.renbenex.medtracker.view.MTListView;

/**
 * A menu row with a title, an optional icon URL and a click action. A null listener makes a row
 * that does nothing when clicked (section titles and dividers).
 */
public class MTBaseMenuItem implements MTListView.MTMenuItem {
	private final String mTitle;
	private final boolean mIndented;
	private final String mIconUrl;
	private final View.OnClickListener mListener;

	public MTBaseMenuItem(String title, View.OnClickListener listener) {
		this(title, false, null, listener);
	}

	public MTBaseMenuItem(String title, boolean indented, String iconUrl, View.OnClickListener listener) {
		mTitle = title;
		mIndented = indented;
		mIconUrl = iconUrl;
		mListener = listener;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public boolean getIndented() {
		return mIndented;
	}

	@Override
	public void onItemClick() {
		if (mListener != null) {
			mListener.onClick(null);
		}
	}

	@Override
	public void populateImage(MTFadeUrlImageView imageView) {
		if (!TextUtils.isEmpty(mIconUrl)) {
			imageView.setURL(mIconUrl);
		}
	}

	@Override
	public void populateText(TextView itemName) {
		itemName.setText(mTitle);
	}
}
