/*
 * Edits the carbohydrate entry of a meal for one date in one of two modes: a typed number, or a
 * named estimate picked from a fixed easy-carbs list. The selector value decides the mode
 * throughout. When it is empty, the typed reading is the main field, is saved as other-nutrition
 * carbs and clears any estimate; otherwise the estimate is stored and the typed carbs are removed.
 * populateData parses stored health data into the MTMealData kept in savedData and shows the
 * matching container. The meal type choices are built only after the meals for mDate have been
 * fetched.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMealUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

@Instrumented
public class MTDataEntryCarbsView extends MTDataEntryDualTypeView {

    public MTDataEntryCarbsView(Context context) {
        super(context);
    }

    @Override
    public String getReadingHint() {
        return MTValues.getString(R.string.Calendar_Amount);
    }

    @Override
    public String getTypeHint() {
        return MTValues.getString(R.string.Calendar_Meal_Type);
    }

    @Override
    public String getTimeHint() {
        return MTValues.getString(R.string.Reminder_Time);
    }

    @Override
    public String getSelectorHint() {
        return MTValues.getString(R.string.Calendar_Amount);
    }

    @Override
    protected boolean isNumberMajorField() {
        // An empty selector means no estimate was picked, so the typed number is the value that
        // counts.
        String selectorType = getSelectorTypeValue();
        return selectorType.isEmpty();
    }

    @Override
    protected void getCurrentDefaultTypeName(
            MTDataEntryDefaultSubTypeListener listener) {
        // New entries default to the snack meal type.
        listener.onReceiveSubType(MTMealData.MealType.SNACK.getId());
    }

    @Override
    protected void getTypeListForTypeListener(
            final MTDataEntrySubTypeListListener listener) {
        // Builds the meal type list for the alert dialog: meal types already
        // recorded on mDate are disabled, and the current value is pre-selected.
        final String mealTypeTitle = getTypeHint();
        final String currentTypeValue = getTypeValue();
        // This falls back to index 0 when the current type is null or not in the list.
        final int preSelectedIndex = getPreselectedIndex(currentTypeValue);

        final String[] mealTypes = MTMealUtil.getMealTypeInString();
        // The list is built inside the callback, so the listener gets it only after the meals
        // query answers.
        MTFoodDAO.getMeals(mDate, new MTFoodDAO.MTMealListener() {
            @Override
            public void onMealsResult(List<MTMealData> meals) {

                MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[mealTypes.length];

                if (meals != null) {
                    // Keep checking if there is already record for the same meal type
                    Set<String> alreadySelected = new HashSet<String>();
                    for (MTMealData meal : meals) {
                        // Snacks are never added to the set, so any number of snacks stay
                        // selectable, while each other meal type already logged that day is
                        // blocked.
                        if (meal.getMealType() != MTMealData.MealType.SNACK)
                            alreadySelected.add(meal.getMealType().getId());
                    }
                    for (int i=0; i<mealTypes.length; ++i) {

                        // For example, if breakfast is already recorded and a snack is being
                        // edited, breakfast is shown disabled. If the breakfast itself is being
                        // edited, its index equals preSelectedIndex and it stays selectable. A
                        // null type gives index 0, so the first type is always enabled.
                        if (alreadySelected.contains(mealTypes[i]) &&
                                i != preSelectedIndex) {
                            // the item should be displayed as disabled when this meal type
                            // is already selected, and selectable when it is the pre-selected
                            // index
                            items[i] = new MTAlertDialogListViewItem(mealTypes[i],
                                    Boolean.valueOf(false));
                        } else {
                            items[i] = new MTAlertDialogListViewItem(
                                    mealTypes[i], Boolean.valueOf(true));
                        }
                    }
                }
                else {
                    // Without meal data, every meal type is offered.
                    for (int i = 0; i < mealTypes.length; ++i) {
                        items[i] = new MTAlertDialogListViewItem(
                                mealTypes[i], Boolean.valueOf(true));
                    }
                }
                listener.onReceiveSubTypeList(mealTypeTitle, items,
                        preSelectedIndex);
            }
        });


    }

    @Override
    protected void getTypeListForSelectorTypeListener(
            MTDataEntrySelectorTypeListListener listener) {
        // pop up the easy carbs list with the corresponding alert dialog window
        final String mealTypeTitle = getSelectorHint();
        String currentTypeValue = null;
        // Only a saved estimate sets the current value; otherwise the first easy-carb entry is
        // preselected.
        if (savedData != null) {
            MTMealData.EstimateCarb carbType = ((MTMealData) savedData)
                    .getEstimateCarb();
            if (carbType != null)
                currentTypeValue = carbType.getName();
        }
        // The cast holds because getEasyCarbsName always builds an ArrayList.
        List<String> easyCarbs = (ArrayList<String>) ((ArrayList<String>) getEasyCarbsName()).clone();

        // Matching here ignores case, so a stored estimate name finds its list entry whatever its
        // capitalization.
        final int preSelectedIndex = getPreselectedSelectorIndex(
                currentTypeValue, easyCarbs);

        MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[easyCarbs
                .size()];
        for (int i = 0; i < easyCarbs.size(); ++i)
            items[i] = new MTAlertDialogListViewItem(easyCarbs.get(i),
                    Boolean.valueOf(true));

        listener.onReceiveSelectorTypeList(mealTypeTitle, items,
                preSelectedIndex);
    }

    /**
     * A new list is built on each call, so callers may change it without affecting
     * MTC.bloodSugar.EASY_CARBS.
     */
    public static List<String> getEasyCarbsName() {
        List<String> result = new ArrayList<String>();
        String[] easyCarbs = MTC.bloodSugar.EASY_CARBS;
        for (String carb : easyCarbs) {
            result.add(carb);
        }
        return result;
    }

    @Override
    public void populateData(MTHealthData data) {

        // when there is no data, the hint titles are made invisible.

        boolean isEasyCarb = true;
        if (data != null) {
            try {
                // The parsed meal becomes savedData, the object that later updates and deletes
                // work on. If parsing throws, savedData keeps its earlier value and no view is
                // changed.
                savedData = new MTMealData(data);

                // A stored estimate puts the view in easy-carb mode; otherwise the typed amount is
                // shown.
                isEasyCarb = ((MTMealData) savedData).getEstimateCarb() != null;

                if(isEasyCarb)
                {
                    // ui for the easy carbs
                    mTypeSelectorContainer.setVisibility(View.VISIBLE);
                    mReadingContainer.setVisibility(View.GONE);

                    MTMealData.EstimateCarb carbType = ((MTMealData) savedData).getEstimateCarb();
                    // The estimate's name is used as a field name to find its translation, and the
                    // first character is then capitalized.
                    mTypeSelectorLabel.setText(MTViewUtil.capFirstCharacter(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(carbType.getName()).getInternationalizedString()));
                    String type = ((MTMealData) savedData).getMealType().getId();
                    mTypeLabel.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(type).getInternationalizedString());
                    long time = savedData.getTimeOfDay();
                    mTimeLabel.setText(MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(time));
                    mSelectorHintTitle.setText(getSelectorHint());
                    mTypeHintTitle.setVisibility(View.VISIBLE);
                    mTimeHintTitle.setVisibility(View.VISIBLE);
                }
                else
                {
                    mTypeSelectorContainer.setVisibility(View.GONE);
                    mReadingContainer.setVisibility(View.VISIBLE);

                    float carbsValue = ((MTMealData) savedData).getCarbsAsFloat();
                    // Carbs that are not SS carbs get the food-carbs colour. Device data then
                    // turns all three views grey, and because that check runs second, grey wins
                    // when both apply.
                    if(!((MTMealData) savedData).isSSCarbs()){
                        mReading.setTextColor(mContext.getResources().getColor(R.color.color_for_food_carbs));
                        mReadingUnit.setTextColor(mContext.getResources().getColor(R.color.color_for_food_carbs));
                        mReadingUnitLineBreaker.setBackgroundColor(mContext.getResources().getColor(R.color.color_for_food_carbs));
                    }
                    if(savedData.isDeviceData()){
                        mReading.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
                        mReadingUnitLineBreaker.setBackgroundColor(MTValues.getColor(R.color.default_suggest_grey));
                        mReadingUnit.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
                    }
                    // Two decimals with a '.' mark in every locale, e.g. 12.5 becomes "12.50", so
                    // getReadingValue reads it back.
                    String carbsValueStr = MTViewUtil.getDecimalFormatter("0.00").format(carbsValue);
                    mReading.setText(carbsValueStr);
                    String type = ((MTMealData) savedData).getMealType().getId();
                    mTypeLabel.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(type).getInternationalizedString());
                    long time = savedData.getTimeOfDay();
                    mTimeLabel.setText(MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(time));
                    mTypeHintTitle.setVisibility(View.VISIBLE);
                    mTimeHintTitle.setVisibility(View.VISIBLE);

                }
            } catch (JSONException e) {
                MTDebug.notifyHandledException("CarbsView", e);
            }
        } else {
            // Only the hint titles change here; the containers and labels keep whatever they
            // showed before.
            mTypeHintTitle.setVisibility(View.INVISIBLE);
            mTimeHintTitle.setVisibility(View.INVISIBLE);
            mSelectorHintTitle.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Gives the position of value in the meal type list, or 0 when value is null or not found.
     * Matching is exact and case sensitive, unlike getPreselectedSelectorIndex.
     */
    private int getPreselectedIndex(String value) {

        if (value != null) {
            String[] mealTypes = MTMealUtil.getMealTypeInString();
            for (int i=0; i<mealTypes.length; ++i) {
               if (mealTypes[i].equals(value))
                   return i;
            }
        }
        return 0;
    }

    private int getPreselectedSelectorIndex(String value, List<String> allData) {
        if (value != null) {
            for (int i=0; i<allData.size(); ++i) {
                if (allData.get(i).equalsIgnoreCase(value))
                    return i;
            }
        }
        return 0;
    }

    @Override
    protected MTHealthData getNewHealthData() {
        // A fresh record for mDate under "Meal", the same id that getFieldId returns.
        return new MTMealData(mDate, "Meal");
    }

    @Override
    protected String getFieldId() {
        return "Meal";
    }

    @Override
    protected void deleteRecord() {
        // The carbs are always removed first. The whole record is deleted in the background and
        // dropped from savedData only when no food is left, so a meal that has foods survives
        // without its carbs.
        if(savedData!=null) {
            ((MTMealData)savedData).deleteSSCarbs();
            if( !((MTMealData)savedData).hasFood() ) {
                savedData.deleteInBackground();
                savedData = null;
            }
        }
    }

    @Override
    protected void updateCustomChangesValue() {
        // The reading is rounded to a whole number before it is stored, e.g. 12.5 becomes 13.0 and
        // 12.49 becomes 12.0.
        float readingValue = (float) Math.round(getReadingValue());
        String selectorType = getSelectorTypeValue();

        // Only one carb source is kept: setting one removes the other.
        if(selectorType.isEmpty()) {
            ((MTMealData)savedData).setOtherNutritionCarbs(readingValue);
            ((MTMealData)savedData).removeEstimateCarb();
        } else {
            ((MTMealData)savedData).setEstimateCarb(MTMealData.EstimateCarb.getEstimateCarb(selectorType.toLowerCase()));
            ((MTMealData)savedData).removeOtherNutritionCarbs();
        }

        // Meal time and type are written in both modes, after the carb fields.
        String type = getTypeValue();
        ((MTMealData)savedData).setMealTime(getUpdatedTimeValue());
        ((MTMealData)savedData).setMealType(MTMealData.MealType.getMealType(type));
    }

    @Override
    protected boolean needDelete() {
        // With an empty selector, the record is deleted only when the reading is 0. A selector
        // equal to the localized "None" string also deletes it, and any other estimate keeps it.
        // For example, "" with reading 0 gives true, "None" gives true, and a named estimate gives
        // false.
        boolean needsDelete = true;
        String selectorType = getSelectorTypeValue();
        if(selectorType.isEmpty()) {
            needsDelete = getReadingValue() == 0;
        } else if(!getSelectorTypeValue().isEmpty() && getSelectorTypeValue().equalsIgnoreCase(MTValues.getString(R.string.General_None))){
            needsDelete = true;
        } else {
            needsDelete = false;
        }

        return needsDelete;
    }

    @Override
    protected void resetDataAndFields() {
        // Clears the remembered values and the click listeners so the emptied row cannot open
        // pickers, hides the hints and blanks the labels before deleting.
        alreadyRecordValue = 0;
        alreadyRecordType = "";
        mTypeLabel.setOnClickListener(null);
        mTimeLabel.setOnClickListener(null);
        mTypeSelectorLabel.setOnClickListener(null);
        mTypeContainer.setOnClickListener(null);
        mTypeHintTitle.setVisibility(View.INVISIBLE);
        mTimeHintTitle.setVisibility(View.INVISIBLE);
        mSelectorHintTitle.setVisibility(View.INVISIBLE);
        mTypeLabel.setText(null);
        mTimeLabel.setText(null);
        // deleteRecord keeps the meal record when it still holds food, so this may remove only the
        // carbs.
        deleteRecord();
        // The change is reported only when a listener is set, always with the flag true.
        if(recordChangeListener!=null) recordChangeListener.onDataChanged(true);
    }

    @Override
    protected boolean needTypeAndReading() {
        return false;
    }

    @Override
    protected String getIdForViewUnit() {
        return "Carbs";
    }

    @Override
    public void saveData(Object changedValue) {
        // The analytics event follows the superclass save on every call, including the save made
        // on detach.
        super.saveData(changedValue);

        // google analytics for food carbs entered
        List<Object> eventData = new ArrayList();
        eventData.add(new GoogleAnalyticsEvent("CarbsEntered", "event", "viaDataEntry"));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_CARB_ENTER, eventData);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching saves whatever text the reading field shows, so leaving the screen keeps an
        // unsaved edit; this also sends the carbs-entered event.
        saveData(mReading.getText().toString());
    }

}
