package org.renbenex.medtracker.activity.icons;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.util.MTValues;

/**
 * Base of the screens that choose which data field a calendar legend icon stands for. The icon
 * slot comes in the "icon_number" extra (a decimal string, as the legend list sends it).
 * Subclasses give the layout, read the current key of every slot, and store a choice.
 */
public abstract class MTLegendSelectionActivity extends MTBaseActivity {

    private static final String EXTRA_ICON_NUMBER = "icon_number";

    protected String mAppKey;
    protected int mIconNumber;

    public abstract int getLayoutResourceId();

    /**
     * The field key of every icon slot, by slot number.
     */
    public abstract List<String> getLegendIconKeys();

    public abstract void onLegendIconSelected(int iconNumber, String dataDefinitionKey);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        setTitle(MTValues.getString(R.string.Calendar_Legend));

        mAppKey = MTValues.getAppKey();
        mIconNumber = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get(EXTRA_ICON_NUMBER) != null) {
            try {
                mIconNumber = Integer.parseInt(extras.get(EXTRA_ICON_NUMBER).toString());
            } catch (NumberFormatException e) {
                // an unreadable slot keeps slot 0
            }
        }
    }

    /**
     * Offers the definitions by their translated names, with the slot's current field checked.
     * A choice is stored for the slot and the screen closes.
     */
    protected void displayDataDefinitionPicker(final List<MHDataDef> definitions, String title) {
        String[] names = new String[definitions.size()];
        int checkedIndex = -1;
        List<String> currentKeys = getLegendIconKeys();
        String currentKey = mIconNumber < currentKeys.size() ? currentKeys.get(mIconNumber) : null;

        for (int i = 0; i < definitions.size(); i++) {
            MHDataDef definition = definitions.get(i);
            names[i] = MTDataDefInternationalizationManager.getInstance()
                    .getInternationalizedStringForFieldName(definition.getName()).getInternationalizedString();
            if (definition.getId().equals(currentKey)) {
                checkedIndex = i;
            }
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(names, checkedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onLegendIconSelected(mIconNumber, definitions.get(which).getId());
                        finish();
                    }
                })
                .setNegativeButton(MTValues.getString(R.string.General_Cancel), null)
                .show();
    }
}
