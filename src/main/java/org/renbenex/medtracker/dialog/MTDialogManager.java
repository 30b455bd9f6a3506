package org.renbenex.medtracker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dialog.MTDialogViewBuilderFactory.CustomColorDot;
import org.renbenex.medtracker.util.MTValues;

/**
 * Builds the app's custom dialogs: a header (icon and title), body texts, an optional value line
 * or entry lines, an optional footer, and buttons. Each button runs its action and then dismisses
 * the dialog. The dialogs are returned unshown, so callers can show or queue them.
 */
public class MTDialogManager {

	/**
	 * Closes the dialog a button belongs to.
	 */
	public interface MTDialogDismisser {
		void dismiss();
	}

	private static MTDialogManager sharedManager;

	public static synchronized MTDialogManager getSharedManager() {
		if (sharedManager == null) {
			sharedManager = new MTDialogManager();
		}
		return sharedManager;
	}

	private MTDialogManager() {
	}

	/**
	 * A secondary "Close" button whose only effect is to dismiss the dialog.
	 */
	public MTDialogButton getCloseBtn() {
		return new MTDialogButton(MTDialogButton.MButtonType.SECONDARY, MTValues.getString(R.string.General_Close),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}

	/**
	 * Icon (a drawable id; -1 for none), title and one text, with a close button.
	 */
	public AlertDialog getStandardDialog(Context context, int iconId, String title, String content) {
		List<String> contents = new ArrayList<String>();
		contents.add(content);
		return getStandardDialog(context, iconId, title, contents, null);
	}

	/**
	 * Icon (a drawable id; -1 for none), title, one centred paragraph per text, and the buttons
	 * given (a close button when there are none).
	 */
	public AlertDialog getStandardDialog(Context context, int iconId, String title, List<String> contentTexts,
			List<MTDialogButton> buttons) {
		MTDialogHeader header = getDefaultHeader(iconId, title);
		List<MTDialogContentText> contents = new ArrayList<MTDialogContentText>();
		if (contentTexts != null) {
			for (String text : contentTexts) {
				contents.add(new MTDialogContentText(text, null));
			}
		}
		return getComplexDialog(context, header, contents, buttons, null);
	}

	/**
	 * The general form: header, body texts, buttons (a close button when there are none) and a
	 * footer line under the buttons (none when null or empty).
	 */
	public AlertDialog getComplexDialog(Context context, MTDialogHeader header, List<MTDialogContentText> contents,
			List<MTDialogButton> buttons, String footer) {
		DialogBuilder builder = new DialogBuilder(context, header);
		builder.addContents(contents);
		return builder.build(buttons, footer);
	}

	/**
	 * Icon and title, then the value line (dot, value and suffix; left out when the value is null),
	 * then the body texts and the buttons.
	 */
	public AlertDialog getCustomDotDialog(Context context, String title, int iconId, CustomColorDot dot, String value,
			String suffix, List<MTDialogContentText> contents, List<MTDialogButton> buttons) {
		DialogBuilder builder = new DialogBuilder(context, getDefaultHeader(iconId, title));
		if (value != null) {
			builder.addBody(MTDialogViewBuilderFactory.getCustomDotView(context, dot, value, suffix));
		}
		builder.addContents(contents);
		return builder.build(buttons, null);
	}

	/**
	 * Header, the line about entries below the range and the line about entries above it, each
	 * led by its colour, then the body texts and a close button.
	 */
	public AlertDialog getAbnormalBGEntriesDialog(Context context, MTDialogHeader header, String lowEntries,
			String highEntries, List<MTDialogContentText> contents) {
		DialogBuilder builder = new DialogBuilder(context, header);
		builder.addBody(MTDialogViewBuilderFactory.getDotTextLineView(context, CustomColorDot.REDDOT, lowEntries,
				R.id.dialog_low_entries));
		builder.addBody(MTDialogViewBuilderFactory.getDotTextLineView(context, CustomColorDot.ORANGEDOT, highEntries,
				R.id.dialog_high_entries));
		builder.addContents(contents);
		return builder.build(null, null);
	}

	private MTDialogHeader getDefaultHeader(int iconId, String title) {
		MTDialogIconInfo iconInfo = iconId > 0 ? new MTDialogIconInfo(iconId, MTDialogIconInfo.IconType.PNG, 0, 0) : null;
		return new MTDialogHeader(MTDialogHeader.ImagePosition.TITLE_BELOW_ICON, iconInfo, title,
				MTValues.getColor(R.color.dialog_default_title_color));
	}

	/**
	 * Fills the dialog layout, then makes the dialog; the buttons' dismisser closes that dialog.
	 */
	private static class DialogBuilder implements MTDialogDismisser {

		private final Context mContext;
		private final View mRoot;
		private final ViewGroup mBody;
		private AlertDialog mDialog;

		DialogBuilder(Context context, MTDialogHeader header) {
			mContext = context;
			mRoot = LayoutInflater.from(context).inflate(R.layout.dialog_standard, null);
			mBody = (ViewGroup) mRoot.findViewById(R.id.dialog_body_container);
			if (header != null) {
				ViewGroup headerContainer = (ViewGroup) mRoot.findViewById(R.id.dialog_header_container);
				headerContainer.addView(MTDialogViewBuilderFactory.getHeaderView(context, header));
			}
		}

		void addBody(View view) {
			mBody.addView(view);
		}

		void addContents(List<MTDialogContentText> contents) {
			if (contents != null) {
				for (MTDialogContentText content : contents) {
					addBody(MTDialogViewBuilderFactory.getContentTextView(mContext, content));
				}
			}
		}

		AlertDialog build(List<MTDialogButton> buttons, String footer) {
			if (buttons == null || buttons.isEmpty()) {
				buttons = new ArrayList<MTDialogButton>();
				buttons.add(MTDialogManager.getSharedManager().getCloseBtn());
			}
			ViewGroup buttonContainer = (ViewGroup) mRoot.findViewById(R.id.dialog_button_container);
			for (MTDialogButton button : buttons) {
				buttonContainer.addView(MTDialogViewBuilderFactory.getButtonView(mContext, button, this));
			}
			if (footer != null && footer.length() > 0) {
				ViewGroup footerContainer = (ViewGroup) mRoot.findViewById(R.id.dialog_footer_container);
				footerContainer.addView(MTDialogViewBuilderFactory.getFooterView(mContext, footer));
			}
			mDialog = new AlertDialog.Builder(mContext).setView(mRoot).create();
			mDialog.setCanceledOnTouchOutside(true);
			return mDialog;
		}

		@Override
		public void dismiss() {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}
}
