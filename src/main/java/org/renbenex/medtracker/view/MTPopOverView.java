/*
 * Static helper that shows a view as a popover placed over the activity's content view. popOver
 * builds the popover from the given view and its frame, shows it in the activity's content frame,
 * and registers it with MTNavigation. Only the latest popover is kept in a static field.
 * isPopOverVisible and popOverDismiss use that field: on releases before KitKat visibility is
 * always false, so dismissing does nothing there.
 */
package org.renbenex.medtracker.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.daniel.lupianez.casares.PopoverView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;

@Instrumented
public class MTPopOverView {

	/**
	 * Static and shared, so each popOver replaces the reference and only the newest popover can be
	 * checked or dismissed.
	 */
	static PopoverView popoverView;

	public static void popOver(final View view, final Activity context) {
		popOverWithLib(view, context);
	}

	private static void popOverWithLib(final View view, final Activity context) {
		popoverView = new PopoverView(context, view);

		//gets the activity's content view
		ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView().findViewById(android.R.id.content);
		popoverView.showPopoverFromRectInViewGroup(rootView, PopoverView.getFrameForView(view),
				15, true);
		// The cast requires the activity to be an MTBaseContainerActivity; any other activity
		// throws ClassCastException after the popover is already shown.
		MTNavigation.registerPopOver(popoverView, (MTBaseContainerActivity)context);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void popOverDismiss(){
		if(popoverView != null){
			// Dismissal is attempted only while the popover is attached to a window.
			if (isPopOverVisible()) {
				popoverView.dissmissPopover(false);
			}
		}
	}

	public static boolean isPopOverVisible() {
		boolean visible = false;
		// isAttachedToWindow exists only from KitKat on, hence the version check.
		if (popoverView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			visible = popoverView.isAttachedToWindow();
		}
		return visible;
	}

	@SuppressWarnings("unused")
	private static void popOverWithDialog(final View view, final Activity context) {
		MTDebug.log("POP POP");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(view);

		AlertDialog mDialog = builder.create();
		mDialog.show();
		ColorDrawable clear = new ColorDrawable(Color.TRANSPARENT);
		mDialog.getWindow().setBackgroundDrawable(clear);
	}

	@SuppressWarnings("unused") 
	private static void popOverToWindow(final View view, final Activity context) {
		MTDebug.log("PO0P PO0P");
		final RelativeLayout background = new RelativeLayout(context);
		background.setBackgroundColor(Color.argb(150, 255, 255, 255));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		view.setLayoutParams(params);
		background.addView(view);

		WindowManager.LayoutParams handleParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.MATCH_PARENT, 2006, 296, -3);
		handleParams.gravity = Gravity.TOP;
		context.getWindow().addContentView(background, handleParams);
		view.invalidate();
		view.requestLayout();

		View.OnTouchListener touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean removed = false;
				ViewParent viewParent = background.getParent();
				if (viewParent instanceof ViewGroup) {
					MTDebug.log("VIEWGROUP");
					ViewGroup parent = (ViewGroup)viewParent;
					parent.removeView(background);
					removed = true;
				} else {
					MTDebug.log("BLAH");
				}
				return removed;
			}
		};
		ViewInstrumentation.setOnTouchListener(background, touchListener);
	}
}
