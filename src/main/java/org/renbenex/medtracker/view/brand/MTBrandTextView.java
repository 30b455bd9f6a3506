package org.renbenex.medtracker.view.brand;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.renbenex.medtracker.branding.MTBrandManager;

/**
 * A text in the brand colour. The brand colour is the current brand's, unless the layout sets a
 * text colour or setTextColorAndUpdateBrand gives another one. A forced colour shows until
 * resetBrandingColor puts the brand colour back.
 */
public class MTBrandTextView extends TextView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int mBrandColor;

    public MTBrandTextView(Context context) {
        super(context);
        init(null);
    }

    public MTBrandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MTBrandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null && attrs.getAttributeValue(ANDROID_NS, "textColor") != null) {
            mBrandColor = getCurrentTextColor();
        } else if (!isInEditMode()) {
            mBrandColor = MTBrandManager.getInstance().getCurrentBrand().getPrimaryColor();
            setTextColor(mBrandColor);
        }
    }

    /**
     * Shows the colour and makes it this view's brand colour.
     */
    public void setTextColorAndUpdateBrand(int color) {
        mBrandColor = color;
        setTextColor(color);
    }

    /**
     * Shows the colour for now; the brand colour is kept for resetBrandingColor.
     */
    public void setForceUpdateColor(int color) {
        setTextColor(color);
    }

    public void resetBrandingColor() {
        setTextColor(mBrandColor);
    }
}
