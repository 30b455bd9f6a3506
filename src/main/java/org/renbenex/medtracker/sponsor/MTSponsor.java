package org.renbenex.medtracker.sponsor;

import org.json.JSONObject;

/**
 * A sponsor of the app as the backend lists it: its name (used in the "Learn more at"
 * section title) and the title of its menu item.
 */
public class MTSponsor {

    static final String KEY_NAME = "name";
    static final String KEY_MENU_TITLE = "menu_title";

    private final String mName;
    private final String mMenuTitle;

    /**
     * A missing menu title falls back to the name.
     */
    public MTSponsor(JSONObject json) {
        mName = json.optString(KEY_NAME);
        mMenuTitle = json.optString(KEY_MENU_TITLE, mName);
    }

    public String getName() {
        return mName;
    }

    public String getMenuTitle() {
        return mMenuTitle;
    }
}
