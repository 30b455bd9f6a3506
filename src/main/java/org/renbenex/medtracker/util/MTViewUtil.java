package org.renbenex.medtracker.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.view.MTSVGImageView;

/**
 * View helpers: pixel sizes, value and unit display, single-choice and time dialogs, toasts,
 * named drawables and small animations.
 *
 * Values are stored in standard units (blood glucose in mg/dL, weight in kg) and shown in the
 * user's units from MTPreferenceUtil.
 */
public class MTViewUtil {
	/** mg/dL per mmol/L, as used by the reports. */
	private static final float MGDL_PER_MMOLL = 18.0f;
	private static final float LBS_PER_KG = 2.20462f;
	private static final int ANIMATION_DURATION = 400;

	/**
	 * A value in the user's units: mValue is the formatted number, mUnit the unit text and
	 * mValueInUnits the converted number.
	 */
	public static class MTValueUnitView {
		public String mValue;
		public String mUnit;
		public float mValueInUnits;

		public MTValueUnitView(String value, String unit, float valueInUnits) {
			mValue = value;
			mUnit = unit;
			mValueInUnits = valueInUnits;
		}
	}

	public interface MTSingleSelectAlertDialogListener {
		/**
		 * The picked row's position and its text, with the stored (base) form and the shown form.
		 */
		void onItemSelected(int position, MTInternationalizedString value);
	}

	public interface MTDataEntryTimePickerChangeListener {
		/**
		 * The picked time of day in milliseconds since midnight.
		 */
		void onTimeChanged(long timeOfDayInMillis);
	}

	//
	// Pixels
	//

	private static DisplayMetrics getDisplayMetrics() {
		return MTApp.getContext().getResources().getDisplayMetrics();
	}

	/**
	 * dp to pixels, rounded.
	 */
	public static int getDensityDependentPixels(float dp) {
		return Math.round(dp * getDisplayMetrics().density);
	}

	/**
	 * dp to pixels using the screen's density bucket (densityDpi / 160), truncated.
	 */
	public static int getDensityDependentPixelsWithDensity(int dp) {
		return (int) (dp * (getDisplayMetrics().densityDpi / 160f));
	}

	/**
	 * The view's height, measured when it has not been laid out yet.
	 */
	public static int height(View view) {
		if (view.getHeight() > 0) {
			return view.getHeight();
		}
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	//
	// Values and units
	//

	private static boolean isMmolL() {
		return MTPreferenceUtil.getBloodSugarUnits().equalsIgnoreCase(MTValues.getString(R.string.DataDef_Unit_mmolL));
	}

	private static boolean isWeightField(String fieldId) {
		return "Weight".equals(fieldId);
	}

	/**
	 * Converts a value typed in the user's units into the standard unit stored for the field.
	 */
	public static float convertValueToStandard(float value, String fieldId) {
		if ("Blood glucose".equals(fieldId) && isMmolL()) {
			return value * MGDL_PER_MMOLL;
		}
		if (isWeightField(fieldId) && MTPreferenceUtil.getWeightUnits() == MTUnits.Weight.LB) {
			return value / LBS_PER_KG;
		}
		return value;
	}

	/**
	 * Converts a stored standard value into the user's units.
	 */
	private static float convertValueFromStandard(float value, String fieldId) {
		if ("Blood glucose".equals(fieldId) && isMmolL()) {
			return value / MGDL_PER_MMOLL;
		}
		if (isWeightField(fieldId) && MTPreferenceUtil.getWeightUnits() == MTUnits.Weight.LB) {
			return value * LBS_PER_KG;
		}
		return value;
	}

	private static String getPatternForField(String fieldId) {
		if ("Blood glucose".equals(fieldId)) {
			return isMmolL() ? "#.#" : "#";
		}
		if ("Carbs".equals(fieldId) || "Meal".equals(fieldId) || "Total Steps".equals(fieldId)
				|| "Floors".equals(fieldId)) {
			return "#";
		}
		return "#.#";
	}

	/**
	 * The stored value of the field shown in the user's units, e.g. 180 for "Blood glucose" gives
	 * "10" "mmol/L" when the user reads mmol/L.
	 */
	public static MTValueUnitView getViewForValue(float value, String fieldId) {
		float valueInUnits = convertValueFromStandard(value, fieldId);
		String text = getDecimalFormatter(getPatternForField(fieldId)).format(valueInUnits);
		return new MTValueUnitView(text, MTPreferenceUtil.getUnits(fieldId), valueInUnits);
	}

	/**
	 * As getViewForValue, for the field the data definition describes.
	 */
	public static MTValueUnitView getViewForValue(float value, MHDataDef dataDef) {
		return getViewForValue(value, dataDef == null ? null : dataDef.getId());
	}

	/**
	 * As getViewForValue, for a stored record; blood glucose records carry their reading inside a
	 * JSON value.
	 */
	public static MTValueUnitView getViewForData(MTHealthData data) {
		float value = 0;
		if (data instanceof MTBloodGlucoseData) {
			value = ((MTBloodGlucoseData) data).getGlucoseValue();
		} else if ("Blood glucose".equals(data.getFieldId())) {
			try {
				value = new MTBloodGlucoseData(data).getGlucoseValue();
			} catch (JSONException e) {
				MTDebug.log("Unreadable blood glucose record: " + e.getMessage());
			}
		} else {
			value = data.getValueAsFloat();
		}
		return getViewForValue(value, data.getFieldId());
	}

	//
	// Formatters
	//

	/**
	 * A formatter that always uses '.' as decimal separator, so shown values parse back.
	 */
	public static DecimalFormat getDecimalFormatter(String pattern) {
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
	}

	public static DecimalFormat getIntegerFormatter() {
		return getDecimalFormatter("#");
	}

	public static DateFormat getTimeFormatter(int style) {
		return DateFormat.getTimeInstance(style, Locale.getDefault());
	}

	public static DateFormat getDateFormatter(int style) {
		return DateFormat.getDateInstance(style, Locale.getDefault());
	}

	public static SimpleDateFormat getSimpleDateFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault());
	}

	/**
	 * Upper-cases the first character only.
	 */
	public static String capFirstCharacter(String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
	}

	//
	// Dialogs and toasts
	//

	/**
	 * The position of value in values, or -1.
	 */
	public static int getPreselectedIndex(String value, String[] values) {
		if (value == null || values == null) {
			return -1;
		}
		for (int i = 0; i < values.length; i++) {
			if (value.equalsIgnoreCase(values[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The position of value in values, or -1.
	 */
	public static int getPreselectedIndex(int value, int[] values) {
		if (values == null) {
			return -1;
		}
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A single-choice dialog titled title with preSelectedIndex checked (-1 for none). Picking an
	 * enabled row closes the dialog and reports it; disabled rows are greyed out and ignore taps.
	 * The dialog is returned unshown.
	 */
	public static AlertDialog getSingleSelectAlertDialog(Context context, String title,
			MTAlertDialogListViewItem[] items, int preSelectedIndex,
			MTSingleSelectAlertDialogListener listener) {
		return buildSingleSelectDialog(context, title, items, preSelectedIndex, listener, false);
	}

	/**
	 * As getSingleSelectAlertDialog, with the title drawn as a header view above the list, so a
	 * long title wraps instead of being cut.
	 */
	public static AlertDialog getSingleSelectAlertDialogWithTitle(Context context, String title,
			MTAlertDialogListViewItem[] items, int preSelectedIndex,
			MTSingleSelectAlertDialogListener listener) {
		return buildSingleSelectDialog(context, title, items, preSelectedIndex, listener, true);
	}

	private static AlertDialog buildSingleSelectDialog(final Context context, String title,
			final MTAlertDialogListViewItem[] items, int preSelectedIndex,
			final MTSingleSelectAlertDialogListener listener, boolean titleAsHeader) {
		ArrayAdapter<MTAlertDialogListViewItem> adapter = new ArrayAdapter<MTAlertDialogListViewItem>(
				context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, items) {
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return getItem(position).isEnabled();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				MTAlertDialogListViewItem item = getItem(position);
				text.setText(item.getName());
				text.setEnabled(item.isEnabled());
				view.setAlpha(item.isEnabled() ? 1f : 0.4f);
				return view;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (titleAsHeader) {
			TextView header = new TextView(context);
			int padding = getDensityDependentPixels(16);
			header.setPadding(padding, padding, padding, padding / 2);
			header.setTextSize(18);
			header.setText(title);
			builder.setCustomTitle(header);
		} else {
			builder.setTitle(title);
		}
		builder.setSingleChoiceItems(adapter, preSelectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!items[which].isEnabled()) {
					return;
				}
				dialog.dismiss();
				if (listener != null) {
					listener.onItemSelected(which, MTDataDefInternationalizationManager.getInstance()
							.getInternationalizedStringForFieldName(items[which].getName()));
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	/**
	 * Shows a time picker set to the time of day of date.
	 */
	public static void showTimePicker(Activity activity, Date date,
			MTDataEntryTimePickerChangeListener listener) {
		Calendar cal = Calendar.getInstance();
		if (date != null) {
			cal.setTime(date);
		}
		buildTimePicker(activity, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), listener).show();
	}

	/**
	 * A click listener that shows a time picker set to timeOfDayInSeconds (the current time when
	 * it is not positive).
	 */
	public static View.OnClickListener getDataEntryTimePickerDialog(final Activity activity,
			final long timeOfDayInSeconds, final MTDataEntryTimePickerChangeListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int hour;
				int minute;
				if (timeOfDayInSeconds > 0) {
					hour = (int) (timeOfDayInSeconds / 3600) % 24;
					minute = (int) (timeOfDayInSeconds % 3600) / 60;
				} else {
					Calendar now = Calendar.getInstance();
					hour = now.get(Calendar.HOUR_OF_DAY);
					minute = now.get(Calendar.MINUTE);
				}
				buildTimePicker(activity, hour, minute, listener).show();
			}
		};
	}

	private static TimePickerDialog buildTimePicker(Activity activity, int hour, int minute,
			final MTDataEntryTimePickerChangeListener listener) {
		return new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
				if (listener != null) {
					listener.onTimeChanged((hourOfDay * 60L + minuteOfHour) * 60L * 1000L);
				}
			}
		}, hour, minute, android.text.format.DateFormat.is24HourFormat(activity));
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context != null ? context : MTApp.getContext(), message, Toast.LENGTH_SHORT).show();
	}

	public static void showErrorDialog(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	//
	// Named drawables
	//

	/**
	 * The drawable resource of that name, or 0 when there is none.
	 */
	public static int getDrawablePNG(String name) {
		Context context = MTApp.getContext();
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getPNGImageIdByName(String name) {
		return getDrawablePNG(name);
	}

	//
	// Animations
	//

	/**
	 * Shows a hidden view by fading it in while it grows from the top.
	 */
	public static void slideInView(View view) {
		view.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.addAnimation(new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0f));
		set.setDuration(ANIMATION_DURATION);
		set.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(set);
	}

	/**
	 * Fades a view out, then sets it GONE.
	 */
	public static void disappearView(final View view) {
		AlphaAnimation fade = new AlphaAnimation(1f, 0f);
		fade.setDuration(ANIMATION_DURATION);
		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(fade);
	}

	private static void slide(final View view, float fromX, float toX, float fromY, float toY,
			boolean in) {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
		anim.setDuration(ANIMATION_DURATION);
		anim.setInterpolator(in ? new DecelerateInterpolator() : new AccelerateInterpolator());
		if (in) {
			view.setVisibility(View.VISIBLE);
		} else {
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
		view.startAnimation(anim);
	}

	public static void slideInFromLeft(Context context, View view) {
		slide(view, -1f, 0f, 0f, 0f, true);
	}

	public static void slideInFromRight(Context context, View view) {
		slide(view, 1f, 0f, 0f, 0f, true);
	}

	public static void slideInFromBottom(Context context, View view) {
		slide(view, 0f, 0f, 1f, 0f, true);
	}

	public static void slideInTop(Context context, View view) {
		slide(view, 0f, 0f, -1f, 0f, true);
	}

	public static void slideInFromUpLeft(Context context, View view) {
		slide(view, -1f, 0f, -1f, 0f, true);
	}

	public static void slideInFromDownLeft(Context context, View view) {
		slide(view, -1f, 0f, 1f, 0f, true);
	}

	public static void slideOutToLeft(Context context, View view) {
		slide(view, 0f, -1f, 0f, 0f, false);
	}

	public static void slideOutToRight(Context context, View view) {
		slide(view, 0f, 1f, 0f, 0f, false);
	}

	public static void slideOutToUpLeft(Context context, View view) {
		slide(view, 0f, -1f, 0f, -1f, false);
	}

	public static void slideOutToDownLeft(Context context, View view) {
		slide(view, 0f, -1f, 0f, 1f, false);
	}

	/**
	 * A slide from the top (in) or to the top (out) by the view's own height. The caller starts
	 * it and handles visibility.
	 */
	public static Animation getSlideInAnimation(boolean fromBottom) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromBottom ? 1f : -1f, Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(ANIMATION_DURATION);
		return anim;
	}

	public static Animation getSlideOutAnimation(boolean toBottom) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, toBottom ? 1f : -1f);
		anim.setDuration(ANIMATION_DURATION);
		return anim;
	}

	/**
	 * Moves a view from (fromX, fromY) to (toX, toY), offsets in pixels from its place.
	 */
	public static void animateFromAtoB(View view, float fromX, float fromY, float toX, float toY) {
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
		anim.setDuration(ANIMATION_DURATION);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		view.startAnimation(anim);
	}

	/**
	 * Moves a view from (fromX, fromY) to (toX, toY), offsets in multiples of its own size,
	 * overshooting a little at the end.
	 */
	public static void animateFromAtoBRelativeWithInterpolator(View view, float fromX, float fromY,
			float toX, float toY, long duration) {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(duration);
		anim.setInterpolator(new OvershootInterpolator());
		view.startAnimation(anim);
	}

	/**
	 * Scales a view about its centre from fromScale to toScale.
	 */
	public static void scaleCircle(View view, float fromScale, float toScale) {
		ScaleAnimation anim = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(ANIMATION_DURATION);
		view.startAnimation(anim);
	}

	/**
	 * Shrinks a view's height to nothing and then sets it GONE.
	 */
	public static void collapse(final View view, final Animation.AnimationListener listener) {
		final int initialHeight = view.getMeasuredHeight();
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime >= 1f) {
					view.setVisibility(View.GONE);
				} else {
					view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		anim.setDuration(ANIMATION_DURATION);
		if (listener != null) {
			anim.setAnimationListener(listener);
		}
		view.startAnimation(anim);
	}

	/**
	 * Fades an SVG icon's tint from one colour to another.
	 */
	public static void animateSvgRGB(final MTSVGImageView view, int fromColor, int toColor) {
		ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
		anim.setDuration(ANIMATION_DURATION);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setSVGColor((Integer) animation.getAnimatedValue());
			}
		});
		anim.start();
	}

	/**
	 * Fades a text colour from one colour to another.
	 */
	public static void animateTextRGB(final TextView view, int fromColor, int toColor) {
		ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
		anim.setDuration(ANIMATION_DURATION);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setTextColor((Integer) animation.getAnimatedValue());
			}
		});
		anim.start();
	}
}
