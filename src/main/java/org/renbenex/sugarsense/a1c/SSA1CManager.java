/*
 * Recomputes a 30-day A1C estimate in a background task and stores it as today's "Estimated A1c"
 * health record, then notifies one registered listener. calculateAndSaveA1CforDate runs
 * SSA1CHelper.calculateA1C and hands the result to saveA1C. saveA1C starts a second task to find
 * or create the record and writes the value in that task's completion step.
 */
package org.renbenex.sugarsense.a1c;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

public class SSA1CManager {

    public static interface A1cUpdateListener {
        public void onA1CUpdated();
    }

    /**
     * Only one listener is kept; registering replaces the previous one, and registering null stops
     * notifications.
     */
    private static A1cUpdateListener mListener;

    public static void calculateAndSaveA1C() {
        calculateAndSaveA1CforDate();
    }


    public static void calculateAndSaveA1CforDate() {

        new MHAsyncTask<Void>() {

            @Override
            public Void doInBackground() {

                int a1cDays = 30;
                float calculatedA1C = SSA1CHelper.calculateA1C(a1cDays);
                saveA1C(calculatedA1C);
                return null;
            }


            @Override
            public void onPostExecute(Void object) {

            }

        }.execute();


    }


    public static void saveA1C(final float a1cValue) {

        // 0 is the helper's no-estimate result, so then nothing is stored and no listener is
        // called.
        if (a1cValue != 0) {

            new MHAsyncTask<MTHealthData>() {

                @Override
                public MTHealthData doInBackground() {

                    MTHealthData data;

                    //get midnight today
                    Calendar cal = MTDateUtil.getLocalMidnight(Calendar.getInstance());
                    // One millisecond before midnight, so a record stamped exactly at midnight
                    // counts as today's. When such a record is found it is reused, so a later
                    // recalculation the same day overwrites it instead of adding another.
                    cal.add(Calendar.MILLISECOND, -1);

                    data = DBQuery.queryLatestInRange("Estimated A1c", cal.getTime(), new Date());

                    if (data == null) {
                        data = new MTHealthData(new Date(), "Estimated A1c", 0);
                    }

                    return data;
                }


                @Override
                public void onPostExecute(MTHealthData data) {
                    data.setValue(a1cValue);
                    data.saveInBackground();

                    if (mListener != null) {
                        mListener.onA1CUpdated();
                    }
                }

            }.execute();

        }
    }

    public static void registerA1cUpdateListener(A1cUpdateListener listener) {
        mListener = listener;
    }


}
