/*
 * Supplies the tip categories shown to the user and the short "updated ago" label for articles,
 * through one shared instance that getInstance builds lazily. The constructor fills two weekday
 * maps from the category fields, and getDailyCategories reads one entry from each to give a pair
 * of categories for any date. getArticleUpdateTime gives a label that stays fixed per url for a
 * day, and shouldDisplayLastUpdatedTime decides from a stored first-read timestamp whether the
 * label should appear at all.
 */
package org.renbenex.sugarsense.content;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.content.MTCategory;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMathUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;

public class SSContentManager {
	private static SSContentManager instance;

	/**
	 * Built on the first getAllCategory call and then reused, so every caller gets the same list
	 * object and any change a caller makes stays visible to later callers.
	 */
	private ArrayList<MTCategory> allCategoriesList;

	/**
	 * Both maps are keyed by Calendar.DAY_OF_WEEK values, and all seven days are filled in each
	 * map, so a lookup for any real date finds an entry.
	 */
	private Map<Integer, MTCategory> dailyCategoriesMapOne = new HashMap<Integer, MTCategory>();
	private Map<Integer, MTCategory> dailyCategoriesMapTwo = new HashMap<Integer, MTCategory>();
	
	/**
	 * Field initializers run before the constructor body, so these categories already exist when
	 * the constructor puts them into the daily maps; their titles are looked up once, when the
	 * instance is built.
	 */
	private MTCategory eatRightCategory = new MTCategory(187, MTValues.getString(R.string.Tips_Eat_Right), R.drawable.icn_eat_right);

	private MTCategory stayWellCategory = new MTCategory(188, MTValues.getString(R.string.Tips_Stay_Well), R.drawable.icn_staywell);
	
	private MTCategory foodFactsCategory = new MTCategory(204, MTValues.getString(R.string.Tips_Food_Facts), R.drawable.icn_foodfacts);
	
	private MTCategory expertAnswerCategory = new MTCategory(206, MTValues.getString(R.string.Tips_Expert_Answers), R.drawable.icn_expert);
	
	private MTCategory healthyLivingCategory = new MTCategory(207, MTValues.getString(R.string.Tips_Move_More), R.drawable.icn_healthyliving);
	
	private MTCategory recipeCategory = new MTCategory(209, MTValues.getString(R.string.Tips_Recipes), R.drawable.icn_recipes);
	
	private MTCategory dictionaryCategory = new MTCategory(205, MTValues.getString(R.string.Tips_The_Basics), R.drawable.icn_basics);
	
	/**
	 * Index 0 and 1 match the 0-or-1 unit index produced in getArticleUpdateTime; a plural "s" is
	 * added there when needed.
	 */
	private String[] hourOrDay;

	/**
	 * Private so that the only way to get an instance is getInstance.
	 */
	private SSContentManager() {

		dailyCategoriesMapOne.put(Calendar.MONDAY, eatRightCategory);
		dailyCategoriesMapTwo.put(Calendar.MONDAY, stayWellCategory);

		dailyCategoriesMapOne.put(Calendar.TUESDAY, healthyLivingCategory);
		dailyCategoriesMapTwo.put(Calendar.TUESDAY, foodFactsCategory);

		dailyCategoriesMapOne.put(Calendar.WEDNESDAY, eatRightCategory);
		dailyCategoriesMapTwo.put(Calendar.WEDNESDAY, stayWellCategory);

		dailyCategoriesMapOne.put(Calendar.THURSDAY, healthyLivingCategory);
		dailyCategoriesMapTwo.put(Calendar.THURSDAY, foodFactsCategory);

		dailyCategoriesMapOne.put(Calendar.FRIDAY, dictionaryCategory);
		dailyCategoriesMapTwo.put(Calendar.FRIDAY, recipeCategory);

		dailyCategoriesMapOne.put(Calendar.SATURDAY, eatRightCategory);
		dailyCategoriesMapTwo.put(Calendar.SATURDAY, expertAnswerCategory);

		dailyCategoriesMapOne.put(Calendar.SUNDAY, foodFactsCategory);
		dailyCategoriesMapTwo.put(Calendar.SUNDAY, stayWellCategory);
		
		hourOrDay = new String[2];
		hourOrDay[0] = "hour";
		hourOrDay[1] = "day";
	}

	public List<MTCategory> getAllCategory() {

		if (allCategoriesList == null) {
			allCategoriesList = new ArrayList<MTCategory>();
			allCategoriesList.add(eatRightCategory);
			allCategoriesList.add(stayWellCategory);
			allCategoriesList.add(foodFactsCategory);
			allCategoriesList.add(expertAnswerCategory);
			allCategoriesList.add(healthyLivingCategory);
			allCategoriesList.add(recipeCategory);
			allCategoriesList.add(dictionaryCategory);
		}
		return allCategoriesList;
	}

	/**
	 * Synchronized so that two threads calling this at the same moment cannot each build a
	 * separate instance.
	 */
	public static synchronized SSContentManager getInstance() {
		if (instance == null) {
			instance = new SSContentManager();
		}
		return instance;
	}

	/**
	 * Returns a two-element array, with the first map's category followed by the second map's; for
	 * example, a Friday gives the basics category and then the recipes category.
	 */
	public MTCategory[] getDailyCategories(Date date) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		
		MTCategory[] mCategories = {dailyCategoriesMapOne.get(dayOfWeek), dailyCategoriesMapTwo.get(dayOfWeek)};
		
		return mCategories;
	}
	
	public String getArticleUpdateTime(String url) {

		// The url plus today's date seeds the generator, so the text stays the same for a url within one day
		Date today = new Date();
		SimpleDateFormat dateFormat = MTViewUtil.getSimpleDateFormat("yyyy/MM/dd");
		String seedStr = url + dateFormat.format(today);
		
		// The count and the unit are both drawn from the same seed, so a given url on a given day
		// always gets the same pair.
		int count = MTMathUtil.randomNumberWithStringSeed(seedStr,1,7);
		int hourOrDayIndex = MTMathUtil.randomNumberWithStringSeed(seedStr,0,1);
		// Any index outside 0..1 would overrun hourOrDay, so it is logged and the "hour" unit is
		// used instead.
		if (hourOrDayIndex <0 || hourOrDayIndex >1) {
			MTDebug.log("Issue with generating hour or day unit");
			hourOrDayIndex = 0;
		}
		
		String unit = hourOrDay[hourOrDayIndex];
		// A count of 1 gives "1 day ago"; a count of 3 with index 0 gives "3 hours ago".
		if (count>1) {
			unit = unit + "s";
		}
		
		return count+" "+unit+" ago";
	}
	
	/**
	 * Returns false when no first-read timestamp is stored; otherwise returns true while the
	 * difference in days from that timestamp to now is 7 or less.
	 */
	public boolean shouldDisplayLastUpdatedTime() {
		
		boolean shouldDisplay = false;
		
		Date contentInitialDate = MTPreferenceUtil.getContentFirstReadTimeStamp();
		if (contentInitialDate == null) {
			MTDebug.log("Unable to read initial content loading date");
		} else {
			Date today = new Date();
			if (MTDateUtil.getDifferenceInDays(contentInitialDate, today) <=7) {
				shouldDisplay =  true;
			} else {
				shouldDisplay =  false;
			}
		}
		
		return shouldDisplay;
	}

}
