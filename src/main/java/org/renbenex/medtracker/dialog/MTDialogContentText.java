package org.renbenex.medtracker.dialog;

import android.text.Spanned;
import android.view.Gravity;
import android.view.View;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/**
 * One paragraph of a dialog's body. Text that carries its own styling (a Spanned) is kept as
 * custom text and shown as is; plain text is drawn in the text colour. The gravity is a
 * {@link Gravity} value (3 = left, 17 = centre).
 */
public class MTDialogContentText {

	private String mContent;
	private CharSequence mCustomText;
	private View.OnClickListener mClickAction;
	private int mTextColor;
	private int mTextGravity;

	public MTDialogContentText(CharSequence content, View.OnClickListener clickAction) {
		this(content, clickAction, Gravity.CENTER);
	}

	public MTDialogContentText(CharSequence content, View.OnClickListener clickAction, int textGravity) {
		this(content, clickAction, MTValues.getColor(R.color.dialog_default_text_color), textGravity);
	}

	public MTDialogContentText(CharSequence content, View.OnClickListener clickAction, int textColor,
			int textGravity) {
		mContent = content == null ? null : content.toString();
		mCustomText = content instanceof Spanned ? content : null;
		mClickAction = clickAction;
		mTextColor = textColor;
		mTextGravity = textGravity;
	}

	public String getContent() {
		return mContent;
	}

	/**
	 * The styled text, or null when the content is plain.
	 */
	public CharSequence getCustomText() {
		return mCustomText;
	}

	public View.OnClickListener getClickAction() {
		return mClickAction;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public int getTextGravity() {
		return mTextGravity;
	}
}
