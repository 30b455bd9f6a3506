/*
 * A row with an add-another button that reports clicks to an optional listener set from outside.
 */
package org.renbenex.medtracker.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTNotificationAddAnotherView extends MTRelativeLayout {

	protected MTNotificationAddAnotherListener mListener;

	public void setAddAnotherListener(MTNotificationAddAnotherListener listener) {
		this.mListener = listener;
	}

	public MTNotificationAddAnotherView(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.notification_addanother;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The button is wired each time the view is attached; the listener field is read only at
		// click time, so it may be set before or after attachment, and clicks with no listener set
		// do nothing.
		Button addAnotherBtn = (Button) findViewById(R.id.btn_add_another);
		addAnotherBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.addAnotherClicked();
				}
			}
		});
	}

	public interface MTNotificationAddAnotherListener {
		public abstract void addAnotherClicked();
	}
}
