/*
 * Lets the user type a carbohydrate goal and stores it in preferences each time the field's text
 * parses as a float, sending one analytics event per stored value. onCreate attaches the text
 * watcher first and then calls updateUI to prefill the field from the stored goal and show its
 * unit. The watcher and updateUI share the stored carb-goal preference: updateUI reads it and the
 * watcher writes it.
 */
package org.renbenex.sugarsense.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;

public class SSCarbGoalSetUpActivity extends MTBaseActivity {
	private EditText etData;
	private TextView tvUnits;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_carb_goal);
		setTitle(MTValues
				.getString(R.string.Android_Category_My_Carb_Goal));
		
		etData = (EditText) findViewById(R.id.tv_value);
		tvUnits = (TextView) findViewById(R.id.tv_units);
		etData.requestFocus();

		etData.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty or whitespace-only text is ignored, so clearing the field leaves the
				// previous goal stored rather than resetting it.
				if (s.toString() != null && s.toString().trim().length() >= 1) {
					try {
						// The goal is stored on every parseable keystroke: typing "1", "12", "120"
						// stores 1.0, 12.0 and 120.0 and sends three events.
						Float carbGoalInput = Float.valueOf(s.toString());

						MTPreferenceUtil.setCarbGoalValue(carbGoalInput);

						List<Object> eventData = new ArrayList<Object>();
						// The value is sent as the float's string form, so an input of "120" is
						// reported as "120.0".
						eventData.add(new GoogleAnalyticsEvent("setCustomizedCarbGoal", "goalValue",
								carbGoalInput + ""));
						MTInternalEventManager
								.getInstance()
								.sendInternalEvent(
										MTInternalEventManager.EVENT_NAME.GA_CARB_GOAL_SET_UP,
										eventData);
					} catch (NumberFormatException e) {
						// incomplete or invalid number; keep the previous goal
					}
				}
			}
		});

		// The watcher is already attached, so the setText inside updateUI fires it and the
		// prefilled value is stored again and reported once more.
		updateUI();
	}

	private void updateUI() {
		MTViewUtil.MTValueUnitView mValueUnitView = MTViewUtil.getViewForValue(MTPreferenceUtil.getCarbGoalValue(), "Carbs");
		String valueStr = mValueUnitView.mValue;
		int length = valueStr.length();

		// Only a positive stored goal is written into the field; otherwise the field keeps its
		// inflated content.
		if(mValueUnitView.mValueInUnits > 0) {
			etData.setText(valueStr);
			// Places the cursor after the last character, so typing appends to the shown value.
			etData.setSelection(length, length);
		} else {
			etData.setSelection(1,1);
		}
		tvUnits.setText(mValueUnitView.mUnit);
	}
}
