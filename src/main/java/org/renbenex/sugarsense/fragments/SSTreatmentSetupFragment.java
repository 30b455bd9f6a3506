/*
 * Fragment for treatment setup that only renders and forwards events; the decisions are made by
 * SSTreatmentSetupFragmentViewModel. Taps on the treatment type row or inside the medication list,
 * medication selections from SSMedsSetupAdapter, and type choices all go to the view model. The
 * view model calls back through presentTreatmentTypeSelection to open a single-choice dialog, and
 * through renderModel to update the type label, the adapter and which of the two setup panels
 * shows. onActivityCreated must finish before any callback arrives, because it creates the views,
 * the adapter and the view model.
 */
package org.renbenex.sugarsense.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.adapter.SSMedsSetupAdapter;
import org.renbenex.sugarsense.fragments.viewmodel.SSTreatmentSetupFragmentViewModel;
import org.renbenex.sugarsense.util.SSMedicationListHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SSTreatmentSetupFragment extends MTFragment
        implements SSMedsSetupAdapter.TreatmentSelectionListener, SSTreatmentSetupFragmentViewModel.SSTreatmentSetupFragmentView {

    /**
     * List with sticky section headers that shows the medications offered by mSetupAdapter.
     */
    private StickyListHeadersListView mListView;
    private SSMedsSetupAdapter mSetupAdapter;
    /**
     * The type selection panel and the full setup panel; renderModel switches their visibility
     * from the model's flags.
     */
    private View typeSelectView;
    private View fullSetupView;
    private TextView typeTextView;
    private View typeSelectContainerView;

    /**
     * Created at the end of onActivityCreated; the click listeners read it only when a tap
     * arrives, by which time it is assigned.
     */
    public SSTreatmentSetupFragmentViewModel mViewModel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        typeSelectView = findViewById(R.id.type_selection_view);
        fullSetupView = findViewById(R.id.full_treatment_setup_view);

        typeTextView = (TextView) findViewById(R.id.tv_treatment_type);
        typeSelectContainerView = findViewById(R.id.treatment_type_container);
        // The type container and the adapter's own click listener both lead to
        // onTreatmentTypeClicked, so the type picker opens from either place.
        typeSelectContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.onTreatmentTypeClicked();
            }
        });

        mListView = (StickyListHeadersListView) findViewById(R.id.full_select_view);
        // Stops list rows from being drawn beneath the sticky header.
        mListView.setDrawingListUnderStickyHeader(false);

        // The adapter starts from the medications that SSMedicationListHelper reports as already
        // selected.
        mSetupAdapter = new SSMedsSetupAdapter(getActivity(),
                SSMedicationListHelper.getSelectedMeds(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewModel.onTreatmentTypeClicked();
            }
        });

        // Registers this fragment as the adapter's selection listener, so adapter selections
        // arrive in onMedSelected.
        mSetupAdapter.registerSelectionListener(this);
        mListView.setAdapter(mSetupAdapter);

        // Built only after every view and the adapter exist, since renderModel uses typeTextView,
        // mSetupAdapter and both panels.
        mViewModel = new SSTreatmentSetupFragmentViewModel(this);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_treatment_setup;
    }

    @Override
    public void onMedSelected(List<String> selectedMeds) {
        mViewModel.onMedicationTypesSelected(selectedMeds);
    }

    /**
     * Not part of either interface; it just passes the chosen type string on to the view model.
     */
    public void onTypeSelected(String type) {
        mViewModel.onTreatmentTypeSelected(type);
    }

    @Override
    public void presentTreatmentTypeSelection(String[] selections, int preSelectedIndex, MTViewUtil.MTSingleSelectAlertDialogListener result) {
        // Wraps each type string in a dialog list item with the flag set to true. An empty array
        // produces a dialog with no choices.
        MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[selections.length];
        for (int i = 0; i < selections.length; i++) {
            String selection = selections[i];
            items[i] = new MTAlertDialogListViewItem(selection, true);
        }
        // The view model supplies preSelectedIndex and the result listener, so the chosen index
        // goes straight back to it and this fragment does not handle it.
        AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(
                getActivity(),
                MTValues.getString(R.string.Android_Category_Treatment_Type),
                items, preSelectedIndex, result);
        // The dialog is queued with MTNavigation instead of being shown here.
        MTNavigation.queueDialogForPrompting(dialog);

    }

    @Override
    public void renderModel(SSTreatmentSetupFragmentViewModel.SSTreatmentSetupFragmentModel model) {
        // The same type text fills the label and is passed to the adapter, which keeps the two in
        // step.
        typeTextView.setText(model.getTreatmentTypeText());

        mSetupAdapter.updateTreatmentType(model.getTreatmentTypeText());

        // Hidden panels use INVISIBLE rather than GONE, so they keep their space in the layout.
        typeSelectView.setVisibility(model.getTypeSelectionVisibility() ? View.VISIBLE : View.INVISIBLE);
        fullSetupView.setVisibility(model.getFullSetupVisibility() ? View.VISIBLE: View.INVISIBLE);
    }

}
