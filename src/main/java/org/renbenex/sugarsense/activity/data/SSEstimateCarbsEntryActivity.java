/*
 * Records a rough carb estimate (a low, medium or high plate) for one meal on one day, along with
 * its meal type, time and an optional note. onCreate reads the title and day, binds the views and
 * wires their listeners. Each onResume reloads that day's meals into mCarbsDataMapping, keyed by
 * meal type name, and loads the day's note record. A plate tap sets mCurrentCarbsValue and reveals
 * the details and the save button. Saving either creates a new meal entry or updates the stored
 * one for the chosen type, appends any note, and finishes. updateUI redraws the time, type, plate
 * and save label from these shared fields.
 */
package org.renbenex.sugarsense.activity.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.dataentry.model.MTMealData.EstimateCarb;
import org.renbenex.medtracker.dataentry.model.MTMealData.MealType;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMealUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.util.SSSuggestedMealTypeHelper;

@Instrumented
public class SSEstimateCarbsEntryActivity extends SSCarbEntryActivity {

	/**
	 * Starting meal type only; the first refreshData replaces it with a suggested type.
	 */
	private String mCurrentMealType = MealType.BREAKFAST.getName();
	/**
	 * Instant the entry is saved at. onCreate moves it onto mDate at the current time of day, and
	 * the time picker and type dialog change it afterwards.
	 */
	private Date mCarbsTime = new Date();
	/**
	 * Name of the chosen EstimateCarb. It stays null until a plate is highlighted, and choosing a
	 * type whose stored entry is a snack sets it back to null.
	 */
	private String mCurrentCarbsValue;
	private String mNotes;
	/**
	 * The day's note record from DBQuery. When it is present, save appends to its value instead of
	 * creating another record.
	 */
	private MTHealthData mNoteData;

	private TextView tvSave;
	private View typeContainer;
	private TextView tvType;
	private View timeContainer;
	private TextView tvTime;
	private View detailContainer;
	private MTSVGImageView arrowUp;
	private MTSVGImageView arrowDown;
	private View arrowContainer;
	private View exampleContainer;
	private EditText etNotes;
	private View noteContainer;

	private View lowPlate;
	private ImageView lowBtn;
	private TextView lowTv;
	private ImageView lowSelectBtn;
	private TextView lowSelectTv;
	private View mediumPlate;
	private ImageView mediumBtn;
	private TextView mediumTv;
	private ImageView mediumSelectBtn;
	private TextView mediumSelectTv;
	private View highPlate;
	private ImageView highBtn;
	private TextView highTv;
	private ImageView highSelectBtn;
	private TextView highSelectTv;
	/**
	 * Preference key read with a default of true, so the switch view shows on the very first
	 * opening.
	 */
	private String FIRST_LAUNCH = "first_launch";
	private View parentView;
	private View firstTimeSwitch;
	private View learnMore;

	// ======================================================================
	// Private variables
	// ======================================================================

	private String mTitle;
	private Date mDate; // represents date range to show (midnight - midnight)

	/**
	 * Holds at most one meal per meal type name for mDate; for snacks only the one latest in the
	 * day is kept. It is cleared and rebuilt on every refresh, and save and the UI use it to
	 * choose between add and update.
	 */
	private Map<String, MTMealData> mCarbsDataMapping = new HashMap<String, MTMealData>();
	/**
	 * Makes the meal type suggestion happen only on the first load, so later resumes keep the
	 * user's chosen type.
	 */
	private boolean mMealTypeSuggested;

	/**
	 * Builds a new record named "Meal" with the given type, then hands it to updateCarbEntry,
	 * which fills in the estimate and time and saves it.
	 */
	private static void createCarbEntry(String carbValue, Date date, String mealType) {
		final MTMealData currentCarbData = new MTMealData(date, "Meal");
		currentCarbData.setMealType(MealType.getMealType(mealType));
		updateCarbEntry(currentCarbData, carbValue, date);
	}

	/**
	 * Shared by create and update. It calls removeOtherNutritionCarbs before storing the estimate,
	 * and sets both the date-time and the meal time to the same instant. saveInBackground means
	 * the caller does not wait for the write.
	 */
	private static void updateCarbEntry(final MTMealData existingData, String changedCarbsValue, Date date) {
		existingData.removeOtherNutritionCarbs();
		existingData.setEstimateCarb(EstimateCarb.getEstimateCarb(changedCarbsValue));
		existingData.setDateTime(date);
		existingData.setMealTime(date.getTime());
		existingData.saveInBackground();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estimate_carbs_entry);
		Intent intent = getIntent();
		Bundle bundledData = intent.getExtras();
		// Intent extras take precedence, and the saved state is only read when the intent carries
		// no extras. If neither exists, mDate stays null and mCarbsTime keeps the current instant.
		if (bundledData != null) {
			readBundledData(bundledData);
		} else if (savedInstanceState != null) {
			readBundledData(savedInstanceState);
		}
		// Keeps the current clock time but puts it on the chosen day. For example, opening at
		// 14:30 for an earlier day gives 14:30 on that day.
		if (mDate != null) {
			mCarbsTime = MTDateUtil.getDateFromTimeofDay(MTDateUtil.getTimeOfDay(), mDate).getTime();
		}
		// Views must be bound before the listeners are attached. initSaveBtn must run before
		// onResume, because refreshData's callbacks reach updateSave, which uses tvSave.
		initVariables();
		initInteraction();
		setTitle(mTitle);
		initSaveBtn();
		FullScreenAdapter.assistActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so the map and the note reflect whatever is stored now.
		refreshData();
	}

	/**
	 * The slide animation plays only when the details are not yet visible, so repeated plate taps
	 * do not replay it. The save button stays hidden until this first runs.
	 */
	private void showContent() {
		if (detailContainer.getVisibility() != View.VISIBLE) {
			MTViewUtil.slideInView(detailContainer);
		}
		if (tvSave.getVisibility() != View.VISIBLE) {
			tvSave.setVisibility(View.VISIBLE);
		}
	}

	// ======================================================================
	// Private methods
	// ======================================================================

	private void initVariables() {
		parentView = findViewById(R.id.ll_bg);
		exampleContainer = findViewById(R.id.example_container);
		arrowDown = (MTSVGImageView) findViewById(R.id.arrow_down_icn);
		arrowUp = (MTSVGImageView) findViewById(R.id.arrow_up_icn);
		arrowContainer = findViewById(R.id.arrow_container);
		detailContainer = findViewById(R.id.detail_container);
		tvTime = (TextView) findViewById(R.id.estimate_carb_time);
		timeContainer = findViewById(R.id.estimate_carb_time_container);
		tvType = (TextView) findViewById(R.id.estimate_carb_type);
		typeContainer = findViewById(R.id.estimate_carb_type_container);
		etNotes = (EditText) findViewById(R.id.estimate_carb_note_et);
		noteContainer = findViewById(R.id.estimate_carb_note_container);

		lowPlate = findViewById(R.id.low_plate);
		lowBtn = (ImageView) findViewById(R.id.low_btn);
		lowTv = (TextView) findViewById(R.id.low_tv);
		lowSelectBtn = (ImageView) findViewById(R.id.low_btn_selected);
		lowSelectTv = (TextView) findViewById(R.id.low_selected_tv);
		mediumPlate = findViewById(R.id.medium_plate);
		mediumBtn = (ImageView) findViewById(R.id.medium_btn);
		mediumTv = (TextView) findViewById(R.id.medium_tv);
		mediumSelectBtn = (ImageView) findViewById(R.id.medium_btn_selected);
		mediumSelectTv = (TextView) findViewById(R.id.medium_selected_tv);
		highPlate = findViewById(R.id.high_plate);
		highBtn = (ImageView) findViewById(R.id.high_btn);
		highTv = (TextView) findViewById(R.id.high_tv);
		highSelectBtn = (ImageView) findViewById(R.id.high_btn_selected);
		highSelectTv = (TextView) findViewById(R.id.high_selected_tv);
		firstTimeSwitch = findViewById(R.id.switch_for_first_time);
		learnMore = findViewById(R.id.learn_more_container);
		// The flag is cleared right after it is read as true, so the switch shows once and every
		// later opening shows learn-more instead.
		if (MTPreferenceUtil.getBooleanForKey(FIRST_LAUNCH, true)) {
			// first display firsttimeSwitch
			firstTimeSwitch.setVisibility(View.VISIBLE);
			learnMore.setVisibility(View.GONE);
			MTPreferenceUtil.setBooleanForKey(false, FIRST_LAUNCH);
		} else {
			firstTimeSwitch.setVisibility(View.GONE);
			learnMore.setVisibility(View.VISIBLE);
		}

	}

	private void initInteraction() {
		initArrowInteraction();
		initPlateInteraction();
		initTimeClick();
		initTypeClick();
		initFirstTimeSwitch();
		initLearnMore();
		initNotesInteraction();
	}

	private void initArrowInteraction() {
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the examples panel and swaps the arrows. The analytics event is sent
				// only when the panel opens.
				if (exampleContainer.getVisibility() == View.VISIBLE) {
					arrowDown.setVisibility(View.VISIBLE);
					arrowUp.setVisibility(View.INVISIBLE);
					exampleContainer.setVisibility(View.GONE);
				} else {
					arrowDown.setVisibility(View.INVISIBLE);
					arrowUp.setVisibility(View.VISIBLE);
					exampleContainer.setVisibility(View.VISIBLE);

					List<Object> eventData = new ArrayList<Object>();
					eventData.add(new GoogleAnalyticsEvent("Meal_Examples"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_CARB_ENTER_MEAL_EXAMPLES, eventData);
				}
			}
		};
		arrowContainer.setOnClickListener(clickListener);
	}

	/**
	 * Each plate passes its own selected image, which highlightPlate uses to tell the three plates
	 * apart.
	 */
	private void initPlateInteraction() {
		lowPlate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				highlightPlate(lowSelectBtn);
			}
		});
		mediumPlate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				highlightPlate(mediumSelectBtn);
			}
		});
		highPlate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				highlightPlate(highSelectBtn);
			}
		});
	}

	private void initTimeClick() {
		timeContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MTViewUtil.showTimePicker(SSEstimateCarbsEntryActivity.this, mCarbsTime, new MTViewUtil.MTDataEntryTimePickerChangeListener() {
					@Override
					public void onTimeChanged(long settingTime) {
						// The picker supplies only a time of day, which is combined with
						// mCarbsTime's current day so the date never changes.
						final Calendar cal = MTDateUtil.getDateFromTimeofDay(settingTime, mCarbsTime);
						mCarbsTime = cal.getTime();
						updateUI();
					}
				});
			}
		});
	}

	private void initTypeClick() {
		typeContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The preselected index matches the current type, so the dialog opens with it
				// checked.
				String[] allMealType = MTMealUtil.getMealTypeInString();
				int preSelectedIndex = MTViewUtil.getPreselectedIndex(mCurrentMealType, allMealType);

				MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[allMealType.length];
				for (int i = 0; i < allMealType.length; ++i) {
					String mealType = allMealType[i];
					items[i] = new MTAlertDialogListViewItem(mealType, true);
				}
				AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(SSEstimateCarbsEntryActivity.this,
						MTValues.getString(R.string.Calendar_Meal_Type), items, preSelectedIndex, new MTViewUtil.MTSingleSelectAlertDialogListener() {
							@Override
							public void onItemSelected(int position, MTInternationalizedString internationalizedChanges) {
								// Keeps the base, untranslated string, because mCarbsDataMapping
								// keys and updateTypeUI's lookup both use base names.
								String changes = internationalizedChanges.getBaseString();
								mCurrentMealType = changes;
								MTMealData mMealData = mCarbsDataMapping.get(changes);
								// When the type has no stored entry, the time and carb choice are
								// left as they were.
								if (mMealData != null) {
									// Snacks are saved as new entries rather than edits, so the
									// carb choice is cleared and the time reset to now on the
									// shown day. Other types take the time of the stored entry
									// they will update.
									if (mMealData.getMealType() == MealType.SNACK) {
										mCurrentCarbsValue = null;
										mCarbsTime = MTDateUtil.getDateFromTimeofDay(MTDateUtil.getTimeOfDay(), mDate).getTime();
									} else {
										mCarbsTime = mMealData.getDateTime();
									}
								}
								// If the new type has a stored estimate, updatePlateUI highlights
								// that plate. Otherwise the previous highlight and the value in
								// mCurrentCarbsValue stay.
								updateUI();
							}
						});
				dialog.show();
			}
		});
	}

	private void initNotesInteraction() {
		etNotes.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// mNotes follows every change, so clearing the field clears it for save().
				if (s.toString() != null) {
					try {
						mNotes = s.toString();
					} catch (NumberFormatException nfe) {
					}
				}
			}
		});
		noteContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focuses the field and then forces the keyboard open, so a tap anywhere in the
				// container starts typing.
				etNotes.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etNotes, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	private void initFirstTimeSwitch() {
		firstTimeSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the other carb screen and hides this layout without finishing this
				// activity.
				SSNavigation.openCarbTacking(SSEstimateCarbsEntryActivity.this);
				parentView.setVisibility(View.GONE);
				List<Object> eventData = new ArrayList<Object>();
				eventData.add(new GoogleAnalyticsEvent("Switch_Carb_Entry"));
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_CARB_ENTER_FIRST_TIME_SWITCH, eventData);
			}
		});
	}

	private void initLearnMore() {
		learnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SSNavigation.openCarbEdu(SSEstimateCarbsEntryActivity.this);
				List<Object> eventData = new ArrayList<Object>();
				eventData.add(new GoogleAnalyticsEvent("Plate_Method_Learn_More"));
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_CARB_ENTER_PLATE_LEARN_MORE, eventData);
			}
		});
	}

	/**
	 * Leaves exactly one plate showing its selected image and label, while the other two show
	 * their plain label. Any view that is neither the high nor the medium button is treated as
	 * low. It also sets mCurrentCarbsValue to the matching EstimateCarb name and reveals the
	 * content.
	 */
	private void highlightPlate(ImageView imageView) {
		if (imageView == highSelectBtn) {
			highSelectBtn.setVisibility(View.VISIBLE);
			highSelectTv.setVisibility(View.VISIBLE);
			highTv.setVisibility(View.INVISIBLE);
			mediumSelectBtn.setVisibility(View.INVISIBLE);
			mediumSelectTv.setVisibility(View.INVISIBLE);
			mediumTv.setVisibility(View.VISIBLE);
			lowSelectBtn.setVisibility(View.INVISIBLE);
			lowSelectTv.setVisibility(View.INVISIBLE);
			lowTv.setVisibility(View.VISIBLE);
			mCurrentCarbsValue = EstimateCarb.HIGH.getName();
		} else if (imageView == mediumSelectBtn) {
			highSelectBtn.setVisibility(View.INVISIBLE);
			highSelectTv.setVisibility(View.INVISIBLE);
			highTv.setVisibility(View.VISIBLE);
			mediumSelectBtn.setVisibility(View.VISIBLE);
			mediumSelectTv.setVisibility(View.VISIBLE);
			mediumTv.setVisibility(View.INVISIBLE);
			lowSelectBtn.setVisibility(View.INVISIBLE);
			lowSelectTv.setVisibility(View.INVISIBLE);
			lowTv.setVisibility(View.VISIBLE);
			mCurrentCarbsValue = EstimateCarb.MEDIUM.getName();
		} else {
			highSelectBtn.setVisibility(View.INVISIBLE);
			highSelectTv.setVisibility(View.INVISIBLE);
			highTv.setVisibility(View.VISIBLE);
			mediumSelectBtn.setVisibility(View.INVISIBLE);
			mediumSelectTv.setVisibility(View.INVISIBLE);
			mediumTv.setVisibility(View.VISIBLE);
			lowSelectBtn.setVisibility(View.VISIBLE);
			lowSelectTv.setVisibility(View.VISIBLE);
			lowTv.setVisibility(View.INVISIBLE);
			mCurrentCarbsValue = EstimateCarb.LOW.getName();
		}
		showContent();
	}

	private void hidePlate() {
		highSelectBtn.setVisibility(View.INVISIBLE);
		highSelectTv.setVisibility(View.INVISIBLE);
		mediumSelectBtn.setVisibility(View.INVISIBLE);
		mediumSelectTv.setVisibility(View.INVISIBLE);
		lowSelectBtn.setVisibility(View.INVISIBLE);
		lowSelectTv.setVisibility(View.INVISIBLE);
		highTv.setVisibility(View.VISIBLE);
		mediumTv.setVisibility(View.VISIBLE);
		lowTv.setVisibility(View.VISIBLE);
	}

	/**
	 * A missing or non-positive "date" falls back to today's local midnight. Otherwise the day is
	 * reduced to its local midnight, so a value at 15:00 becomes 00:00 of that day.
	 */
	private void readBundledData(Bundle bundledData) {
		if (bundledData != null) {
			mTitle = bundledData.getString("title");
			long timeInMillis = bundledData.getLong("date");
			if (timeInMillis > 0) {
				mDate = MTDateUtil.getLocalMidnight(timeInMillis).getTime();
			} else {
				mDate = MTDateUtil.getTodayMidnightInLocal().getTime();
			}
		}
	}

	/**
	 * The button starts invisible until a plate is picked. Clicking disables it to block a double
	 * save, and only the snack check in save turns it back on.
	 */
	private void initSaveBtn() {
		tvSave = getDecoratedTextView(this);
		tvSave.setText(MTValues.getString(R.string.General_Add));
		tvSave.setVisibility(View.INVISIBLE);
		tvSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvSave.setEnabled(false);
				tvSave.setClickable(false);
				save();
			}
		});
		addActionItem(tvSave);
	}

	private void save() {
		showLoadingDialog();
		final List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent("CarbsEntered", "event", "viaPrimaryScreen"));
		// Blank notes are skipped. A first note creates a record, and a later one is appended
		// after a newline as "<time>: text", so one record holds all of the day's notes.
		if (mNotes != null && mNotes.trim().length() > 0) {
			if (mNoteData == null) {
				mNoteData = new MTHealthData(mCarbsTime, "Note", MTDateUtil.getNoteFormatedTime(mCarbsTime) + ": " + mNotes);
			} else {
				String value = mNoteData.getValueAsStringValue();
				value += "\n";
				value += MTDateUtil.getNoteFormatedTime(mCarbsTime) + ": " + mNotes;
				mNoteData.setValue(value);
			}
			mNoteData.saveInBackground();
			eventData.add(new GoogleAnalyticsEvent("NotesEntered", "BG", "true"));
		}
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_CARB_ENTER_SAVE, eventData);
		// There are three cases. With no stored entry for the type, a new entry is created. With a
		// stored snack, another snack is added, but only once a plate is chosen. Any other stored
		// type is updated in place. For example, a stored lunch is overwritten, while a second
		// snack is added alongside the first.
		MTMealData currentCarbData = mCarbsDataMapping.get(mCurrentMealType);
		if (currentCarbData == null) {
			createCarbEntry(mCurrentCarbsValue, mCarbsTime, mCurrentMealType);
		} else if (currentCarbData.getMealType() == MealType.SNACK) {
			// This is null when the user switched to snack (which clears the choice) and picked no
			// plate since.
			if (mCurrentCarbsValue == null) {
				Toast.makeText(this, "Please select estimate carb amount!", Toast.LENGTH_SHORT).show();
				hideLoadingDialog();
				tvSave.setEnabled(true);
				tvSave.setClickable(true);
				return;
			}
			createCarbEntry(mCurrentCarbsValue, mCarbsTime, mCurrentMealType);
		} else if (currentCarbData != null) {
			updateCarbEntry(currentCarbData, mCurrentCarbsValue, mCarbsTime);
		}
		// Writes run in the background, so the activity finishes without waiting for them.
		hideLoadingDialog();
		enableReminder();
		hideKeyboard();
		finishWithSuccessResult();
	}

	private void refreshData() {
		//show carb entry data
		new MHAsyncTask<List<MTMealData>>() {
			@Override
			public List<MTMealData> doInBackground() {
				return MTFoodDAO.queryAllMeals(mDate);
			}
			@Override
			public void onPostExecute(List<MTMealData> meals) {
				mCarbsDataMapping.clear();
				for (MTMealData meal : meals) {
					// Keeps the latest snack of the day: a snack is skipped if the kept one has a
					// later time of day. For example, with snacks at 10:00 and 15:00, the 15:00
					// one is kept in either order.
					if (meal.getMealType().equals(MealType.SNACK)) {
						MTMealData existing_snack = mCarbsDataMapping.get(MealType.SNACK.getName());
						if (existing_snack != null && existing_snack.getTimeOfDay() > meal.getTimeOfDay()) {
							continue;
						}
					}
					mCarbsDataMapping.put(meal.getMealType().getName(), meal);
				}
				//SuggestMeal after ALL meal data loaded
				if (!mMealTypeSuggested) {
					mCurrentMealType = SSSuggestedMealTypeHelper.getMealType(new Date().getTime());
					mMealTypeSuggested = true;
				}
				updateUI();
			}
		}.execute();

		//Load Save Note information
		DBQuery.query("Note", mDate, new DBQuery.DBHealthDataListener() {
			@Override
			public void onHealthData(MTHealthData noteData) {
				mNoteData = noteData;
				updateUI();
				hideLoadingDialog();
			}
		});
	}

	/**
	 * Time, type, plate, then save label, all drawn from the shared fields, so any change to them
	 * should be followed by this call.
	 */
	private void updateUI() {
		updateTimeUI();
		updateTypeUI();
		updatePlateUI();
		updateSave();
	}

	private void updateTimeUI() {
		String timeStr = MTDateUtil.convertDateToHourAndMinuteString(mCarbsTime);
		tvTime.setText(timeStr);
	}

	private void updateTypeUI() {
		tvType.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(mCurrentMealType).getInternationalizedString());
	}

	/**
	 * Only acts when the current type has a stored estimate. Any value other than LOW or HIGH
	 * shows as medium. Highlighting also copies that estimate into mCurrentCarbsValue and reveals
	 * the content.
	 */
	private void updatePlateUI() {
		MTMealData data = mCarbsDataMapping.get(mCurrentMealType);
		if (data != null && data.getEstimateCarb() != null) {
			switch (data.getEstimateCarb()) {
				case LOW:
					highlightPlate(lowSelectBtn);
					break;
				case HIGH:
					highlightPlate(highSelectBtn);
					break;
				default:
					highlightPlate(mediumSelectBtn);
					break;
			}
		}
	}

	/**
	 * Shows "Update" exactly when save would edit a stored non-snack entry, and "Add" when it
	 * would create one, mirroring save's branches.
	 */
	private void updateSave() {
		MTMealData data = mCarbsDataMapping.get(mCurrentMealType);
		if (data != null && data.getMealType() != MealType.SNACK) {
			tvSave.setText(MTValues.getString(R.string.General_Update));
			tvSave.invalidate();
		} else {
			tvSave.setText(MTValues.getString(R.string.General_Add));
			tvSave.invalidate();
		}
	}
}
