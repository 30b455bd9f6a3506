package org.renbenex.medtracker.model.theme;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * A colour theme the user can pick: its id (what is stored as the preference), its name and its
 * main colour.
 */
public class MTTheme {

    private final String mId;
    private final String mName;
    private final int mColor;

    /**
     * Reads {"id", "name", "color": "#RRGGBB"}.
     */
    public MTTheme(JSONObject json) {
        mId = json.optString("id");
        mName = json.optString("name");
        mColor = Color.parseColor(json.optString("color", "#FFFFFF"));
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MTTheme && mId.equals(((MTTheme) o).mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
