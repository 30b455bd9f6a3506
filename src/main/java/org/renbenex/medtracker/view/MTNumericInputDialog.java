package org.renbenex.medtracker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.renbenex.medtracker.R;

/**
 * Asks for a number in the given unit. The field starts with the current value (empty for 0);
 * Save returns the typed number, and an empty or unreadable field returns 0.
 */
public class MTNumericInputDialog {

    public interface MTNumericInputDialogInterface {
        void dialogDidFinishWithValue(float value);

        void dialogDidCancel();
    }

    public static void showNumericInputDialog(Activity activity, String title, float value, String unit,
                                                     final MTNumericInputDialogInterface listener) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);

        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setSingleLine(true);
        if (value != 0) {
            input.setText(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value));
            input.setSelection(input.getText().length());
        }
        content.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView unitView = new TextView(activity);
        unitView.setText(unit == null ? "" : unit);
        content.addView(unitView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(activity.getString(R.string.General_Save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        float entered = 0;
                        try {
                            entered = Float.parseFloat(input.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            // empty or unreadable input counts as 0
                        }
                        if (listener != null) {
                            listener.dialogDidFinishWithValue(entered);
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.General_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.dialogDidCancel();
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
