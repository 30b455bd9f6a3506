package org.renbenex.medtracker.diabetes;

/**
 * A target blood glucose range in mg/dL: readings below the hypo threshold are low, at or
 * above the hyper threshold high. The min and max levels bound the scale the range is picked on.
 */
public class MTDiabetesRange {

    public static final int MIN_LEVEL = 40;
    public static final int MAX_LEVEL = 400;

    private final int mHypoThreadHold;
    private final int mHyperThreadHold;

    public MTDiabetesRange(int hypoThreadHold, int hyperThreadHold) {
        mHypoThreadHold = hypoThreadHold;
        mHyperThreadHold = hyperThreadHold;
    }

    public int getHypoThreadHold() {
        return mHypoThreadHold;
    }

    public int getHyperThreadHold() {
        return mHyperThreadHold;
    }

    public int getMinLevel() {
        return MIN_LEVEL;
    }

    public int getMaxLevel() {
        return MAX_LEVEL;
    }
}
