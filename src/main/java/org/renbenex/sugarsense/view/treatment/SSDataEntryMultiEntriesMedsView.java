/*
 * Lists the day's medication entries. Every known medication name is gathered on the calling
 * thread, and the database query for those names on mDate runs in a background task. The result is
 * handed to the base list when the task completes.
 */
package org.renbenex.sugarsense.view.treatment;

import android.content.Context;

import java.util.List;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTMedicationListHelper;
import org.renbenex.medtracker.view.dataentry.MTDataEntryMultiEntriesView;

public class SSDataEntryMultiEntriesMedsView extends MTDataEntryMultiEntriesView {

    public SSDataEntryMultiEntriesMedsView(Context context) {
        super(context);
    }

    @Override
    public void getUserData() {
        final List<String> allMeds = MTMedicationListHelper.getAllMedsName();
        MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<List<MTHealthData>>() {
            @Override
            public List<MTHealthData> runOnBackground() {
                // Only the query runs in the background. The rows are filled in runOnPostExecute
                // once the list is ready.
                return DBQuery.queryAll(allMeds, mDate);
            }

            @Override
            public void runOnPostExecute(List<MTHealthData> medsListData) {
                populateListHealthData(medsListData);
            }
        }).execute();
    }
}
