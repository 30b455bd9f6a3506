package org.renbenex.medtracker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import org.renbenex.medtracker.R;

/**
 * A modal spinner with a "Loading..." line, shown while a long task runs. It can't be cancelled
 * by the user; the task dismisses it.
 */
public class MTLoadingDialog extends Dialog {

    public MTLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing when the owning activity is already finishing, which would make the window
     * fail to attach.
     */
    @Override
    public void show() {
        Context context = getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
    }

    /**
     * Safe to call when the dialog is not showing.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
