package org.renbenex.medtracker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Shows a plain alert with a message and one or two buttons. A null or empty title shows no
 * title. Each button's listener runs, then the alert closes.
 */
public class MTConfirmationDialog {

    public static AlertDialog Confirm(Context context, String title, String message, String positiveText,
            DialogInterface.OnClickListener positiveListener) {
        return Confirm(context, title, message, positiveText, positiveListener, null, null);
    }

    /**
     * The negative button is left out when its text is null.
     */
    public static AlertDialog Confirm(Context context, String title, String message, String positiveText,
            DialogInterface.OnClickListener positiveListener, String negativeText,
            DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
