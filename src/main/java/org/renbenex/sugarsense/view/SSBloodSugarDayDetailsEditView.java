/*
 * Editable row that shows one health field's stored value for a date and lets the user change it.
 * On attach it clears the value, loads the record for the field and date on a background task, and
 * keeps the result in mHealthData for later edits. A tap opens a numeric dialog seeded from that
 * record. A result of zero marks the record deleted, and any other value creates the record if
 * needed, shows it and saves it in the background. setDate reloads the row for another date.
 */
package org.renbenex.sugarsense.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTNumericInputDialog;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;

public class SSBloodSugarDayDetailsEditView extends MTRelativeLayout {

    private TextView mHealthDataValueTV;
    private MTHealthData mHealthData;
    private TextView mHealthDataTitleTV;
    private String mFieldName;
    private Date mDate;

    public SSBloodSugarDayDetailsEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SSBloodSugarDayDetailsEditView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.merge_blood_sugar_day_details_view;
    }

    private void init(Context context) {
        mHealthDataValueTV = (TextView) findViewById(R.id.tv_value);
        mHealthDataTitleTV = (TextView) findViewById(R.id.tv_field_name);

        // The field name comes from the first styleable attribute. It serves both as the key for
        // DBQuery and new records and as the upper-cased title, which is blank when the attribute
        // is absent.
        mFieldName = getString(0, R.styleable.SSBloodSugarDayDetailsEditView);
        MTDebug.log("FieldName: " + mFieldName);

        mHealthDataTitleTV.setText(mFieldName == null ? "" : mFieldName.toUpperCase());

        // Stays at the moment of construction until setDate supplies another date.
        mDate = new Date();
    }

    /**
     * Each call starts a new background query for the new date.
     */
    public void setDate(Date date) {
        mDate = date;
        updateUI();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            return;
        }

        // Clears the old text before the asynchronous load fills it in.
        mHealthDataValueTV.setText("");

        updateUI();

        // The listener is set on each attach, and setting it again replaces the previous one.
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayBloodSugarDialog();
            }
        });

    }

    private void updateUI() {
        new MHAsyncTask<MTHealthData>() {

            @Override
            public MTHealthData doInBackground() {
                MTHealthData blHealthData = DBQuery.query(mFieldName, mDate);
                return blHealthData;
            }

            @Override
            public void onPostExecute(MTHealthData data) {
                // Keeping the loaded record means later edits update it instead of creating a
                // second one.
                mHealthData = data;
                populateUI(data);                
            }
        }.execute();
    }

    private void populateUI(MTHealthData data) {
        MTViewUtil.MTValueUnitView valueView = MTViewUtil.getViewForData(data);        
        mHealthDataValueTV.setText(valueView.toString());
    }

    /**
     * Until the load finishes, mHealthData is null, so a tap opens the dialog at 0 with the units
     * from preferences. A stored record that is not deleted instead seeds the dialog with its
     * displayed value, parsed back with Float.valueOf, and its unit.
     */
    private void displayBloodSugarDialog() {
        String weightUnitString = MTPreferenceUtil.getUnits(mFieldName);        
        float weight = 0;
        if (mHealthData != null && !mHealthData.isDeleted()) {
            MTViewUtil.MTValueUnitView valueView = MTViewUtil.getViewForData(mHealthData);
            weight = Float.valueOf(valueView.mValue);
            weightUnitString = valueView.mUnit;
        }
        MTNumericInputDialog.showNumericInputDialog((Activity) getContext(), mFieldName.toUpperCase(), weight, weightUnitString, new MTNumericInputDialog.MTNumericInputDialogInterface() {
            
            @Override
            public void dialogDidFinishWithValue(float weight) {
                
                // Zero acts as removal: an existing record is flagged as deleted and saved rather
                // than erased, and the text is cleared. With no record, nothing is saved.
                if (weight == 0) {
                    MTHealthData weightData = mHealthData;                    
                    if (weightData != null) {
                        weightData.setDeleted(true);
                        weightData.saveInBackground();
                    }                                      
                    
                    mHealthDataValueTV.setText("");
                   
                } else {                    
                    MTHealthData weightData = mHealthData;                    
                    // A new record is stored in mHealthData before it is saved, so a second edit
                    // changes the same object.
                    if (weightData == null) {
                        weightData = new MTHealthData();
                        weightData.setDate(mDate);
                        weightData.setFieldId(mFieldName);
                        mHealthData = weightData;
                    }
                    
                    weightData.setDeleted(false);                    
                    // The value is stored as a string, so 5.5 becomes "5.5". The text is refreshed
                    // before the background save starts.
                    weightData.setValue("" + weight);
                    
                    populateUI(weightData);
                                       
                    weightData.saveInBackground();

                }
            }

            @Override
            public void dialogDidCancel() {
                
            }
        });
    }

}
