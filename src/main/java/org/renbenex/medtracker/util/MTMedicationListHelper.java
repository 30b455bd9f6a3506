package org.renbenex.medtracker.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * The medications the app knows: the definitions of its "Treatments" section. A medication name
 * is also the field id its intakes are recorded under (value true). The user's own selection is
 * kept by the app (SSMedicationListHelper).
 */
public class MTMedicationListHelper {

    static final String SECTION = "Treatments";
    static final int RECENT_DAYS = 30;

    private static List<MHDataDef> medications() {
        return MHDataDefManager.getInstance().getDataDefinitions(SECTION, MTValues.getAppKey());
    }

    public static List<String> getAllMedsName() {
        ArrayList<String> names = new ArrayList<String>();
        for (MHDataDef dataDef : medications()) {
            names.add(dataDef.getId());
        }
        return names;
    }

    /**
     * The medications suggested first.
     */
    public static List<String> getPopularMed() {
        ArrayList<String> names = new ArrayList<String>();
        for (MHDataDef dataDef : medications()) {
            if (dataDef.isPopular()) {
                names.add(dataDef.getId());
            }
        }
        return names;
    }

    /**
     * The medications recorded in the last 30 days, the most recently taken first.
     */
    public static List<String> getRecentMedsName() {
        Calendar from = MTDateUtil.getLocalMidnight(new Date());
        from.add(Calendar.DAY_OF_MONTH, -RECENT_DAYS);
        List<MTHealthData> records = DBQuery.queryAll(getAllMedsName(), from.getTime(), new Date());
        ArrayList<String> names = new ArrayList<String>();
        for (int i = records.size() - 1; i >= 0; i--) {
            String name = records.get(i).getFieldId();
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
