package org.renbenex.medtracker.diabetes.migration;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Copies the diabetes type from the newest "Diabetes Type" record into the preferences, where
 * MTDiabetesManager reads it. Roman-numeral names become digit names ("Type II" to "Type 2").
 * Runs until a type has been copied.
 */
public class MTDiabetesTypeMigration {

    public void migrate() {
        MTDiabetesManager manager = MTDiabetesManager.getInstance();
        if (manager.getDiabletesType().length() > 0) {
            return;
        }
        MTHealthData data = DBQuery.getDiabetesTypeData();
        if (data == null) {
            return;
        }
        String type = data.getValueAsStringValue();
        if (type.equals("Type I")) {
            type = "Type 1";
        } else if (type.equals("Type II")) {
            type = "Type 2";
        }
        manager.setDiabetesType(type);
    }
}
