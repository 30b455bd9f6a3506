package org.renbenex.medtracker.dialog;

import android.view.View;

/**
 * A button of a dialog built by MTDialogManager: its look (primary or secondary), its label and
 * the action run when it is tapped. The dialog is dismissed after the action.
 */
public class MTDialogButton {

	public enum MButtonType {
		PRIMARY, SECONDARY
	}

	private MButtonType mType;
	private String mText;
	private View.OnClickListener mAction;

	public MTDialogButton(MButtonType type, String text, View.OnClickListener action) {
		mType = type;
		mText = text;
		mAction = action;
	}

	public MButtonType getType() {
		return mType;
	}

	public String getText() {
		return mText;
	}

	public View.OnClickListener getAction() {
		return mAction;
	}
}
