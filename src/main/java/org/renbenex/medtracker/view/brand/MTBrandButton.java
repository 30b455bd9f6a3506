/*
 * Gives a Button the current brand's primary colour as a rounded background and white text, once,
 * at construction. Constructors used from a layout first check which of those two attributes the
 * layout tag sets and leave those alone, while the code-only constructor applies both. A later
 * brand change does not restyle an existing button.
 */
package org.renbenex.medtracker.view.brand;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import org.renbenex.medtracker.branding.MTBrandManager;

/**
 * A button in the current brand's colour: a rounded brand-coloured background with white text.
 * A background or text colour set in the layout is kept.
 */
public class MTBrandButton extends Button {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public MTBrandButton(Context context) {
        super(context);
        applyBrand(true, true);
    }

    public MTBrandButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBrand(attrs);
    }

    public MTBrandButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBrand(attrs);
    }

    /**
     * Only attributes written on the layout tag itself are seen, so a background or text colour
     * that comes from a style or theme counts as not set and is overwritten.
     */
    private void applyBrand(AttributeSet attrs) {
        boolean ownBackground = attrs != null && attrs.getAttributeValue(ANDROID_NS, "background") != null;
        boolean ownTextColor = attrs != null && attrs.getAttributeValue(ANDROID_NS, "textColor") != null;
        applyBrand(!ownBackground, !ownTextColor);
    }

    private void applyBrand(boolean background, boolean textColor) {
        // In the layout editor nothing is applied, so the preview keeps the default look and
        // MTBrandManager is not called.
        if (isInEditMode()) {
            return;
        }
        if (background) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(MTBrandManager.getInstance().getCurrentBrand().getPrimaryColor());
            // Corner radius of 4dp converted to pixels, e.g. 8px at density 2.
            shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            setBackgroundDrawable(shape);
        }
        if (textColor) {
            setTextColor(Color.WHITE);
        }
    }
}
