package org.renbenex.medtracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;

/**
 * The data definitions as the data entry screens list them. A registered group stands for several
 * definitions of one section (every medication of "Treatments", for example): the entry list shows
 * one multi-entry row under the group id in their place, and the views registered for that id edit
 * the members.
 */
public class MTDataEntryDataDefManager {

    private static MTDataEntryDataDefManager sInstance;

    /** section -> group id -> ids of the definitions grouped under it */
    private final Map<String, Map<String, List<String>>> mGroups = new HashMap<String, Map<String, List<String>>>();

    public static synchronized MTDataEntryDataDefManager getInstance() {
        if (sInstance == null) {
            sInstance = new MTDataEntryDataDefManager();
        }
        return sInstance;
    }

    /**
     * Groups these definitions of the section under groupId. Registering the same group again
     * replaces its members.
     */
    public synchronized void registerGroup(List<MHDataDef> dataDefs, String section, String groupId) {
        List<String> memberIds = new ArrayList<String>();
        if (dataDefs != null) {
            for (MHDataDef dataDef : dataDefs) {
                memberIds.add(dataDef.getId());
            }
        }
        Map<String, List<String>> sectionGroups = mGroups.get(section);
        if (sectionGroups == null) {
            sectionGroups = new HashMap<String, List<String>>();
            mGroups.put(section, sectionGroups);
        }
        sectionGroups.put(groupId, memberIds);
    }

    /**
     * The section's definitions for the app key, in their usual order, where the members of each
     * group are replaced by a single group definition at the place of the first member. A group
     * with no member among them is added at the end, so its row is always offered.
     */
    public synchronized List<MHDataDef> getSectionDefinitions(String section, String appKey) {
        List<MHDataDef> result = new ArrayList<MHDataDef>();
        Map<String, List<String>> sectionGroups = mGroups.get(section);
        List<MHDataDef> definitions = MHDataDefManager.getInstance().getSectionDefinitions(section, appKey);
        List<String> groupsAdded = new ArrayList<String>();

        if (definitions != null) {
            for (MHDataDef dataDef : definitions) {
                String groupId = getGroupId(sectionGroups, dataDef.getId());
                if (groupId == null) {
                    result.add(dataDef);
                } else if (!groupsAdded.contains(groupId)) {
                    groupsAdded.add(groupId);
                    result.add(new MTDataEntryGroupDataDef(groupId, section));
                }
            }
        }
        if (sectionGroups != null) {
            for (String groupId : sectionGroups.keySet()) {
                if (!groupsAdded.contains(groupId)) {
                    result.add(new MTDataEntryGroupDataDef(groupId, section));
                }
            }
        }
        return result;
    }

    /**
     * The definition listed under this id in one of the app's sections (a group id gives the group
     * definition), or null.
     */
    public MHDataDef getDataDefinition(String fieldId, String appKey) {
        List<String> sections = MHDataDefManager.getInstance().getSectionsByAppKey(appKey);
        if (sections == null || fieldId == null) {
            return null;
        }
        for (String section : sections) {
            for (MHDataDef dataDef : getSectionDefinitions(section, appKey)) {
                if (fieldId.equals(dataDef.getId())) {
                    return dataDef;
                }
            }
        }
        return null;
    }

    private static String getGroupId(Map<String, List<String>> sectionGroups, String fieldId) {
        if (sectionGroups != null) {
            for (Map.Entry<String, List<String>> group : sectionGroups.entrySet()) {
                if (group.getValue().contains(fieldId)) {
                    return group.getKey();
                }
            }
        }
        return null;
    }
}
