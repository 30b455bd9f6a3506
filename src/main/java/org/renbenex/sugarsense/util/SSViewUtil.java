/*
 * Maps blood glucose readings, meal labels, A1C degrees and reminder schedules to drawable, color
 * and raw resource IDs, meter angles and display strings. Each glucose method reads the user's
 * hyper and hypo thresholds from the MTDiabetesManager singleton on every call, so a changed range
 * takes effect at once. The color methods and getBGType round the reading to the nearest integer
 * and count a value equal to hypo as low. getStartAngle and getSweepAngle compare the raw float
 * and count a value equal to hypo as normal. getGlucoseIndicatorAngle classifies with getBGType
 * before scaling, and formReminderTitle builds on formDateString.
 */
package org.renbenex.sugarsense.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.a1c.SSA1CHelper;
import org.renbenex.sugarsense.activity.SSAddBGReminderActivity;
import org.renbenex.sugarsense.dao.SSDAO;
import org.renbenex.sugarsense.notification.ReminderListItem;
import org.renbenex.sugarsense.view.SSBGRangeMeterSectorView;

public class SSViewUtil {

	/**
	 * Matching is exact and case-sensitive: null, empty and both breakfast labels give the
	 * breakfast icon, while an unmatched label such as "before lunch" falls through to icn_other.
	 */
	public static int getResourceIDForBloodSugarIcon(String field) {
		int icoResourceID;
		if (TextUtils.isEmpty(field) || field.equals("Before breakfast") || field.equals("After breakfast"))
			icoResourceID = R.drawable.icn_breakfast;
		else if (field.equals("Before lunch") || field.equals("After lunch"))
			icoResourceID = R.drawable.icn_lunch;
		else if (field.equals("Before dinner") || field.equals("After dinner"))
			icoResourceID = R.drawable.icn_dinner;
		else if (field.equals("Before snack") || field.equals("After snack"))
			icoResourceID = R.drawable.icn_snack;
		else if (field.equals("Before exercise") || field.equals("After exercise"))
			icoResourceID = R.drawable.icn_exercise;
		else if (field.equals("Bedtime"))
			icoResourceID = R.drawable.icn_bedtime;
		else
			icoResourceID = R.drawable.icn_other;

		return icoResourceID;
	}

	/**
	 * Wraps each entry in a new MTBloodGlucoseData and colors the average of the collected glucose
	 * values. An entry whose conversion throws JSONException is logged and left out of that
	 * average.
	 */
	public static int getColorForHealthDataList(List<MTBloodGlucoseData> bloodSugarData) {
		List<Float> values = new ArrayList<Float>();
		for (MTHealthData mtHealthData : bloodSugarData) {
			MTBloodGlucoseData data;
			try {
				data = new MTBloodGlucoseData(mtHealthData);
				values.add(data.getGlucoseValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return getColorForValue(SSDAO.getAvgFromValues(values), true);
	}

	public static int getColorForHealthData(MTBloodGlucoseData bloodSugarData) {
		return getColorForValue(bloodSugarData.getGlucoseValue());
	}

	public static int getColorForValue(float bloodSugarValue) {
		return getColorForValue(bloodSugarValue, true);
	}

	/**
	 * Classifies like getColorForValue but returns the range_* colors. With hyper 180 and hypo 70,
	 * a reading of 179.6 rounds to 180 and is high, and 70.4 rounds to 70 and is low.
	 */
	public static int getColorForBgRange(float bloodSugarValue) {
		int customHyperThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHyperThreadHold();
		int customhypoThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHypoThreadHold();
		int bloodSugarStd = Math.round(bloodSugarValue);

		if (bloodSugarStd >= customHyperThreadholdValue) {
			return R.color.range_high_color;
		} else if (bloodSugarStd <= customhypoThreadholdValue) {
			return R.color.range_low_color;
		} else {
			return R.color.range_normal_color;
		}
	}

	public static int getColorForValue(float bloodSugarValue, boolean greenForNormal) {
		int customHyperThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHyperThreadHold();
		int customhypoThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHypoThreadHold();
		int bloodSugarStd = Math.round(bloodSugarValue);

		if (bloodSugarStd >= customHyperThreadholdValue) {
			return R.color.status_high_color;
		} else if (bloodSugarStd <= customhypoThreadholdValue) {
			return R.color.status_low_color;
		} else {
			return R.color.status_normal_color;
		}
	}

	/**
	 * HYPO gets the seek bar bottom color rather than a status color. A degree outside the listed
	 * cases returns 0, and a null degree makes the switch throw NullPointerException.
	 */
	public static int getColorForA1CDegree(SSA1CHelper.A1CDegree degree) {
		int colorResource = 0;
		switch (degree) {
		case EXTREMELY_POOR:
		case VERY_POOR:
		case POOR:
			colorResource = R.color.status_a1c_high_color;
			break;
		case HYPO:
			colorResource = R.color.range_seek_bar_bottom_color;
			break;
		case FAIR:
			colorResource = R.color.status_a1c_fair_color;
			break;
		case GOOD:
		case EXCELLENT:
		case VERY_EXCELLENT:
			colorResource = R.color.status_a1c_normal_color;
			break;

		default:
			break;
		}
		return colorResource;
	}
	
	/**
	 * The result is a raw resource ID. HYPO shares the attention icon with the three poor degrees.
	 */
	public static int getSVGforA1CDegree(SSA1CHelper.A1CDegree degree){
		int colorResource = 0;
		switch (degree) {
		case EXTREMELY_POOR:
		case VERY_POOR:
		case POOR:
		case HYPO:
			colorResource = R.raw.icn_attention_tip;
			break;
		case FAIR:
			colorResource = R.raw.icn_check;
			break;
		case GOOD:
		case EXCELLENT:
		case VERY_EXCELLENT:
			colorResource = R.raw.icn_cheer_tip;
			break;
		
		default:
			break;
		}
		return colorResource;
	}

	/**
	 * Image IDs are looked up by name through MTViewUtil.getDrawablePNG. HYPO reuses the
	 * "icn_high" image of the poor degrees.
	 */
	public static int getImageForA1CDegree(SSA1CHelper.A1CDegree degree) {
		int ImageResource = 0;
		switch (degree) {
		case EXTREMELY_POOR:
		case VERY_POOR:
		case POOR:
			ImageResource = MTViewUtil.getDrawablePNG("icn_high");
			break;
		case HYPO:
			ImageResource = MTViewUtil.getDrawablePNG("icn_high");
			break;
		case FAIR:
			ImageResource = MTViewUtil.getDrawablePNG("icn_entries");
			break;
		case GOOD:
		case EXCELLENT:
		case VERY_EXCELLENT:
			ImageResource = MTViewUtil.getDrawablePNG("icn_normal");
			break;

		default:
			break;
		}
		return ImageResource;
	}

	// Copies the entries of list into dest in order, skipping those contained in exclude.
	public static void copyAndFillAvaiableChoices(String[] dest, List<String> list, Set<String> exclude) {
		// i counts only copied entries, so dest needs at least as many slots as there are
		// non-excluded entries, or the copy throws ArrayIndexOutOfBoundsException. Slots past the
		// last copy are left untouched, and a null exclude copies everything.
		int i = 0;
		for (String choice : list) {
			if (exclude != null && exclude.contains(choice))
				continue;

			dest[i++] = choice;
		}
	}

	public static String formReminderTitle(ReminderListItem reminder) {
		SSAddBGReminderActivity.WeekOfMonth weekOfMonth = reminder.getWeekOfMonth();
		SSAddBGReminderActivity.DayofWeek dayofWeek = reminder.getDayOfWeek();
		String dateString = formDateString(weekOfMonth, dayofWeek);
		// The ", " separator is added only when a week or a day was present, so a plain daily
		// reminder shows just the time.
		if (dateString.length() > 0)
			dateString += ", ";
		// reminder.getTime() is a millisecond offset added to today's local midnight, so the
		// formatter sees a clock time. For example, 30,600,000 ms (8.5 h) formats as half past
		// eight.
		long millis = MTDateUtil.getTodayMidnightInLocal().getTimeInMillis() + reminder.getTime();
		return dateString + MTDateUtil.convertHourAndMinuteToString(millis);

	}

	/**
	 * Gives the week constant's name plus a space, then a short day name. Both null gives "", and
	 * a week without a day keeps the trailing space.
	 */
	public static String formDateString(SSAddBGReminderActivity.WeekOfMonth weekOfMonth,
			SSAddBGReminderActivity.DayofWeek dayofWeek) {
		String dateString = "";
		if (weekOfMonth != null)
			dateString = dateString + weekOfMonth.name() + " ";
		if (dayofWeek != null)
			switch (dayofWeek) {
			case Monday:
				dateString += "Mon";
				break;
			case Tuesday:
				dateString += "Tue";
				break;
			case Wednesday:
				dateString += "Wed";
				break;
			case Thursday:
				dateString += "Thur";
				break;
			case Friday:
				dateString += "Fri";
				break;
			case Saturday:
				dateString += "Sat";
				break;
			// Any day not matched above, including Sunday, becomes "Sun".
			default:
				dateString += "Sun";
				break;
			}
		return dateString;
	}

	/**
	 * Compares the unrounded value, so boundaries differ from getBGType. With hypo 70 and hyper
	 * 180, a reading of exactly 70 starts the normal sector here but is LOW there, and 179.6 is
	 * normal here but HIGH there.
	 */
	public static int getStartAngle(float bloodSugarValue) {

		int customHyperThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHyperThreadHold();
		int customhypoThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHypoThreadHold();
		if (bloodSugarValue >= customHyperThreadholdValue) {
			return 330;
		} else if (bloodSugarValue < customhypoThreadholdValue) {
			return 130;
		} else {
			return 210;
		}
	}

	/**
	 * These sweeps pair with the start angles to make contiguous sectors: low 130–210, normal
	 * 210–330 and high 330–410, wrapping to 50. The meter covers 280 degrees.
	 */
	public static int getSweepAngle(float bloodSugarValue) {

		int customHyperThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHyperThreadHold();
		int customhypoThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHypoThreadHold();
		if (bloodSugarValue >= customHyperThreadholdValue || bloodSugarValue < customhypoThreadholdValue) {
			return 80;
		} else {
			return 120;
		}
	}

	/**
	 * Rounds first, so the boundaries match the color methods and not the sector angles.
	 */
	public static SSBGRangeMeterSectorView.GlucoseType getBGType(float bloodSugarValue) {
		int customHyperThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHyperThreadHold();
		int customhypoThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHypoThreadHold();
		int bloodSugarStd = Math.round(bloodSugarValue);

		if (bloodSugarStd >= customHyperThreadholdValue) {
			return SSBGRangeMeterSectorView.GlucoseType.HIGH;
		} else if (bloodSugarStd <= customhypoThreadholdValue) {
			return SSBGRangeMeterSectorView.GlucoseType.LOW;
		} else {
			return SSBGRangeMeterSectorView.GlucoseType.NORMAL;
		}
	}

	// Maps the value onto the meter: low 0-30, normal 30-150, high 150-180 degrees.
	public static float getGlucoseIndicatorAngle(float bloodSugarValue) {
		// A zero reading returns at once, without looking up the thresholds.
		if (bloodSugarValue == 0.0f) {
			return 0.0f;
		}

		SSBGRangeMeterSectorView.GlucoseType type = getBGType(bloodSugarValue);
		int customHyperThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHyperThreadHold();
		int customhypoThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHypoThreadHold();

		switch (type) {
		case LOW:
			// Scales by value over hypo, capped at 30. With hypo 70, a reading of 35 gives 15
			// degrees.
			return 30f * Math.min(bloodSugarValue / customhypoThreadholdValue, 1f);
		case HIGH:
			// Scales by the distance from hyper to a fixed 300, capped so readings of 300 and up
			// give 180. With hyper 180, a reading of 240 gives 150 + 30 × 60/120 = 165.
			return 150f + 30 * Math.min((bloodSugarValue - customHyperThreadholdValue) / (300 - customHyperThreadholdValue), 1f);
		default:
			// Interpolates linearly between the thresholds. With hypo 70 and hyper 180, a reading
			// of 125 gives 30 + 120 × 55/110 = 90.
			return 30f + 120f * (bloodSugarValue - customhypoThreadholdValue)
					/ (float) (customHyperThreadholdValue - customhypoThreadholdValue);
		}
	}

}
