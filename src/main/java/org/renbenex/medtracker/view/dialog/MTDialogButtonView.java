/*
 * A dialog button row whose button, looked up once at construction, shows a caller-given label and
 * on each click runs the caller's action and then dismisses the dialog.
 */
package org.renbenex.medtracker.view.dialog;

import android.content.Context;
import android.view.View;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dialog.MTDialogManager;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public abstract class MTDialogButtonView extends MTRelativeLayout {
	
	public MTDialogButtonView(Context context) {
		super(context);
			init();
	}

	protected MTBrandButton mButton;
	protected void init() {
		mButton = (MTBrandButton) findViewById(R.id.dialog_button);
	}

	public void setData(String text, final OnClickListener action,
			final MTDialogManager.MTDialogDismisser dismisser) {

		mButton.setText(text);
		mButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action runs before dismissal; a null action or dismisser only fails when a
				// click arrives.
				action.onClick(v);
				dismisser.dismiss();
			}
		});
	}
}
