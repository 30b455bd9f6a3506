/*
 * Home-screen bouncing button that supplies btn_animation as its image; its three constructors
 * only pass their arguments to MTBouncingButton.
 */
package org.renbenex.sugarsense.view;

import android.content.Context;
import android.util.AttributeSet;

import org.renbenex.medtracker.view.MTBouncingButton;
import org.renbenex.sugarsense.R;

public class SSHomeScrollButton extends MTBouncingButton {

    public SSHomeScrollButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SSHomeScrollButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSHomeScrollButton(Context context) {
        super(context);
    }


    /**
     * The only behaviour this subclass changes.
     */
    @Override
    public int getImageResource() {
        return R.drawable.btn_animation;
    }
}
