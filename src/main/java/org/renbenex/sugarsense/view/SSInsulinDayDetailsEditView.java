/*
 * Tappable day-details row that shows one insulin entry as type, dose, unit word and time, under
 * the title INSULIN, using the blood sugar day details layout. setHealthData stores the entry and
 * redraws. On attach, the value text is cleared and refilled, and a click listener is set that
 * opens SSInsulinDialog. When the dialog finishes, the returned entry replaces the shown one, and
 * the listener hears a delete or an update depending on isDeleted; a cancel changes nothing.
 */
package org.renbenex.sugarsense.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import org.renbenex.medtracker.dataentry.model.MTInsulinData;
import org.renbenex.medtracker.util.MTTextUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.view.dialog.SSInsulinDialog;

@Instrumented
public class SSInsulinDayDetailsEditView extends MTRelativeLayout {

    private TextView mHealthDataValueTV, mHealthDataTitleTV;
    private MTInsulinData mHealthData;
    /**
     * Optional; while null, dialog results update the row but nobody is notified.
     */
    private SSInsulinDayDetailsEditListener mListener;

    public interface SSInsulinDayDetailsEditListener {
        void didUpdateInsulinData(MTInsulinData insulinData);

        void didDeleteInsulinData(MTInsulinData insulinData);

    }

    public void setListener(SSInsulinDayDetailsEditListener listener) {
        mListener = listener;
    }

    private void notifyListenerUpdate() {
        if (mListener != null) {
            mListener.didUpdateInsulinData(mHealthData);
        }
    }

    private void notifyListenerDelete() {
        if (mListener != null) {
            mListener.didDeleteInsulinData(mHealthData);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.merge_blood_sugar_day_details_view;
    }

    public SSInsulinDayDetailsEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SSInsulinDayDetailsEditView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mHealthDataValueTV = (TextView) findViewById(R.id.tv_value);
        mHealthDataTitleTV = (TextView) findViewById(R.id.tv_field_name);
        mHealthDataTitleTV.setText("Insulin".toUpperCase());
    }

    /**
     * The date argument is not used; this only redraws from the stored entry.
     */
    public void setDate(Date date) {
        updateUI();
    }

    public void setHealthData(MTInsulinData healthData) {
        mHealthData = healthData;
        updateUI();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Cleared first because populateUI writes nothing when no entry is set, so the row
            // would otherwise keep the layout's own text.
            mHealthDataValueTV.setText("");
            updateUI();

            View.OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayInsulinDialog();
                }
            };
            // Registered through New Relic's ViewInstrumentation so taps are traced; skipped in
            // the layout editor.
            ViewInstrumentation.setOnClickListener(this, clickListener);
        }
    }

    private void updateUI() {
        populateUI(mHealthData);
    }


    private void populateUI(MTInsulinData healthData) {
        if (healthData != null) {
            DateFormat dt = MTViewUtil.getTimeFormatter(DateFormat.SHORT);
            String time = dt.format(healthData.getDateTime()).toLowerCase();
            // Only a dose of exactly 1.0 gets the singular, so 1.0 reads "Unit" while 0.5 or 2
            // read "Units".
            String unitLabel = (healthData.getInsulinValue() == 1.0f) ? "Unit" : "Units";

            DecimalFormat mFormatter = MTViewUtil.getDecimalFormatter("#.#");

            // The capitalized type, the dose with at most one fraction digit and the unit word go
            // on the first line; the lower-cased short time goes on the second.
            String insulin_desc = MTTextUtil.capitalizeString(healthData.getInsulinType()) + " " + mFormatter.format(healthData.getInsulinValue()) + " " + unitLabel + "\n" + time;
            mHealthDataValueTV.setText(insulin_desc);

        }
    }

    private void displayInsulinDialog() {
        SSInsulinDialog.showInputDialog(getContext(), mHealthData, new SSInsulinDialog.SSInsulinDialogListener() {
            @Override
            public void dialogDidFinish(MTInsulinData insulinData) {
                // Stored and shown before notifying, so the listener and the row see the same
                // entry, deleted or not.
                setHealthData(insulinData);
                if (insulinData.isDeleted()) {
                    notifyListenerDelete();
                } else {
                    notifyListenerUpdate();
                }
            }

            @Override
            public void dialogDidCancel() {

            }
        });

    }


}
