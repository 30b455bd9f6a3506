package org.renbenex.medtracker.branding;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/**
 * Holds the brand the app shows. The current brand is the app's own: its URL scheme and its brand
 * colour from the resources.
 */
public class MTBrandManager {

    private static MTBrandManager sInstance;

    private MTBrand mCurrentBrand;

    public static synchronized MTBrandManager getInstance() {
        if (sInstance == null) {
            sInstance = new MTBrandManager();
        }
        return sInstance;
    }

    private MTBrandManager() {
    }

    public synchronized MTBrand getCurrentBrand() {
        if (mCurrentBrand == null) {
            mCurrentBrand = new MTBrand(MTValues.getAppURLScheme(),
                    MTValues.getColor(R.color.brand_primary_color));
        }
        return mCurrentBrand;
    }
}
