/*
 * Builds a two-section sticky-header list for choosing a treatment type and medications. Section 0
 * holds one row that shows the current treatment type and uses the caller's click handler. Section
 * 1 holds one checkable row per name from MTMedicationListHelper.getAllMedsName(). Each checkbox
 * row edits the caller's selectedMeds list in place, so the caller sees changes through its own
 * reference, and a registered TreatmentSelectionListener also receives that same list after every
 * toggle.
 */
package org.renbenex.sugarsense.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;

import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.util.MTMedicationListHelper;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;
import org.renbenex.medtracker.view.stickylistheaders.MTStickyListHeadersAdapter;
import org.renbenex.medtracker.viewgroup.MTLinearLayout;
import org.renbenex.sugarsense.R;

public class SSMedsSetupAdapter extends MTStickyListHeadersAdapter {
	protected View.OnClickListener mTreatmentTypeClickListener;
	protected String mTreatmentType;
	/**
	 * Caller-owned list, changed in place by the row click handlers; the "Other" medication is
	 * kept here under the name "My Med".
	 */
	private List<String> mSelectedMeds;
	private TreatmentSelectionListener mListener;
	private Context mContext;

	public SSMedsSetupAdapter(Context context, List<String> selectedMeds, View.OnClickListener treatmentTypeClickListener) {
		super(context, -1);

		this.mSelectedMeds = selectedMeds;
		this.mTreatmentTypeClickListener = treatmentTypeClickListener;
		this.mContext = context;
	}

	/**
	 * Only stores the value; it appears in type rows built by later getView calls, because nothing
	 * here refreshes views that already exist.
	 */
	public void updateTreatmentType(String treatmentType) {
		mTreatmentType = treatmentType;
	}


	@Override
	public int getNumberOfSections() {
		return 2;
	}

	@Override
	public int getNumberOfRowsForSection(int section) {
		// The section 1 row count and the row lookup in getView both read getAllMedsName(), so row
		// indexes line up with that list.
		return section == 0 ? 1 : MTMedicationListHelper.getAllMedsName().size();
	}

	@Override
	public Object getItem(MTIndexPath indexPath) {
		return null;
	}

	@Override
	public MTIndexPath getIndexPath(Object item) {
		return null;
	}

	@Override
	public View getView(MTIndexPath indexPath, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is ignored; section 0 has a single
		// row, so its row index is not used.
		return indexPath.section == 0 ? new SSTypeSelectView(getContext(), mTreatmentType, mTreatmentTypeClickListener) : new SSMedSelectItemView(getContext(), (String) MTMedicationListHelper.getAllMedsName().get(indexPath.row));
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		// Each section gets its own localized header text: the treatment type question for section
		// 0 and the medication prompt for section 1.
		return section == 0 ? new SSTreatmentSetHeader(getContext(), MTValues.getString(R.string.Android_Category__What_type_of_treatment_do_you_take)) : new SSTreatmentSetHeader(getContext(), MTValues.getString(R.string.Treatments_Please_select_your_meds_below));
	}

	private class SSTreatmentSetHeader extends MTLinearLayout {
		public SSTreatmentSetHeader(Context context, String headerText) {
			super(context);

			TextView headerView = (TextView) findViewById(R.id.tv_treatment_title);
			headerView.setText(headerText);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_treatment_title_view;
		}
	}

	@Instrumented
	private class SSTypeSelectView extends MTLinearLayout {
		public SSTypeSelectView(Context context, String treatmentType, View.OnClickListener treatmentClickListener) {
			super(context);

			TextView typeTv = (TextView) findViewById(R.id.tv_treatment_type);
			View typeSelectContainerView = findViewById(R.id.treatment_type_container);

			typeTv.setText(treatmentType);
			typeSelectContainerView.setOnClickListener(treatmentClickListener);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_type_select_view;
		}
	}

	@Instrumented
	public class SSMedSelectItemView extends MTLinearLayout {
		private View checkBoxContainer;
		private TextView nameTv;
		private CheckedTextView check;

		public SSMedSelectItemView(Context context, String medName) {
			super(context);

			checkBoxContainer = findViewById(R.id.checkbox_container);
			nameTv = (TextView) findViewById(R.id.labelText);
			check = (CheckedTextView) findViewById(R.id.checkbox);

			nameTv.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(medName).getInternationalizedString());

			// "Other" is stored in the selection list as "My Med"
			String medNameToCheck = medName;
			if (medNameToCheck.equals("Other")) {
				medNameToCheck = "My Med";
			}
			// The initial check state comes from the shared list, using the mapped name, so a
			// stored "My Med" shows "Other" as checked.
			if (mSelectedMeds.contains(medNameToCheck)) {
				check.setChecked(true);
			} else {
				check.setChecked(false);
			}

			checkBoxContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the visible state first, then syncs the list with the same name
					// mapping used above; for example, tapping an unchecked "Other" row checks it
					// and adds "My Med".
					boolean isChecking = !check.isChecked();
					check.setChecked(isChecking);
					updateMedSelectedList(medName.equals("Other") ? "My Med" : medName, isChecking);
				}
			});
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.input_checkbox_item;
		}

		private void updateMedSelectedList(String name, boolean isChecking) {
			// The contains checks keep repeated taps from adding duplicates or removing an absent
			// name; remove(Object) drops only the first match.
			if (isChecking) {
				//add the name to selected list
				if (!mSelectedMeds.contains(name)) {
					mSelectedMeds.add(name);
				}
			} else {
				//if this is unchecked, remove it from list
				if (mSelectedMeds.contains(name)) {
					mSelectedMeds.remove(name);
				}
			}
			// The listener is optional and gets the shared list itself rather than a copy.
			if (mListener != null) {
				mListener.onMedSelected(mSelectedMeds);
			}
		}
	}

	/**
	 * Only one listener is held, so a later registration replaces the earlier one.
	 */
	public void registerSelectionListener(TreatmentSelectionListener listener) {
		mListener = listener;
	}


	public interface TreatmentSelectionListener {
		void onMedSelected(List<String> newSelectedList);
	}
}
