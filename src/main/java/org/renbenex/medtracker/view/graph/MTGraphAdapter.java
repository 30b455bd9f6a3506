package org.renbenex.medtracker.view.graph;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Supplies the points an MTGraphView draws: one or more series of dated values. The graph shows
 * getNumberOfDatesInRange() days at a time and is told to redraw through notifyDataSetChanged().
 */
public abstract class MTGraphAdapter {

    /**
     * How a series is drawn: connected points, separate dots, or one bar per point.
     */
    public enum SeriesType {
        LINE, POINTS, BAR
    }

    /**
     * A value at a moment in time.
     */
    public static class MTGraphPoint {
        public final Date date;
        public final float value;

        public MTGraphPoint(Date date, float value) {
            this.date = date;
            this.value = value;
        }
    }

    /**
     * Points drawn the same way and in one colour. A series on the secondary axis is scaled on its
     * own, e.g. glucose drawn over steps.
     */
    public static class MTGraphSeries {
        public final SeriesType type;
        public final int color;
        public final boolean secondaryAxis;
        public final List<MTGraphPoint> points;

        public MTGraphSeries(SeriesType type, int color, boolean secondaryAxis, List<MTGraphPoint> points) {
            this.type = type;
            this.color = color;
            this.secondaryAxis = secondaryAxis;
            this.points = points;
        }
    }

    private int mNumberOfDatesInRange = 7;
    private final List<MTGraphView> mGraphViews = new ArrayList<MTGraphView>();

    /**
     * All the series, with points in date order.
     */
    public abstract List<MTGraphSeries> getSeries();

    /**
     * Label of a value on the primary axis.
     */
    public String getAxisLabel(float value) {
        return String.valueOf(Math.round(value));
    }

    /**
     * Optional band drawn behind the primary series (e.g. the target range), or null.
     */
    public float[] getPrimaryBand() {
        return null;
    }

    public int getNumberOfDatesInRange() {
        return mNumberOfDatesInRange;
    }

    public void setNumberOfDatesInRange(int days) {
        mNumberOfDatesInRange = Math.max(1, days);
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        for (MTGraphSeries series : getSeries()) {
            if (series.points != null && !series.points.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    void registerGraphView(MTGraphView view) {
        if (!mGraphViews.contains(view)) {
            mGraphViews.add(view);
        }
    }

    void unregisterGraphView(MTGraphView view) {
        mGraphViews.remove(view);
    }

    public void notifyDataSetChanged() {
        for (MTGraphView view : new ArrayList<MTGraphView>(mGraphViews)) {
            view.onAdapterChanged(this);
        }
    }
}
