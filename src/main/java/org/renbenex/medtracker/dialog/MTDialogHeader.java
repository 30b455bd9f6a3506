package org.renbenex.medtracker.dialog;

import android.graphics.Color;

/**
 * The top of a dialog: an optional icon, the title and where the title sits against the icon,
 * plus the colours of the title and of the header's background.
 */
public class MTDialogHeader {

	public enum ImagePosition {
		TITLE_ABOVE_ICON, TITLE_BELOW_ICON
	}

	private ImagePosition mImagePosition;
	private MTDialogIconInfo mIconInfo;
	private String mTitle;
	private int mTitleColor;
	private int mBackgroundColor;

	/**
	 * A header with no background of its own.
	 */
	public MTDialogHeader(ImagePosition imagePosition, MTDialogIconInfo iconInfo, String title,
			int titleColor) {
		this(imagePosition, iconInfo, title, titleColor, Color.TRANSPARENT);
	}

	public MTDialogHeader(ImagePosition imagePosition, MTDialogIconInfo iconInfo, String title,
			int titleColor, int backgroundColor) {
		mImagePosition = imagePosition;
		mIconInfo = iconInfo;
		mTitle = title;
		mTitleColor = titleColor;
		mBackgroundColor = backgroundColor;
	}

	public ImagePosition getImagePosition() {
		return mImagePosition;
	}

	/**
	 * Null when the header has no icon.
	 */
	public MTDialogIconInfo getIconInfo() {
		return mIconInfo;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}
}
