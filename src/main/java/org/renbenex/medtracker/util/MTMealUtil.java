package org.renbenex.medtracker.util;

import org.renbenex.medtracker.dataentry.model.MTMealData;

/**
 * Meal helpers.
 */
public class MTMealUtil {

    /**
     * The meal type ids in the order they are offered: breakfast, lunch, dinner, snack.
     */
    public static String[] getMealTypeInString() {
        MTMealData.MealType[] types = MTMealData.MealType.values();
        String[] ids = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            ids[i] = types[i].getId();
        }
        return ids;
    }
}
