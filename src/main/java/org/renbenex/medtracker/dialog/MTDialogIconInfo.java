package org.renbenex.medtracker.dialog;

/**
 * The icon of a dialog header: a drawable (PNG) or raw SVG resource, and its size in dp.
 */
public class MTDialogIconInfo {

	public enum IconType {
		PNG, SVG
	}

	private int mIconId;
	private IconType mIconType;
	private int mWidth;
	private int mHeight;

	public MTDialogIconInfo(int iconId, IconType iconType, int width, int height) {
		mIconId = iconId;
		mIconType = iconType;
		mWidth = width;
		mHeight = height;
	}

	public int getIconId() {
		return mIconId;
	}

	public IconType getIconType() {
		return mIconType;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
