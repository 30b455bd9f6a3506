/*
 * Shows an alert dialog whose only content is a single-line text field, prefilled with the given
 * text and with the cursor placed at its end. Save hands the trimmed text to the listener's
 * dialogDidFinishWithText. The Cancel button, and any other way the dialog is cancelled, reach the
 * listener through dialogDidCancel. A null listener is allowed, and then both outcomes are simply
 * dropped.
 */
package org.renbenex.medtracker.view.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import org.renbenex.medtracker.R;

/**
 * Asks for one line of text in an alert dialog. The text is typed freely (a server name, a number
 * of steps...) and handed back as typed; the caller parses it.
 */
public class MTTextInputDialog {

    /**
     * Exactly one of the two methods is called for each dialog shown, depending on whether Save
     * was pressed or the dialog was cancelled.
     */
    public interface MTTextInputDialogListener {
        void dialogDidFinishWithText(String text);

        void dialogDidCancel();
    }

    public static void showNumericInputDialog(Activity activity, String title, String text,
                                                     final MTTextInputDialogListener listener) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);
        // A null text gives an empty field rather than failing.
        input.setText(text == null ? "" : text);
        // Putting the cursor at the end lets the user append to the prefilled value without
        // tapping first.
        input.setSelection(input.getText().length());

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(activity.getString(R.string.General_Save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Leading and trailing spaces are removed, so a value of only spaces
                            // arrives as an empty string.
                            listener.dialogDidFinishWithText(input.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.General_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() goes through the OnCancelListener below, so the Cancel button
                        // and the back key end in the same dialogDidCancel call.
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
