/*
 * Lets the user enter a carbohydrate amount for a meal type and time on one day, and saves it as a
 * new meal entry or adds it to the day's existing entry of that type. onCreate finds the views,
 * reads the title and day from the intent extras (or from saved state when there are no extras),
 * and wires the click and text listeners. Each onResume reloads the day's meals in the background
 * into a map keyed by meal type name, and picks a suggested meal type the first time. The text
 * watcher keeps mCurrentCarbsValue in step with the input and shows or hides the details and Save
 * button. save() reads the map, the chosen type, the time and the value to decide between creating
 * and adding, then finishes the screen.
 */
package org.renbenex.sugarsense.activity.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.activity.FullScreenAdapter;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMealUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.util.SSSuggestedMealTypeHelper;

@Instrumented
public class SSNumericCarbsEntryActivity extends SSCarbEntryActivity {
    /**
     * Starts as breakfast, but the first refresh replaces it with the type suggested for the
     * current clock time.
     */
    private String mCurrentMealType = MTMealData.MealType.BREAKFAST.getName();
    /**
     * Value in standard carb units after conversion; 0 means the field is empty or could not be
     * parsed.
     */
    private float mCurrentCarbsValue = 0;
    /**
     * Set after the first refresh so that later refreshes keep the type the user picked.
     */
    private boolean mMealTypeSuggested;
    /**
     * Time stamped on the saved entry; onCreate replaces it with the current time of day on mDate
     * when mDate is set.
     */
    private Date mCarbsTime = new Date();
    private String mTitle;
    /**
     * Local midnight of the day being edited, taken from the bundle; it stays null only if neither
     * the extras nor the saved state were present.
     */
    private Date mDate;

    private View detailContainer;
    private EditText etData;
    private View valueContainer;
    private TextView tvUnits;
    private TextView tvSave;
    private TextView tvTime;
    private TextView tvType;
    private TextView changeSettingTv;

    private LinearLayout mCarbSumContainer;
    private TextView mCarbSumDetail;

    /**
     * Rebuilt on each refresh from the day's meals; holds one meal per type name, and for snacks
     * only the latest one.
     */
    private Map<String, MTMealData> mCarbsDataMapping = new HashMap<String, MTMealData>();

    /**
     * Builds a new meal titled "Meal" with the given type, then reuses updateCarbEntry so the
     * value, times and background save follow the same path as an edit.
     */
    private static void createCarbEntry(float carbValue, Date date, String mealType) {
        // create a new meal.

        MTMealData currentCarbData = new MTMealData(date, "Meal");
        currentCarbData.setMealType(MTMealData.MealType.getMealType(mealType));
        updateCarbEntry(currentCarbData, carbValue, date);
    }

    /**
     * Adds to the stored carbs rather than replacing them: an existing 30 plus 20 added gives 50.
     * It also drops any estimated carb, moves both the date-time and the meal time to date, and
     * returns before the background save completes.
     */
    private static void updateCarbEntry(MTMealData existingData, float addedCarbsValue, Date date) {
        float value = existingData.getCarbsAsFloat();
        existingData.setOtherNutritionCarbs(value + addedCarbsValue);
        existingData.removeEstimateCarb();
        existingData.setDateTime(date);
        existingData.setMealTime(date.getTime());
        existingData.saveInBackground();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_carbs_entry);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Views must be found before initSaveBtn and initInteractions attach listeners to them.
        initVariables();

        // Intent extras take precedence; saved state is read only when the intent carried none.
        if (extras != null) {
            readBundledData(extras);
        } else if (savedInstanceState != null) {
            readBundledData(savedInstanceState);
        }
        if (mDate != null) {
            // Places the current time of day on the selected day, so editing an earlier day at
            // 14:05 starts at 14:05 on that day.
            mCarbsTime = MTDateUtil.getDateFromTimeofDay(MTDateUtil.getTimeOfDay(), mDate).getTime();
        }

        setTitle(mTitle);

        initSaveBtn();

        FullScreenAdapter.assistActivity(this);

        initInteractions();
    }

    private void initVariables() {
        detailContainer = findViewById(R.id.detail_container);
        valueContainer = findViewById(R.id.ll_data);
        etData = (EditText) findViewById(R.id.tv_value);
        etData.requestFocus();
        tvUnits = (TextView) findViewById(R.id.tv_units);
        tvTime = (TextView) findViewById(R.id.tv_meal_time);
        tvType = (TextView) findViewById(R.id.tv_carbs_type);
        changeSettingTv = (TextView) findViewById(R.id.change_setting_tv);
        mCarbSumContainer = (LinearLayout) findViewById(R.id.carbs_sum_container);
        mCarbSumDetail = (TextView) findViewById(R.id.carbs_sum_detail);
    }

    private void initSaveBtn() {
        tvSave = getDecoratedTextView(SSNumericCarbsEntryActivity.this);
        tvSave.setText(MTValues.getString(R.string.General_Save));
        // Kept hidden until the field holds a parsable number; showContent reveals it.
        tvSave.setVisibility(View.INVISIBLE);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before saving so that a second tap cannot create a duplicate entry;
                // save() finishes the activity, so the button is not re-enabled.
                tvSave.setEnabled(false);
                tvSave.setClickable(false);
                save();
            }
        });

        addActionItem(tvSave);
    }

    private void initInteractions() {
        initContainerClick();
        initTextEntry();
        initTimeClick();
        initTypeClick();
        initChangeSettingClick();
    }

    private void initContainerClick() {
        valueContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etData.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping anywhere on the value row focuses the field and forces the soft keyboard
                // open.
                imm.showSoftInput(etData, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    private void initTextEntry() {
        etData.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() != null
                        && s.toString().trim().length() >= 1) {
                    try {
                        // Shown before parsing; input such as "." throws, and the catch hides the
                        // content again and resets the value to 0.
                        showContent();
                        Float carbInput = Float.valueOf(s.toString());
                        carbInput = MTViewUtil.convertValueToStandard(carbInput, "Carbs");
                        mCurrentCarbsValue = carbInput;

                        List<Object> eventData = new ArrayList<Object>();
                        eventData.add(new GoogleAnalyticsEvent("ui_action", "AddCarbNoteField"));
                        MTInternalEventManager
                                .getInstance().sendInternalEvent(
                                        MTInternalEventManager.EVENT_NAME.GA_NUM_CARB_ENTER_NOTE_EVENT,
                                        eventData);
                        // Recomputed on every valid keystroke so the running total follows the
                        // typed value.
                        displayCarbsSum();
                    } catch (NumberFormatException e) {
                        mCurrentCarbsValue = 0;
                        hideContent();
                    }

                } else {
                    mCurrentCarbsValue = 0;
                    hideContent();
                }
            }
        });
    }

    private void initTimeClick() {
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTViewUtil.showTimePicker(SSNumericCarbsEntryActivity.this, mCarbsTime, new MTViewUtil.MTDataEntryTimePickerChangeListener() {
                    @Override
                    public void onTimeChanged(long settingTime) {
                        // Only the time of day changes; the date part of the current mCarbsTime is
                        // kept.
                        Calendar cal = MTDateUtil.getDateFromTimeofDay(settingTime, mCarbsTime);
                        mCarbsTime = cal.getTime();
                        updateUI();
                    }
                });

            }
        });
    }

    private void initTypeClick() {
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] allMealType = MTMealUtil.getMealTypeInString();
                // The dialog opens with the current type already selected.
                final int preSelectedIndex = MTViewUtil.getPreselectedIndex(mCurrentMealType, allMealType);
                MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[allMealType.length];
                for (int i = 0; i < allMealType.length; i++) {
                    String mealType = allMealType[i];
                    items[i] = new MTAlertDialogListViewItem(mealType, true);
                }
                AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(
                        SSNumericCarbsEntryActivity.this, MTValues.getString(R.string.Calendar_Meal_Type),
                        items, preSelectedIndex,
                        new MTViewUtil.MTSingleSelectAlertDialogListener() {

                            @Override
                            public void onItemSelected(int position, MTInternationalizedString internationalizedChanges) {
                                mCurrentMealType = allMealType[position];
                                MTMealData mMealData = mCarbsDataMapping.get(mCurrentMealType);
                                if (mMealData != null) {
                                    // Choosing a type that already has an entry for the day resets
                                    // the time to the current time on the selected day.
                                    mCarbsTime = MTDateUtil.getDateFromTimeofDay(MTDateUtil.getTimeOfDay(), mDate).getTime();
                                }
                                // The true argument also redraws the sum line for the newly chosen
                                // type.
                                updateUI(true);

                            }
                        });
                dialog.show();
            }
        });
    }

    private void initChangeSettingClick() {
        changeSettingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSNavigation.openCarbGoalSetup(SSNumericCarbsEntryActivity.this);
            }
        });
    }

    private void readBundledData(Bundle bundle) {
        if (bundle != null) {
            mTitle = bundle.getString("title");
            long timeInMillis = bundle.getLong("date");
            // A missing date extra reads as 0, so the screen falls back to today's local midnight.
            if (timeInMillis > 0) {
                mDate = MTDateUtil.getLocalMidnight(timeInMillis).getTime();
            } else {
                mDate = MTDateUtil.getTodayMidnightInLocal().getTime();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the carb goal setup screen, so the map
        // reflects changes made elsewhere.
        refreshData();
    }

    private void showContent() {
        // animate slide in.
        if (detailContainer.getVisibility() != View.VISIBLE) {
            MTViewUtil.slideInView(detailContainer);
        }

        if (tvSave.getVisibility() != View.VISIBLE) {
            tvSave.setVisibility(View.VISIBLE);
        }
    }

    private void hideContent() {
        if (tvSave.getVisibility() == View.VISIBLE) {
            tvSave.setVisibility(View.INVISIBLE);
        }

        if (detailContainer.getVisibility() == View.VISIBLE) {
            MTViewUtil.disappearView(detailContainer);
        }
    }

    private void save() {
        // The dialog is hidden again right after the save calls, because the saves run in the
        // background and are not awaited.
        showLoadingDialog();
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent("CarbsEntered", "event", "viaPrimaryScreen"));
        MTInternalEventManager
                .getInstance().sendInternalEvent(
                        MTInternalEventManager.EVENT_NAME.GA_NUM_CARB_SAVE, eventData);

        // With no entry for the type, a new one is created only for a non-zero value. A snack
        // always gets a new entry, because the map keeps only one snack. Any other type has the
        // value added to its existing entry.
        MTMealData currentCarbData = mCarbsDataMapping.get(mCurrentMealType);
        if (currentCarbData == null) {
            if (mCurrentCarbsValue != 0) {
                createCarbEntry(mCurrentCarbsValue, mCarbsTime, mCurrentMealType);
            }

        } else if (currentCarbData.getMealType() == MTMealData.MealType.SNACK) {
            createCarbEntry(mCurrentCarbsValue, mCarbsTime, mCurrentMealType);
        } else if (currentCarbData != null) {
            updateCarbEntry(currentCarbData, mCurrentCarbsValue, mCarbsTime);
        }

        hideLoadingDialog();
        enableReminder();
        hideKeyboard();
        finishWithSuccessResult();
    }

    private void refreshData() {
        new MHAsyncTask<List<MTMealData>>() {

            @Override
            public List<MTMealData> doInBackground() {
                // The query runs in doInBackground, and the map is rebuilt in onPostExecute so
                // that the UI reads it from the callback.
                return MTFoodDAO.queryAllMeals(mDate);
            }

            @Override
            public void onPostExecute(final List<MTMealData> meals) {
                // Cleared first so that meals removed since the last refresh do not linger.
                mCarbsDataMapping.clear();
                for (MTMealData meal : meals) {
                    // Because there can be many snacks in the same day, we
                    // only keep the snack with highest time of day to avoid
                    // overwriting with other snacks
                    if (meal.getMealType().equals(MTMealData.MealType.SNACK)) {
                        // For example, with snacks at 10:00 and 15:00 in either order, the 15:00
                        // snack is kept. With equal times, the later one in the list wins, because
                        // the check uses a strict greater-than.
                        MTMealData existing_snack = mCarbsDataMapping.get(MTMealData.MealType.SNACK.getName());
                        if (existing_snack != null
                                && existing_snack.getTimeOfDay() > meal.getTimeOfDay()) {
                            continue;
                        }
                    }
                    mCarbsDataMapping.put(meal.getMealType().getName(), meal);

                }
                // The meal type suggested for the current clock time is set on the first refresh
                // only, so a type picked before a resume stays.
                if (!mMealTypeSuggested) {
                    // Based on the current clock time, not on mCarbsTime.
                    mCurrentMealType = SSSuggestedMealTypeHelper.getMealType(new Date().getTime());
                    mMealTypeSuggested = true;
                }
                updateUI();
            }

        }.execute();
    }

    private void updateUI(boolean displayCarbsSum) {
        MTViewUtil.MTValueUnitView mValueUnitView = MTViewUtil.getViewForValue(mCurrentCarbsValue,
                "Carbs");

        updateTextUI(mValueUnitView, displayCarbsSum);

        updateUnitsUI(mValueUnitView);
        updateTimeUI();
        updateTypeUI();

    }

    private void updateUI() { updateUI(false); }

    private void updateTextUI(MTViewUtil.MTValueUnitView valueUnitView, boolean displayCarbsSum) {
        String valueStr = valueUnitView.mValue;
        int length = valueStr.length();

        // Only update UI if value is larger than 0.
        if (valueUnitView.mValueInUnits > 0) {
            etData.setText(valueStr);
            etData.setSelection(length, length);
        } else {
            etData.setSelection(etData.length());
        }

        if (displayCarbsSum) {
            displayCarbsSum();
        }
    }

    private void displayCarbsSum() {
        MTViewUtil.MTValueUnitView mValueUnitView = MTViewUtil.getViewForValue(mCurrentCarbsValue,
                "Carbs");
        MTMealData currentCarbData = mCarbsDataMapping.get(mCurrentMealType);

        // The sum is shown only for a non-snack type whose existing entry has carbs, because only
        // those types are added to on save; snacks get separate entries.
        if (currentCarbData != null
                && currentCarbData.getMealType() != MTMealData.MealType.SNACK
                && currentCarbData.getCarbsAsFloat() != 0) {
            mCarbSumContainer.setVisibility(TextView.VISIBLE);
            // The old value is cut to an int, so 40.7 stored plus 25 typed gives a line of the
            // form "Lunch Total: 40<unit> + 25<unit> = 65 <unit>".
            int newValue = Integer.parseInt(mValueUnitView.mValue);
            int oldValue = (int)currentCarbData.getCarbsAsFloat();
            int totalValue = newValue + oldValue;

            String titleAndEquation = mCurrentMealType + " Total: " + oldValue + mValueUnitView.mUnit
                    + " + " + newValue + mValueUnitView.mUnit + " = ";
            String totalValueStr = Integer.toString(totalValue) + " " + mValueUnitView.mUnit;

            SpannableStringBuilder sb = new SpannableStringBuilder(titleAndEquation + totalValueStr);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            // Only the total at the end of the line is bold.
            sb.setSpan(styleSpan, titleAndEquation.length(),
                    titleAndEquation.length() + totalValueStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mCarbSumDetail.setText(sb);
        } else {
            mCarbSumContainer.setVisibility(TextView.GONE);
        }
    }

    private void updateUnitsUI(MTViewUtil.MTValueUnitView valueUnitView) {
        tvUnits.setText(R.string.General_grams);
        updateUnitsColorUI();
    }

    private void updateUnitsColorUI() {
        MTMealData mMealData = mCarbsDataMapping.get(mCurrentMealType);
        // Recolours the value and units when a value is entered and the type's existing meal is
        // not marked isSSCarbs.
        if (mCurrentCarbsValue != 0 && mMealData != null && !mMealData.isSSCarbs()) {
            etData.setTextColor(getResources().getColor(R.color.color_for_food_carbs));
            tvUnits.setTextColor(getResources().getColor(R.color.color_for_food_carbs));
        }
    }

    private void updateTimeUI() {
        String timeStr = MTDateUtil.convertDateToHourAndMinuteString(mCarbsTime);
        tvTime.setText(timeStr);
    }

    private void updateTypeUI() {
        // The meal type name is used as the field name to look up the localized label.
        String internationalizedString = MTDataDefInternationalizationManager.getInstance()
                .getInternationalizedStringForFieldName(mCurrentMealType).getInternationalizedString();
        tvType.setText(internationalizedString);
    }
}
