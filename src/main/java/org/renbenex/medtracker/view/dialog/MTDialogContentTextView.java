/*
 * Shows one text block of dialog content in a text view, taking gravity, text or custom text,
 * color and an optional click handler from the given content object.
 */
package org.renbenex.medtracker.view.dialog;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dialog.MTDialogContentText;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTDialogContentTextView extends MTRelativeLayout {

	TextView mContentTextView;
	MTDialogContentText mContent;

	public MTDialogContentTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mContentTextView = (TextView) findViewById(R.id.dialog_content_text);
	}

	public void setContent(MTDialogContentText content) {
		this.mContent = content;
		mContentTextView.setGravity(content.getTextGravity());
		// Custom text wins over plain content, and in that case the content's text color is not
		// applied, leaving the view's current color in place.
		if (mContent.getCustomText() != null) {
			mContentTextView.setText(mContent.getCustomText());
		}else{
			mContentTextView.setTextColor(content.getTextColor());
			mContentTextView.setText(content.getContent());
		}
		if (content.getClickAction() != null) {
			mContentTextView.setOnClickListener(content.getClickAction());
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.dialog_content_textview;
	}
}
