/*
 * Creates the views that the dialog builder places into its inflated layout: a vertical header
 * with title and optional icon, body paragraphs handed to a content-text view, a horizontal value
 * line led by a coloured circle, dot-led text lines, a small footer, and primary or secondary
 * buttons. Every size goes through dp, which scales density-independent pixels by the screen
 * density, and both dot lines share getDotView for the circle. Button views receive the dismisser
 * so a press can close the dialog that holds them. Each method returns a new view and keeps no
 * state between calls.
 */
package org.renbenex.medtracker.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.dialog.MTDialogButtonView;
import org.renbenex.medtracker.view.dialog.MTDialogContentTextView;

/**
 * Builds the views that MTDialogManager puts into its dialogs: the header, the body texts, the
 * coloured-dot value line, the entry lines, the footer and the buttons.
 */
public class MTDialogViewBuilderFactory {

	/**
	 * The colour of the dot shown before a dialog's main value (for instance the A1C degree).
	 */
	public enum CustomColorDot {
		/**
		 * Each constant holds a colour resource id, which getColor resolves through MTValues on
		 * every call.
		 */
		GREENDOT(R.color.dialog_dot_green), ORANGEDOT(R.color.dialog_dot_orange), REDDOT(R.color.dialog_dot_red);

		private final int mColorResource;

		CustomColorDot(int colorResource) {
			mColorResource = colorResource;
		}

		public int getColor() {
			return MTValues.getColor(mColorResource);
		}
	}

	/**
	 * getDotView uses this for both width and height, so the oval drawable comes out as a circle.
	 */
	private static final int DOT_SIZE_DP = 14;

	public static View getHeaderView(Context context, MTDialogHeader header) {
		LinearLayout headerView = new LinearLayout(context);
		headerView.setId(R.id.dialog_header);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.CENTER_HORIZONTAL);
		// On a density 2.0 screen, 16 dp gives 32 px of padding on the left, top and right, and 16
		// px at the bottom (padding / 2).
		int padding = dp(context, 16);
		headerView.setPadding(padding, padding, padding, padding / 2);
		// Transparent is what the four-argument header constructor passes, so the background is
		// set only when a real colour was given.
		if (header.getBackgroundColor() != Color.TRANSPARENT) {
			headerView.setBackgroundColor(header.getBackgroundColor());
		}

		TextView title = new TextView(context);
		title.setId(R.id.dialog_title);
		title.setGravity(Gravity.CENTER);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setTextColor(header.getTitleColor());
		title.setText(header.getTitle());

		View icon = getIconView(context, header.getIconInfo());
		// A null or empty title is not added, so it takes no vertical space; the title view is
		// still built above.
		boolean hasTitle = header.getTitle() != null && header.getTitle().length() > 0;
		// The layout is vertical, so the order of addView calls is the top-to-bottom order. Only
		// TITLE_ABOVE_ICON puts the title first; any other position, null included, puts the icon
		// first.
		if (header.getImagePosition() == MTDialogHeader.ImagePosition.TITLE_ABOVE_ICON) {
			if (hasTitle)
				headerView.addView(title);
			if (icon != null)
				headerView.addView(icon);
		} else {
			if (icon != null)
				headerView.addView(icon);
			if (hasTitle)
				headerView.addView(title);
		}
		return headerView;
	}

	/**
	 * Null when there is no icon (no info, or an id that is not a resource id).
	 */
	public static View getIconView(Context context, MTDialogIconInfo iconInfo) {
		// Ids of zero or below mean no icon, in line with the manager's -1 for none.
		if (iconInfo == null || iconInfo.getIconId() <= 0) {
			return null;
		}
		ImageView icon;
		// SVG ids go to the app's MTSVGImageView; any other type is set as an ordinary image
		// resource.
		if (iconInfo.getIconType() == MTDialogIconInfo.IconType.SVG) {
			MTSVGImageView svgIcon = new MTSVGImageView(context);
			svgIcon.setSVG(iconInfo.getIconId());
			icon = svgIcon;
		} else {
			icon = new ImageView(context);
			icon.setImageResource(iconInfo.getIconId());
		}
		icon.setId(R.id.dialog_icon);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A size of 0, as the manager's default header passes, falls back to WRAP_CONTENT, so the
		// image's own size is used; a width of 48 on a density 3.0 screen becomes 144 px.
		int width = iconInfo.getWidth() > 0 ? dp(context, iconInfo.getWidth()) : LinearLayout.LayoutParams.WRAP_CONTENT;
		int height = iconInfo.getHeight() > 0 ? dp(context, iconInfo.getHeight()) : LinearLayout.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = dp(context, 8);
		params.bottomMargin = dp(context, 8);
		icon.setLayoutParams(params);
		return icon;
	}

	public static View getContentTextView(Context context, MTDialogContentText content) {
		MTDialogContentTextView view = new MTDialogContentTextView(context);
		view.setContent(content);
		return view;
	}

	/**
	 * The main value of a dialog, preceded by a dot of the given colour (none when dot is null)
	 * and followed by a smaller suffix (none when null).
	 */
	public static View getCustomDotView(Context context, CustomColorDot dot, String value, String suffix) {
		LinearLayout line = new LinearLayout(context);
		line.setId(R.id.dialog_dot_line);
		line.setOrientation(LinearLayout.HORIZONTAL);
		line.setGravity(Gravity.CENTER);
		line.setPadding(0, dp(context, 4), 0, dp(context, 8));

		if (dot != null) {
			View dotView = getDotView(context, dot);
			// getDotView has already given the dot LinearLayout params, so the cast holds and the
			// margin is changed in place before the view is added.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotView.getLayoutParams();
			params.rightMargin = dp(context, 8);
			line.addView(dotView);
		}

		TextView valueView = new TextView(context);
		valueView.setId(R.id.dialog_dot_value);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		valueView.setTypeface(Typeface.DEFAULT_BOLD);
		valueView.setTextColor(MTValues.getColor(R.color.dialog_default_title_color));
		valueView.setText(value);
		line.addView(valueView);

		// Only null leaves the suffix out; an empty string still adds an empty text view.
		if (suffix != null) {
			TextView suffixView = new TextView(context);
			suffixView.setId(R.id.dialog_dot_suffix);
			suffixView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			suffixView.setTextColor(MTValues.getColor(R.color.dialog_default_text_color));
			suffixView.setText(suffix);
			line.addView(suffixView);
		}
		return line;
	}

	/**
	 * A line of text led by a coloured dot, as used for the counts of entries out of range.
	 */
	public static View getDotTextLineView(Context context, CustomColorDot dot, String text, int id) {
		LinearLayout line = new LinearLayout(context);
		line.setOrientation(LinearLayout.HORIZONTAL);
		line.setGravity(Gravity.CENTER_VERTICAL);
		int padding = dp(context, 16);
		line.setPadding(padding, dp(context, 4), padding, dp(context, 4));

		// Unlike getCustomDotView, this method does not check for a null dot; getDotView reads its
		// colour directly.
		View dotView = getDotView(context, dot);
		((LinearLayout.LayoutParams) dotView.getLayoutParams()).rightMargin = dp(context, 8);
		line.addView(dotView);

		TextView textView = new TextView(context);
		// The caller's id lets the line's text be found again; the manager passes separate ids for
		// the low and high entry lines.
		textView.setId(id);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(MTValues.getColor(R.color.dialog_default_text_color));
		textView.setText(text);
		line.addView(textView);
		return line;
	}

	public static View getFooterView(Context context, String footer) {
		TextView footerView = new TextView(context);
		footerView.setId(R.id.dialog_footer);
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		footerView.setTextColor(MTValues.getColor(R.color.dialog_footer_text_color));
		int padding = dp(context, 8);
		footerView.setPadding(padding, padding, padding, padding);
		footerView.setText(footer);
		return footerView;
	}

	/**
	 * A button that runs the button's action, then dismisses the dialog through the dismisser.
	 */
	public static View getButtonView(Context context, MTDialogButton button,
			MTDialogManager.MTDialogDismisser dismisser) {
		// Only PRIMARY gets the primary view; any other type, null included, gets the secondary
		// one.
		MTDialogButtonView buttonView = button.getType() == MTDialogButton.MButtonType.PRIMARY
				? new MTDialogPrimaryButtonView(context) : new MTDialogSecondaryButtonView(context);
		View.OnClickListener action = button.getAction();
		// A null action is replaced with a no-op, so setData always receives a listener.
		if (action == null) {
			action = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};
		}
		buttonView.setData(button.getText(), action, dismisser);
		return buttonView;
	}

	private static View getDotView(Context context, CustomColorDot dot) {
		View dotView = new View(context);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(dot.getColor());
		// The view has no content, so the oval background alone draws the dot, and its size comes
		// only from the params below.
		dotView.setBackgroundDrawable(circle);
		int size = dp(context, DOT_SIZE_DP);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.gravity = Gravity.CENTER_VERTICAL;
		dotView.setLayoutParams(params);
		return dotView;
	}

	/**
	 * Rounds to the nearest pixel: at density 1.5, 14 dp gives 21 px and 8 dp gives 12 px.
	 */
	private static int dp(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The two button views differ only in the layout id each returns from getLayoutResourceId.
	 */
	static class MTDialogPrimaryButtonView extends MTDialogButtonView {

		MTDialogPrimaryButtonView(Context context) {
			super(context);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.dialog_button_primary;
		}
	}

	static class MTDialogSecondaryButtonView extends MTDialogButtonView {

		MTDialogSecondaryButtonView(Context context) {
			super(context);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.dialog_button_secondary;
		}
	}
}
