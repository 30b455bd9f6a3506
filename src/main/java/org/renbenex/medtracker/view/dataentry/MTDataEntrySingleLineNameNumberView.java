/*
 * Single-line numeric entry row that shows an internationalized field name, an editable value and
 * a unit label. refreshUI and populateData put text into the box through setInputText, which
 * detaches the text watcher during the change so loading a value does not count as a user edit.
 * The watcher parses each user edit and calls saveData with the float, or with null for empty,
 * zero or unparsable text. Edits whose text equals the string last loaded by setInputText are
 * ignored.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

@Instrumented
public class MTDataEntrySingleLineNameNumberView extends MTDataEntryView{

    private TextView mFieldName;
    private EditText mInput;
    private TextView mUnit;

    /**
     * Last value shown from a record; populateData falls back to it when given no data, so an
     * empty record keeps the previous text on screen.
     */
    private String displayValue = "";
    /**
     * Text last placed by setInputText. The watcher skips edits equal to it, then clears it on the
     * first differing edit, so after that every edit saves, including a return to the original
     * text.
     */
    private String mInitiallySetString = null;
    private boolean mDataTextChange = false;
    private boolean firstTime = false;

	public MTDataEntrySingleLineNameNumberView(Context context) {
		super(context);
	}

	@Override
	public void setUpUIResources() {
		mFieldName = (TextView) findViewById(R.id.data_entry_field_name);
		mInput = (EditText) findViewById(R.id.data_entry_input);
		mUnit = (TextView)  findViewById(R.id.data_entry_unit);
		
	}
    
	@Override
	public void refreshUI() {
        mDataTextChange = true;
        mInput.setOnClickListener(null);
        // Clears the box without a save, since the watcher is detached while the text is replaced.
        setInputText("");

        String internationalizedName = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName
        		(mDataDef.getName()).getInternationalizedString();
        mFieldName.setText(internationalizedName);

        // These checks use the untranslated definition name, so they match regardless of the
        // display language; other fields keep the unit text already in the layout.
        if (mDataDef.getName().equals("Baby kicks")){
            mUnit.setText(MTValues.getString(R.string.Android_Category_kicks));
        }

        if (mDataDef.getName().equals("Baby's weight")){
            // Pound users see ounces and all others grams, so the unit label follows the
            // weight-unit preference.
            if (MTPreferenceUtil.getWeightUnits() == MTUnits.Weight.LB){
                mUnit.setText(MTValues.getString(R.string.Android_Category_oz));
            }else {
                mUnit.setText(MTValues.getString(R.string.Android_Category_g));
            }

        }
	}

    // Replaces the text without triggering the watcher, then re-attaches the listeners
    private void setInputText(String text) {
        MTDebug.log("Storing: " + text);
        mInitiallySetString = text;
        mInput.setOnEditorActionListener(null);
        mInput.setOnTouchListener(null);
        mInput.removeTextChangedListener(mWatcher);
        mInput.setText(text);
        // Re-attaching also clears firstTime, so the watcher handles the next change after this.
        setUpListener();
    }

    @Override
	public int getLayoutResourceId() {
		return R.layout.data_entry_single_line_text_edit_field;
	}

    @Override
    public void onClick(View v) {
        mInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard implicitly for the input box after focusing it when the row is
        // clicked.
        imm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
    }

	@Override
	public void populateData(MTHealthData data) {
        mDataTextChange = true;
        if(data != null && !TextUtils.isEmpty(data.getValueAsStringValue())){
            // The stored float is formatted for this definition, and that formatted text is both
            // shown and remembered in displayValue.
            MTViewUtil.MTValueUnitView unitView = MTViewUtil.getViewForValue(data.getValueAsFloat(), mDataDef);
            setInputText(unitView.mValue);
            displayValue = unitView.mValue;
        } else {
            setInputText(displayValue);
        }
	}

	@Override
	public void setUpListener() {
        firstTime = false;
        if (mInput.getText() != null){
            int length = mInput.getText().length();
            mInput.setSelection(length,length);
        }
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    mInput.setCursorVisible(false);
                }
                return false;
            }

        });

        mInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mInput.setCursorVisible(true);
                return false;
            }
        });
        mInput.addTextChangedListener(mWatcher);
	}

    private TextWatcher mWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swallows a change only while firstTime is set.
                if (firstTime){
                    firstTime = false;
                    return;
                }
                // Null text saves with a null value.
                if(s == null) {
                    saveData(null);
                } else {
                    String valueStr = s.toString();
                    MTDebug.log("Comparing: " + valueStr + " to: " + mInitiallySetString);

                    // Typing that reproduces the loaded text exactly, e.g. "72" loaded and "72"
                    // re-entered before any other change, saves nothing.
                    if (!valueStr.equals(mInitiallySetString)){
                        mInitiallySetString = null;
                        float valueInFloat;


                        try{
                            valueInFloat = Float.parseFloat(valueStr);
                            // Zero is saved as null, as are empty and unparsable inputs caught
                            // below. For example "0.0" and "" both call saveData(null), while
                            // "12.5" calls saveData(12.5f).
                            if (valueInFloat == 0){
                                saveData(null);
                            }else {
                                saveData(valueInFloat);
                            }

                        }catch (NumberFormatException e){
                            saveData(null);
                        }
                    }
                }

            }
        };

}
