/*
 * Shows one yes/no data field as a translated label with a check mark, and saves the new state
 * when the row is tapped. refreshUI, populateData and the row listener all use the views that
 * setUpUIResources looks up, so it has to have run first. refreshUI writes the name and clears the
 * check, and populateData then sets the check from stored health data when there is any.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;

@Instrumented
public class MTDataEntryBooleanView extends MTDataEntryView {
	private CheckedTextView check;
	private TextView name;

	public MTDataEntryBooleanView(Context context) {
		super(context);
	}

	@Override
	public void setUpUIResources() {
		name = (TextView) findViewById(R.id.labelText);
		check = (CheckedTextView) findViewById(R.id.checkbox);
	}

	@Override
	public void refreshUI() {
		String internationalizedName = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(mDataDef.getName()).getInternationalizedString(); 
		name.setText(internationalizedName);

		// The box starts unchecked, so it shows false until populateData sets the stored value.
		check.setChecked(false);
	}

	@Override
	public void setUpListener() {
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				boolean currentlyChecked = check.isChecked();

				boolean newCheckedState = false;
				if (!currentlyChecked)
					newCheckedState = true;
				else
					newCheckedState = false;
				check.setChecked(newCheckedState);
				// Each tap saves the flipped state at once, so every toggle is stored.
				saveData(newCheckedState);

			}
		});
	}

	@Override
	public void populateData(MTHealthData data) {
		// Null data leaves the check mark unchanged, which after refreshUI means unchecked.
		if (data != null) {

			boolean x = data.getValueAsBoolean();
			if (x)
				check.setChecked(true);
			else
				check.setChecked(false);
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.input_checkbox_item;
	}

	@Override
	public void onClick(View v) {

		// The null check covers clicks that arrive before setUpUIResources has looked up the box;
		// unlike the row listener, this toggle saves nothing.
		if (check != null) {
			if (check.isChecked()) {
				check.setChecked(false);
			} else {
				check.setChecked(true);
			}
		}
	}
}
