/*
 * Builds a "what's new" dialog promoting the Treatments preferences and hands it to MTNavigation's
 * dialog queue instead of showing it directly. The activity given to the constructor is used both
 * to build the dialog and, later inside the primary button's listener, to open the treatment
 * editor. A successful edit then triggers a success banner.
 */
package org.renbenex.sugarsense.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.dialog.MTDialogButton;
import org.renbenex.medtracker.dialog.MTDialogManager;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;

public class SSWhatsNewAlertManager{

	private AlertDialog chartAlertDialog;
	private AlertDialog pdfAlertDialog;
	private AlertDialog treatmentDialog;
	private AlertDialog deviceAlertDialog;
	/**
	 * Read again inside the click listener, so the editor is launched from the same activity that
	 * built the dialog.
	 */
	private MTBaseActivity mContext;

	public SSWhatsNewAlertManager(MTBaseActivity context) {
		mContext = context;
	}
	
	/**
	 * Each call builds and queues a fresh dialog, so two calls queue two dialogs. Buttons keep
	 * list order, primary first.
	 */
	public void showTreatmentDialog() {
		int icondId = MTViewUtil.getDrawablePNG("icn_treatments");
		String title = MTValues.getString(R.string.Android_Category_Its_all_about_you);
		String description = MTValues.getString(R.string.Android_Category_Whether_you_take_oral_meds_insulin_or_a_mix_were_making_Sugar_Sense_more_personalized_with_the_new_Treatments_preferences);
		List<String> contentText = new ArrayList<String>();
		contentText.add(description);
		List<MTDialogButton> buttonList = new ArrayList<MTDialogButton>();

		MTDialogButton tryItNowBtn = new MTDialogButton(MTDialogButton.MButtonType.PRIMARY, MTValues.getString(R.string.Android_Category_Try_It_Now), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a RESULT_OK result from the editor shows the success banner. Any other
				// result code shows nothing.
				SSNavigation.editTreatment(mContext, new MTBaseActivity.ActivityResultCallback() {
					@Override
					public void onResult(int resultCode, Intent data) {
						if (resultCode == Activity.RESULT_OK) {
							SSNavigation.showSuccessBanner();
						}
					}
				}, null);
			}
		});
		// The listener body is empty, so this button runs no code of its own.
		MTDialogButton closeBtn = new MTDialogButton(MTDialogButton.MButtonType.SECONDARY, MTValues.getString(R.string.General_Close), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		buttonList.add(tryItNowBtn);
		buttonList.add(closeBtn);
		android.app.AlertDialog dialog = MTDialogManager.getSharedManager().getStandardDialog(mContext, icondId, title, contentText, buttonList);
		// The dialog goes on MTNavigation's queue instead of being shown here, so that queue
		// decides when it appears.
		MTNavigation.queueDialogForPrompting(dialog);
	}



}
