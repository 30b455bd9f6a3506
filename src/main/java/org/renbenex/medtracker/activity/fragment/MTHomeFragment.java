package org.renbenex.medtracker.activity.fragment;

import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Base of the app's home screen. Each time it is shown it reports its screen path, and it
 * downloads the fields it shows for the days up to getCurrentDate(), then refreshes through
 * updateUI() once the downloaded records are in.
 */
public abstract class MTHomeFragment extends MTFragment {

    /** Days before the current date that are downloaded (the longest range home shows). */
    private static final int DOWNLOAD_DAYS = 90;

    private String mPath;

    /**
     * The path of this screen, sent to analytics each time it is shown.
     */
    public void setPath(String path) {
        mPath = path;
    }

    /**
     * The fields home shows, downloaded from the server for the recent days.
     */
    public abstract List<String> getFieldIDsToDownload();

    /**
     * The end of the range home shows.
     */
    public abstract Date getCurrentDate();

    /**
     * Reloads home's figures from the database.
     */
    public abstract void updateUI();

    @Override
    public void onResume() {
        super.onResume();
        if (mPath != null) {
            MTEasyTracker.sendScreenView(mPath);
        }
        downloadData();
        refreshWhenAttached();
    }

    /**
     * A refresh that finishes before the view is on screen is skipped by updateUI's visibility
     * check, so home refreshes again once its view is attached.
     */
    private void refreshWhenAttached() {
        final View view = getView();
        if (view == null || view.getWindowToken() != null) {
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (isFragmentVisible()) {
                    updateUI();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void downloadData() {
        List<String> fields = getFieldIDsToDownload();
        if (fields == null || fields.isEmpty()) {
            return;
        }
        Date to = getCurrentDate();
        Calendar from = Calendar.getInstance();
        from.setTime(to);
        from.add(Calendar.DAY_OF_MONTH, -DOWNLOAD_DAYS);
        MTQuery.getAllHealthData(fields, from.getTime(), to, new MTQuery.MTHealthDataListListener() {
            @Override
            public void onHealtHData(List<MTHealthData> healthDataList, boolean isSync) {
                // The local answer is already on screen; only the downloaded one can add records.
                if (isSync && isFragmentVisible()) {
                    updateUI();
                }
            }
        });
    }
}
