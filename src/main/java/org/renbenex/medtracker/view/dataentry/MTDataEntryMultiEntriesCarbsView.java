package org.renbenex.medtracker.view.dataentry;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Lists the meals of the day, one carbs row each. Meals are read through the food store, so meals
 * logged with food show up here too.
 */
@Instrumented
public class MTDataEntryMultiEntriesCarbsView extends MTDataEntryMultiEntriesView {

    public MTDataEntryMultiEntriesCarbsView(Context context) {
        super(context);
    }

    @Override
    public void getUserData() {
        MTFoodDAO.getMeals(mDate, new MTFoodDAO.MTMealListener() {
            @Override
            public void onMealsResult(List<MTMealData> meals) {
                List<MTHealthData> mealList = new ArrayList<MTHealthData>();
                if (meals != null) {
                    mealList.addAll(meals);
                }
                // newest first, as the other multi-entry lists
                Collections.sort(mealList, new Comparator<MTHealthData>() {
                    @Override
                    public int compare(MTHealthData lhs, MTHealthData rhs) {
                        return Long.compare(rhs.getTimeOfDay(), lhs.getTimeOfDay());
                    }
                });
                populateListHealthData(mealList);
            }
        });
    }
}
