package org.renbenex.medtracker;

import org.renbenex.hapi.datadef.MHDataDef;

/**
 * Definition that stands for a registered group of definitions in the data entry list: its id is
 * the group id, and it is always a multi-entry row.
 */
class MTDataEntryGroupDataDef extends MHDataDef {

    private final String mGroupId;
    private final String mSection;

    MTDataEntryGroupDataDef(String groupId, String section) {
        mGroupId = groupId;
        mSection = section;
    }

    @Override
    public String getId() {
        return mGroupId;
    }

    @Override
    public String getName() {
        return mGroupId;
    }

    @Override
    public String getSection() {
        return mSection;
    }

    @Override
    public String getType() {
        return mGroupId;
    }

    @Override
    public boolean isMultiEntries() {
        return true;
    }
}
