package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch used in the settings and reminder rows.
 */
public class MTSwitch extends Switch {

    public MTSwitch(Context context) {
        super(context);
    }

    public MTSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
