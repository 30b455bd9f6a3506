/*
 * Runs the screen for entering one blood sugar reading: onCreate binds the views, takes the
 * reading's date from the launch extras or the saved state, adds a hidden Save action and then
 * builds SSBloodSugarEntryViewModel. Input travels one way, from the widget listeners into the
 * view model's on…Input and onTypeSelected methods, and state comes back through renderDataModel,
 * which sets the loading dialog, detail visibility, type, time text and feedback colour. The
 * activity keeps its own copy of the date in mDate, so the time picker can open at it and keep its
 * calendar day. Listeners are installed through configureListeners, a method of the view
 * interface, not in onCreate.
 */
package org.renbenex.sugarsense.activity.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.activity.FullScreenAdapter;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.activity.data.viewmodel.SSBloodSugarEntryViewModel;
import org.renbenex.sugarsense.dao.SSDiabetesHelper;

/**
 * Acts as the SSBloodSugarEntryView for its view model, so screen state is held in the view model
 * and only mirrored here.
 */
@Instrumented
public class SSBloodSugarEntryActivity extends MTBaseActivity implements SSBloodSugarEntryViewModel.SSBloodSugarEntryView {

    private EditText etData;
    private View detailContainer;
    /**
     * The reading's date and time. It is set by readBundledData, replaced on each time pick and
     * sent to the view model each time it changes.
     */
    private Date mDate;
    private TextView tvTime;
    private String mTitle;
    private EditText etNotes;
    private View noteContainer;
    private View valueContainer;
    /**
     * Created at the end of onCreate; every listener calls it, so they rely on configureViewModel
     * having run first.
     */
    protected SSBloodSugarEntryViewModel mViewModel;
    private TextView tvSave;
    private TextView tvType;
    private TextView tvUnits;
    private TextView feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blood_sugar_entry);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        detailContainer = findViewById(R.id.detail_container);
        valueContainer = findViewById(R.id.ll_data);
        etData = (EditText) findViewById(R.id.tv_value);
        // Focus starts on the value field, so typing goes straight to the reading.
        etData.requestFocus();
        tvUnits = (TextView) findViewById(R.id.tv_units);
        // The stored unit preference is used as a field-name key and shown in its localized form.
        tvUnits.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(MTPreferenceUtil.getBloodSugarUnits()).getInternationalizedString());

        tvTime = (TextView) findViewById(R.id.tv_blood_sugar_time);

        tvType = (TextView) findViewById(R.id.tv_blood_sugar_type);

        etNotes = (EditText) findViewById(R.id.tv_blood_sugar_note);
        noteContainer = findViewById(R.id.blood_sugar_note_container);
        feedback = (TextView) findViewById(R.id.bg_feedback);

        MTDebug.log("onCreate ");

        // Launch extras win over saved state, so only one bundle is read. If both are null, mTitle
        // and mDate are never assigned.
        if (extras != null) {
            MTDebug.log("extras are not null");
            readBundledData(extras);
        } else if (savedInstanceState != null) {
            MTDebug.log("extras are null. Passing savedInstanceState to read bundle");
            readBundledData(savedInstanceState);
        } else {
            MTDebug.log("BOTH BUNDLES ARE NULL");
        }

        setTitle(mTitle);

        // Save starts invisible and is shown by showHiddenContent once the view model reports the
        // content as not hidden.
        tvSave = getDecoratedTextView(this);
        tvSave.setText(MTValues.getString(R.string.General_Save));
        tvSave.setVisibility(View.INVISIBLE);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        addActionItem(tvSave);

        FullScreenAdapter.assistActivity(this);
        // renderDataModel writes into the views bound above, so the view model is created only
        // after all of them exist.
        configureViewModel();
    }

    private void configureViewModel() {
        mViewModel = new SSBloodSugarEntryViewModel(this);
        mViewModel.onActivityCreated();
        // Start with the date read from the bundle
        mViewModel.onTimeInput(mDate);
    }

    /**
     * Each listener forwards its input to mViewModel, so this must not run before the view model
     * is assigned.
     */
    @Override
    public void configureListeners() {
        addValueListener();
        addTypeListener();
        addTimeListener();
        addNotesListener();
    }

    private void addTimeListener() {
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current mDate.
                MTViewUtil.showTimePicker(SSBloodSugarEntryActivity.this, mDate, new MTViewUtil.MTDataEntryTimePickerChangeListener() {
                    @Override
                    public void onTimeChanged(long time) {
                        // Keeps the calendar day of mDate and takes only the picked time of day.
                        // mDate is updated so the picker reopens at the time just chosen.
                        Calendar cal = MTDateUtil.getDateFromTimeofDay(time, mDate);
                        mDate = cal.getTime();
                        mViewModel.onTimeInput(mDate);
                    }
                });
            }
        });
    }

    private void addValueListener() {
        // A tap anywhere on the value row moves focus to the entry field and forces the soft
        // keyboard open.
        valueContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etData.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etData, InputMethodManager.SHOW_FORCED);
            }
        });

        etData.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text goes over on every edit, including when the field is emptied.
                // Parsing and validation are left to the view model.
                mViewModel.onBloodGlucoseValueInput(s);
            }
        });
    }

    private void addNotesListener() {
        etNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change is forwarded, so clearing the note clears it in the view model.
                if (s.toString() == null) {
                } else {
                    try {
                        mViewModel.onNoteInput(s.toString());
                    } catch (NumberFormatException nfe) {
                    }
                }
            }
        });

        noteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etNotes.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etNotes, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    private void addTypeListener() {
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayBloodSugarTypeSelectionAlertDialog();
            }
        });
    }

    private void displayBloodSugarTypeSelectionAlertDialog() {
        List<MTInternationalizedString> allBloodSugarTypesList = SSDiabetesHelper.getAllBloodSugarTypeNames();
        // One dialog row per blood sugar type, in the order the helper returns them, and each row
        // is created enabled.
        MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[allBloodSugarTypesList.size()];

        for (int i = 0; i < allBloodSugarTypesList.size(); i++) {
            String bloodSugarDisplayName = allBloodSugarTypesList.get(i).getInternationalizedString();
            items[i] = new MTAlertDialogListViewItem(bloodSugarDisplayName, true);
        }

        // Row 0 is preselected when the dialog opens.
        AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(this, MTValues.getString(R.string.Calendar_Meal_Type), items, 0, new MTViewUtil.MTSingleSelectAlertDialogListener() {
            @Override
            public void onItemSelected(int position, MTInternationalizedString internationalizedValue) {
                // The clicked position is looked up again in a fresh call to
                // getAllBloodSugarTypeNames. This relies on the list keeping the order it had when
                // the rows were built.
                MTInternationalizedString selectedBGValue = SSDiabetesHelper.getAllBloodSugarTypeNames().get(position);
                mViewModel.onTypeSelected(selectedBGValue);
            }
        });

        dialog.show();
    }

    private void readBundledData(Bundle bundle) {
        MTDebug.log(".");
        if (bundle != null) {
            // The title is set only when a bundle was read.
            mTitle = MTValues.getString(R.string.Section_Blood_Sugar);
            // getLong gives 0 for a missing key, so a missing, zero or negative "date" falls back
            // to the current time. For example, no extra gives new Date(), while 1000 gives one
            // second after the epoch.
            long timeInMillis = bundle.getLong("date");
            if (timeInMillis > 0) {
                mDate = new Date(timeInMillis);
            } else {
                mDate = new Date();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden using the view that holds focus, since a window token is needed
        // to dismiss it.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showHiddenContent() {
        // The slide-in runs only while the details are not visible, so repeated renders do not
        // replay the animation.
        if (detailContainer.getVisibility() != View.VISIBLE) {
            MTViewUtil.slideInView(detailContainer);
        }

        if (tvSave.getVisibility() != View.VISIBLE) {
            tvSave.setVisibility(View.VISIBLE);
        }
    }

    public void hideContent() {
        // Mirrors showHiddenContent in reverse: Save is hidden first, then the details are
        // removed, each only if it is currently visible.
        if (tvSave.getVisibility() == View.VISIBLE) {
            tvSave.setVisibility(View.INVISIBLE);
        }

        if (detailContainer.getVisibility() == View.VISIBLE) {
            MTViewUtil.disappearView(detailContainer);
        }
    }

    private void save() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The keyboard is closed before the view model saves, and the activity is passed in as the
        // save context.
        mViewModel.save(this);
    }

    @Override
    public void renderDataModel(SSBloodSugarEntryViewModel.SSBloodSugarEntryDataModel model) {
        // The model is applied in full on every call, so each render resets all five parts of the
        // screen.
        renderLoading(model.getIsLoading());
        renderSubContent(model.getIsContentHidden());
        renderType(model.getCurrentBloodSugarType());
        renderTime(model.getTimeString());
        renderBGFeedback(model.getBGFeedbackString(), model.getBGFeedbackColor());
    }

    protected void renderSubContent(boolean isHidden) {
        if (isHidden) {
            hideContent();
        } else {
            showHiddenContent();
        }
    }

    protected void renderLoading(boolean isLoading) {
        if (isLoading) {
            showLoadingDialog();
        } else {
            hideLoadingDialog();
        }
    }

    public void renderType(MTInternationalizedString type) {
        // type must be non-null, because its text is read directly.
        tvType.setText(type.getInternationalizedString());
    }

    public void renderTime(String timeString) {
        tvTime.setText(timeString);
    }

    public void renderBGFeedback(String feedbackString, int feedbackColor) {
        feedback.setText(feedbackString);
        // The feedback colour is used as the label's background, not as its text colour.
        feedback.setBackgroundColor(feedbackColor);
    }
}
