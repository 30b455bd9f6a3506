/*
 * Android screen for recording a treatment as either an insulin dose or a set of checked
 * medications, shown as two tabs. The activity acts as the view for three view models, which are
 * created at the end of onCreate and receive this activity. Clicks and text edits are forwarded to
 * those view models, and each renderModel overload copies a model's state into the widgets. The
 * top-level model controls the loading dialog, the Save action, the tab strip and which tab is
 * active. All views are looked up before the view models are built, so renders from then on find
 * them assigned.
 */
package org.renbenex.sugarsense.activity.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.activity.FullScreenAdapter;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTInputFilterMinMax;
import org.renbenex.medtracker.viewgroup.MTLinearLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.activity.data.viewmodel.SSTreatmentEntryViewModel;
import org.renbenex.sugarsense.activity.data.viewmodel.SSTreatmentEntryViewModel.SSTreatmentEntryModel;
import org.renbenex.sugarsense.activity.data.viewmodel.SSTreatmentEntryViewModel.SSTreatmentEntryView;
import org.renbenex.sugarsense.activity.data.viewmodel.SSTreatmentEntryViewModel.TAB;
import org.renbenex.sugarsense.activity.data.viewmodel.SSTreatmentInsulinEntryViewModel;
import org.renbenex.sugarsense.activity.data.viewmodel.SSTreatmentInsulinEntryViewModel.SSTreatmentInsulinEntryModel;
import org.renbenex.sugarsense.activity.data.viewmodel.SSTreatmentInsulinEntryViewModel.SSTreatmentInsulinEntryView;
import org.renbenex.sugarsense.activity.data.viewmodel.SSTreatmentMedsEntryViewModel;
import org.renbenex.sugarsense.activity.data.viewmodel.SSTreatmentMedsEntryViewModel.SSTreatmentMedsEntryModel;
import org.renbenex.sugarsense.activity.data.viewmodel.SSTreatmentMedsEntryViewModel.SSTreatmentMedsEntryView;
import org.renbenex.sugarsense.activity.data.viewmodel.SSTreatmentMedsEntryViewModel.SSTreatmentSelectedMed;

/**
 * Implements one view interface per view model, so each of the three renderModel overloads handles
 * its own model type.
 */
public class SSTreatmentEntryActivity extends MTBaseActivity implements SSTreatmentInsulinEntryView, SSTreatmentEntryView, SSTreatmentMedsEntryView {

    /**
     * Built in onCreate and also passed to mViewModel, which coordinates the insulin and meds
     * parts.
     */
    protected SSTreatmentInsulinEntryViewModel mInsulinViewModel;
    protected SSTreatmentMedsEntryViewModel mMedsViewModel;
    protected SSTreatmentEntryViewModel mViewModel;

    private View tabContainer;
    private TextView tabInsulinTv;
    private TextView tabMedsTv;
    private TextView tvSave;
    private View valueContainer;

    private TextView tvInsulinTime;
    private EditText etData;
    private TextView tvInsulinUnit;
    private TextView tvInsulinType;
    private TextView tvInsulinBrand;
    private View tabInsulin;
    private View tabMeds;
    private View tabInsulinIndicator;
    private View tabMedsIndicator;
    private View insulinEntryView;
    private View medsEntryView;
    private View insulinDetailContainer;
    private TextView tvMedsTime;
    private View tvUpdateSetting;
    private LinearLayout medsDetailContainer;
    /**
     * Set by readBundledData from the launching intent or from the saved state.
     */
    private String mTitle;
    private int mBGDrawableResID;
    private Date mDate;

    @Override
    public void renderModel(SSTreatmentEntryModel model) {
        // Re-evaluated on every render, so the dialog follows the model's loading flag each time.
        if (model.getIsLoading())
            showLoadingDialog();
        else
            hideLoadingDialog();

        // INVISIBLE keeps Save's slot in the action bar, while the tab strip uses GONE so its
        // space collapses when hidden.
        tvSave.setVisibility(model.getIsSaveVisible() ? View.VISIBLE : View.INVISIBLE);
        tabContainer.setVisibility(model.getIsTabContainerVisible() ? View.VISIBLE : View.GONE);

        // Container visibility is passed on so the tab indicators can be hidden together with the
        // strip.
        renderTab(model.getActiveTab(), model.getIsTabContainerVisible());
    }

    protected void renderTab(TAB currentTab, boolean containerVisible) {
        if (currentTab == TAB.Insulin)
            renderInsulinTab();
        else
            renderMedsTab();

        // An indicator shows only when the strip is visible and its tab is active; for example,
        // with the strip hidden and Insulin active, both indicators are INVISIBLE.
        tabInsulinIndicator.setVisibility(!containerVisible || currentTab != TAB.Insulin ? View.INVISIBLE : View.VISIBLE);
        tabMedsIndicator.setVisibility(!containerVisible || currentTab != TAB.Meds ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Entry views switch with INVISIBLE rather than GONE, so the hidden one keeps its layout
     * space; the settings link is only offered on the meds tab.
     */
    protected void renderInsulinTab() {
        insulinEntryView.setVisibility(View.VISIBLE);
        medsEntryView.setVisibility(View.INVISIBLE);

        tvUpdateSetting.setVisibility(View.GONE);
    }

    protected void renderMedsTab() {
        insulinEntryView.setVisibility(View.INVISIBLE);
        medsEntryView.setVisibility(View.VISIBLE);

        tvUpdateSetting.setVisibility(View.VISIBLE);

        // The meds tab has no text field, so the keyboard opened for the insulin value is
        // dismissed; any view in the window supplies a usable token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tabMeds.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_treatment_entry);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        tabContainer = findViewById(R.id.tab_container);
        tabInsulinTv = (TextView) findViewById(R.id.tab_insulin_tv);
        tabMedsTv = (TextView) findViewById(R.id.tab_meds_tv);
        tabInsulin = findViewById(R.id.tab_insulin);
        tabMeds = findViewById(R.id.tab_meds);
        tabInsulinIndicator = findViewById(R.id.tab_insulin_indicator);
        tabMedsIndicator = findViewById(R.id.tab_meds_indicator);
        insulinEntryView = findViewById(R.id.insulin_entry_view);
        medsEntryView = findViewById(R.id.meds_entry_view);
        insulinDetailContainer = findViewById(R.id.insulin_detail_container);

        valueContainer = findViewById(R.id.ll_data);
        etData = (EditText) findViewById(R.id.tv_value);
        tvInsulinUnit = (TextView) findViewById(R.id.tv_units);
        // The unit label comes from MTViewUtil's formatting of a sample value of 1.0 for
        // "Insulin"; only its unit part is used.
        MTViewUtil.MTValueUnitView insulinUnitView = MTViewUtil.getViewForValue(1.0f, "Insulin");
        tvInsulinUnit.setText(insulinUnitView.mUnit);

        etData.requestFocus();

        // Tapping anywhere on the value row focuses the field and opens the keyboard, not just
        // tapping the field itself.
        valueContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etData.requestFocus();
                InputMethodManager imm = (InputMethodManager) SSTreatmentEntryActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etData, 0);
            }
        });

        // Must run after the tab and entry views above are found, because it attaches listeners to
        // them; it also assigns tvUpdateSetting and the insulin and meds text views.
        initViewVars();


        MTDebug.log("onCreate ");
        // Launch extras take precedence over saved state; if both are null, mTitle,
        // mBGDrawableResID and mDate keep their defaults.
        if (extras != null) {
            MTDebug.log("extras are not null");
            readBundledData(extras);
        }
        else if (savedInstanceState != null) {
            MTDebug.log("extras are null. Passing savedInstanceState to read bundle");
            readBundledData(savedInstanceState);
        } else {
            MTDebug.log("BOTH BUNDLES ARE NULL");
        }

        setTitle(MTValues.getString(R.string.Settings_Treatments));

        // Save starts hidden and becomes visible only when a rendered model says so; a tap just
        // forwards to mViewModel.
        tvSave = getDecoratedTextView(this);
        tvSave.setText(MTValues.getString(R.string.General_Save));
        tvSave.setVisibility(View.INVISIBLE);
        tvSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.didClickSave();
            }
        });

        addActionItem(tvSave);


        FullScreenAdapter.assistActivity(this);

        // Created after every view and tvSave are assigned, so renderModel calls made from here on
        // find them set; the listeners above read these fields only when they fire.
        mInsulinViewModel = new SSTreatmentInsulinEntryViewModel(this);
        mMedsViewModel = new SSTreatmentMedsEntryViewModel(this);
        mViewModel = new SSTreatmentEntryViewModel(this, mInsulinViewModel, mMedsViewModel);
    }

    protected void initViewVars() {
        tabInsulin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.didClickInsulinTab();
            }
        });

        tabMeds.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.didClickMedsTab();
            }
        });

        initInsulinViewVars();
        initMedsViewVars();
    }

    protected void initInsulinViewVars() {
        // The existing filters are kept and the 0 to 100 range filter is appended, so filters
        // defined on the field elsewhere still apply.
        InputFilter[] editFilters = etData.getFilters();
        InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = new MTInputFilterMinMax(0.0f, 100.0f);

        etData.setFilters(newFilters);
        etData.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is passed as the raw Editable; parsing is left to the insulin view
                // model.
                mInsulinViewModel.insulinEntryUpdated(s);
            }
        });

        tvInsulinTime = (TextView) findViewById(R.id.tv_insulin_time);

        tvInsulinType = (TextView) findViewById(R.id.tv_insulin_type);
        tvInsulinBrand = (TextView) findViewById(R.id.tv_insulin_brand);

        // The type, brand and time rows only report the tap; any picker is opened through
        // presentDialog or presentTimeDialog when the view model calls back.
        findViewById(R.id.insulin_type_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInsulinViewModel.didClickInsulinType();
            }
        });

        findViewById(R.id.insulin_brand_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInsulinViewModel.didClickInsulinBrand();
            }
        });

        findViewById(R.id.insulin_time_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInsulinViewModel.didClickInsulinTime();
            }
        });
    }

    protected void initMedsViewVars() {
        tvUpdateSetting = findViewById(R.id.tv_update_setting);
        // The activity is passed along so the meds view model can start navigation from it.
        tvUpdateSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMedsViewModel.didClickMedsSettings(SSTreatmentEntryActivity.this);
            }
        });

        tvMedsTime = (TextView) findViewById(R.id.tv_meds_time);
        findViewById(R.id.meds_time_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMedsViewModel.didClickMedsTime();
            }
        });
    }

    @Override
    public void finish() {
        // After finishing, the keyboard is hidden from whichever view holds focus; with no focused
        // view, nothing is done.
        super.finish();
        View view = getCurrentFocus();
        if ( view != null ) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Uses tvSave's window token, so it needs tvSave already assigned in onCreate.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tvSave.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void presentDialog(String title, MTAlertDialogListViewItem[] items, int preSelectedIndex, MTViewUtil.MTSingleSelectAlertDialogListener callback) {
        // The single-select dialog is queued through MTNavigation rather than shown directly here.
        AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(this, title,
                items, preSelectedIndex, callback);
        MTNavigation.queueDialogForPrompting(dialog);
    }

    @Override
    public void presentTimeDialog(long timeOfDay, MTViewUtil.MTDataEntryTimePickerChangeListener timeListener) {
        // The time picker helper returns a click handler, and calling onClick with a null view
        // runs it without a real tap.
        MTViewUtil.getDataEntryTimePickerDialog(this, timeOfDay, timeListener).onClick(null);
    }

    /**
     * One checkbox row for a medication, inflated from the layout named by getLayoutResourceId;
     * the whole container acts as the toggle.
     */
    public class SSMedInputItemView extends MTLinearLayout {

        private TextView nameTv;
        private View checkBoxContainer;
        private CheckedTextView check;

        public SSMedInputItemView(Context context, boolean checkedState, String text, final OnCheckedChangeListener checkListener) {
            super(context);

            checkBoxContainer = findViewById(R.id.checkbox_container);
            check = (CheckedTextView) findViewById(R.id.checkbox);
            check.setChecked(checkedState);

            nameTv = (TextView) findViewById(R.id.labelText);
            nameTv.setText(text);

            checkBoxContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The new state is the inverse of the current one, e.g. checked becomes false,
                    // and that same value goes to the listener, with null in place of a button.
                    boolean updatedState = !check.isChecked();
                    check.setChecked(updatedState);
                    checkListener.onCheckedChanged(null, updatedState);
                }
            });
        }

        @Override
        public int getLayoutResourceId() {
            return R.layout.input_checkbox_item;
        }
    }

    /**
     * Thin separator placed between medication rows.
     */
    public class SSMedInputDividerView extends MTLinearLayout {

        public SSMedInputDividerView(Context context) {
            super(context);
        }

        @Override
        public int getLayoutResourceId() {
            return R.layout.line_divier;
        }
    }

    /**
     * The container is looked up on each call; rows are rebuilt only when a refresh is requested
     * or when the container is still empty.
     */
    public void renderMeds(boolean refreshRequired, final List<SSTreatmentSelectedMed> selectedMeds) {
        medsDetailContainer = (LinearLayout) findViewById(R.id.meds_detail_container);

        if (!refreshRequired && medsDetailContainer.getChildCount() != 0)
            return;

        medsDetailContainer.removeAllViews();
        // Rows and dividers alternate, so three meds give five children: med, divider, med,
        // divider, med.
        for (int i = 0; i < selectedMeds.size(); i++) {
            final SSTreatmentSelectedMed selectedMed = selectedMeds.get(i);
            medsDetailContainer.addView(new SSMedInputItemView(this, selectedMed.getCheckedState(), selectedMed.getMedText().getInternationalizedString(), new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The toggle is reported by the med's text object, the same one the row's
                    // label came from.
                    mMedsViewModel.didToggleMed(selectedMed.getMedText(), isChecked);
                }
            }));

            if (i != selectedMeds.size() - 1)
                medsDetailContainer.addView(new SSMedInputDividerView(this));
        }
    }

    /**
     * Reads the title, background resource and date from the given bundle.
     */
    private void readBundledData(Bundle extras) {
        // A missing "date" reads as 0 from the Bundle, which falls into the today branch below; a
        // positive value is truncated to that day's local midnight.
        MTDebug.log(".");
        if (extras != null) {
            mTitle = extras.getString("title");
            mBGDrawableResID = extras.getInt("bg_res_id");

            long lDate = extras.getLong("date");
            if (lDate > 0) {
                mDate = MTDateUtil.getLocalMidnight(lDate).getTime();
            } else {
                mDate = MTDateUtil.getTodayMidnightInLocal().getTime();
            }
        }
    }

    @Override
    public void renderModel(SSTreatmentInsulinEntryModel model) {
        // Tab title, type, brand and time text are replaced on every insulin render.
        tabInsulinTv.setText(model.getTabTitle());
        tvInsulinType.setText(model.getInsulinType());
        tvInsulinBrand.setText(model.getInsulinBrand());
        tvInsulinTime.setText(model.getInsulinTimeText());
        // The model's hidden flag is inverted, so hidden content means visible is false.
        renderInsulinSubProperties(!model.getIsContentHidden());
    }

    protected void renderInsulinSubProperties(boolean visible) {
        // Animations run only when the state changes; a request to show an already VISIBLE
        // container, or to hide one that is not VISIBLE, does nothing. INVISIBLE and GONE both
        // count as not visible here.
        if (visible && insulinDetailContainer.getVisibility() != View.VISIBLE)
            MTViewUtil.slideInView(insulinDetailContainer);
        else if (!visible && insulinDetailContainer.getVisibility() == View.VISIBLE)
            MTViewUtil.disappearView(insulinDetailContainer);
    }

    @Override
    public void renderModel(SSTreatmentMedsEntryModel model) {
        // Updates the meds tab title and time text on every meds render.
        tabMedsTv.setText(model.getMedsTabTitle());
        tvMedsTime.setText(model.getTimeOfDayText());

        // The model's "selected meds updated" flag becomes refreshRequired, so unchanged
        // selections keep the existing rows.
        renderMeds(model.getSelectedMedsUpdated(), model.getSelectedMeds());
    }
}
