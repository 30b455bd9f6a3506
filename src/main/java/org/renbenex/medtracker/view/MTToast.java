package org.renbenex.medtracker.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that can be made and shown from any thread: showing it off the main thread posts the
 * show to the main looper.
 */
public class MTToast {

    private final Toast mToast;

    private MTToast(Toast toast) {
        mToast = toast;
    }

    public static MTToast makeText(Context context, CharSequence text, int duration) {
        return new MTToast(Toast.makeText(context, text, duration));
    }

    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mToast.show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mToast.show();
                }
            });
        }
    }
}
