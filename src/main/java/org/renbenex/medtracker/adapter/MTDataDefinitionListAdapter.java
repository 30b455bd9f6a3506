/*
 * Shows one section's data definitions, sorted by name, as editable rows. View type 0 is a
 * checkbox and view type 1 is a spinner backed by a single-choice dialog; each row shows the
 * current value from dataMap. Each edit goes to the OnUserInputDataChanged callback. A non-null
 * MTHealthData that it returns is put into the same map object that was passed to the constructor,
 * so later binds and dialogs show the new value.
 */
package org.renbenex.medtracker.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTHealthData;

@Instrumented
public class MTDataDefinitionListAdapter extends BaseAdapter {

    /**
     * The implementer receives the definition id and a value string: "true" or "false" for
     * checkboxes, or a choice id for single-select rows. It returns the record to cache, or null
     * to leave dataMap as it is.
     */
    public interface OnUserInputDataChanged {
        public MTHealthData onUserInputDataChanged(String itemId, String value);
    }

    private List<MHDataDef> definitions = null;
    private Map<String, MTHealthData> dataMap;
    private OnUserInputDataChanged dataChangedCallback;
    private Context context;

    public MTDataDefinitionListAdapter(Context context, String section, String appkey,
                                       Map<String, MTHealthData> dataMap, OnUserInputDataChanged callback) {
        definitions = MHDataDefManager.getInstance().getSectionDefinitions(section, appkey);
        // The list returned by the manager is sorted in place by definition name. Every position
        // used by getItem, getItemViewType and getView refers to this sorted order.
        Collections.sort(definitions,
                new Comparator<MHDataDef>() {

                    @Override
                    public int compare(MHDataDef lhs, MHDataDef rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });
        this.dataChangedCallback = callback;
        this.dataMap = dataMap;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns each definition's own view type, and ListView needs every such
        // value to be below this count.
        return 3;
    }

    @Override
    public int getCount() {
        return definitions.size();
    }

    @Override
    public Object getItem(int position) {
        return definitions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MHDataDef item = definitions.get(position);
        return item.getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MHDataDef item = definitions.get(position);

        ViewGroup customRowView = null;

        LayoutInflater li = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (item.getViewType()) {

            // checkbox row
            case 0:
                // A recycled convertView is reused without checking its layout. This relies on
                // ListView handing back only rows whose view type matches.
                if (convertView == null) {
                    customRowView = (ViewGroup) li.inflate(
                            R.layout.input_checkbox_item, null);
                } else {
                    customRowView = (ViewGroup) convertView;
                }
                configureCheckBox(customRowView, item);
                break;
            // single select dialog row
            case 1:
                if (convertView == null) {
                    customRowView = (ViewGroup) li.inflate(
                            R.layout.input_dialog_item, null);
                } else {
                    customRowView = (ViewGroup) convertView;
                }
                configureSingleSelectDialogItem(customRowView, item);
                break;
            // Any view type other than 0 or 1 fails the bind with a RuntimeException.
            default:
                throw new RuntimeException(
                        "Unrecognized input type requested");
        }
        // Both row layouts must contain a labelText view, because the label is set after the
        // switch for either type.
        TextView label = (TextView) customRowView.findViewById(R.id.labelText);
        label.setText(item.getName());
        return customRowView;
    }

    private void configureCheckBox(ViewGroup customRowView, final MHDataDef item) {
        final CheckBox checkbox = ((CheckBox) customRowView.findViewById(R.id.checkbox));
        // The box is checked only when a record exists, is not deleted and reads as boolean true.
        // A missing or deleted record shows unchecked.
        MTHealthData currentItem = dataMap.get(item.getId());
        if (currentItem != null) {
            if (!currentItem.isDeleted() && currentItem.getValueAsBoolean()) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }
        } else {
            checkbox.setChecked(false);
        }

        // The listener is attached again on every bind so that a recycled row reports changes for
        // its current item, not for an earlier one.
        ViewInstrumentation.setOnClickListener(checkbox, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox checkbox = (CheckBox) v;
                // isChecked is read after the click has toggled the box. Concatenating it gives
                // the string "true" or "false" that goes to the callback.
                MTHealthData hd = dataChangedCallback.onUserInputDataChanged(item.getId(), checkbox.isChecked() + "");
                if (hd != null) {
                    dataMap.put(item.getId(), hd);
                }
            }
        });

        // A tap anywhere on the row goes through performClick, so the checkbox toggles and the
        // listener above fires just as for a direct tap.
        ViewInstrumentation.setOnClickListener(customRowView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkbox.performClick();
            }
        });
    }

    private void configureSingleSelectDialogItem(
            final ViewGroup customRowView, final MHDataDef item) {

        Spinner valueSpinner = (Spinner) customRowView.findViewById(R.id.value_spinner);
        List<String> option = getChoiceValuesArrayList(item);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MTApp.getContext(), R.layout.data_entry_spinner_item, option);
        adapter.setDropDownViewResource(R.layout.data_entry_spinner_dropdown_item);
        valueSpinner.setAdapter(adapter);
        int index = 0;
        // The spinner matches the stored value against choice names, not ids, and falls back to
        // index 0 when the record is missing, deleted or matches no name.
        if (dataMap.get(item.getId()) != null && !dataMap.get(item.getId()).isDeleted()) {
            index = getIndexOfData(dataMap.get(item.getId()).getValueAsStringValue(), item);
        }
        valueSpinner.setSelection(index);

        customRowView.setTag(item);
        ViewInstrumentation.setOnClickListener(customRowView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so its checked item reflects dataMap at the
                // moment of the tap.
                AlertDialog dialog = getSingleSelectAlertDialog(item, customRowView);
                dialog.show();
            }
        });
    }

    private AlertDialog getSingleSelectAlertDialog(final MHDataDef item,
                                                   final ViewGroup vg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(item.getName());

        // Unlike the spinner, this lookup matches the stored value against choice ids and ignores
        // the deleted flag. A record whose value matches no id makes getSelectedIndex throw.
        int selectedIndex = getSelectedIndex(item);

        dialogBuilder.setSingleChoiceItems(
                getChoiceValuesArray(item), selectedIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The callback receives the choice id, while the spinner below is driven
                        // by the choice name.
                        String valueId = item.getChoices().get(which).getId();
                        MTHealthData hd = dataChangedCallback.onUserInputDataChanged(item.getId(), valueId);
                        if (hd != null) {
                            dataMap.put(item.getId(), hd);
                        }
                        /** Update actual view **/

                        Spinner valueSpinner = (Spinner) vg.findViewById(R.id.value_spinner);
                        // The spinner in the tapped row is rebuilt and reselected directly,
                        // without waiting for the adapter to rebind.
                        List<String> option = getChoiceValuesArrayList(item);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MTApp.getContext(), R.layout.data_entry_spinner_item, option);
                        adapter.setDropDownViewResource(R.layout.data_entry_spinner_dropdown_item);
                        valueSpinner.setAdapter(adapter);
                        int index = 0;
                        // For which above 0, the name lookup finds the first choice with that
                        // name. With choices named A, B and A, picking which = 2 selects spinner
                        // index 0.
                        if (which != 0) {
                            String singleSelectValue = item.getChoices().get(which).getName();
                            index = getIndexOfData(singleSelectValue,
                                    item);
                        }
                        valueSpinner.setSelection(index);
                    }
                });
        dialogBuilder.setNegativeButton(
                MTApp.getContext().getString(R.string.General_Cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves both dataMap and the spinner unchanged.
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = dialogBuilder.create();

        return dialog;
    }

    private List<String> getChoiceValuesArrayList(MHDataDef item) {
        int size = item.getChoices().size();
        List<String> choiceValues = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            choiceValues.add(item.getChoices().get(i).getName());
        }
        return choiceValues;
    }

    /**
     * This is a linear search that returns the first index whose choice name equals value. It
     * returns 0 when there are no choices or no match, so it never returns an out-of-range index.
     */
    private int getIndexOfData(String value, MHDataDef item) {
        List<String> options = getChoiceValuesArrayList(item);
        if (options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).equals(value)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * With no record the dialog preselects choice 0. Otherwise it returns the position of the
     * first choice whose id equals the stored value.
     */
    private int getSelectedIndex(MHDataDef item) {
        MTHealthData hd = dataMap.get(item.getId());
        if (hd != null) {
            int i = 0;
            for (MHDataDef.MHDataDefChoice choice : item.getChoices()) {
                if (!choice.getId().equals(hd.getValue())) {
                    i++;
                } else {
                    return i;
                }
            }
            throw new RuntimeException("Invalid value provided for value key : " + item.getId());
        }
        return 0;
    }

    /**
     * This gives the same names in the same order as getChoiceValuesArrayList, but as the array
     * form that setSingleChoiceItems takes. A dialog index therefore lines up with a spinner
     * index.
     */
    private String[] getChoiceValuesArray(MHDataDef item) {
        int size = item.getChoices().size();
        String[] choiceValues = new String[size];
        for (int i = 0; i < size; i++) {
            choiceValues[i] = item.getChoices().get(i).getName();
        }
        return choiceValues;
    }
}
