package org.renbenex.hapi.datadef;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The definition of one kind of health data: its field id, display name, section, value type,
 * whether a day may hold several entries, the app keys it belongs to and, for single-choice
 * fields, the choices (a record stores the choice id).
 */
public class MHDataDef {

    /** View type of a row edited with a checkbox. */
    public static final int VIEW_TYPE_CHECKBOX = 0;
    /** View type of a row edited by picking one of the choices. */
    public static final int VIEW_TYPE_SINGLE_CHOICE = 1;

    public static class MHDataDefChoice {
        private final String mId;
        private final String mName;

        public MHDataDefChoice(String id, String name) {
            mId = id;
            mName = name;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }
    }

    private String mId;
    private String mName;
    private String mSection;
    private String mType;
    private boolean mMultiEntries;
    private boolean mPopular;
    private final List<String> mAppKeys = new ArrayList<String>();
    private final List<MHDataDefChoice> mChoices = new ArrayList<MHDataDefChoice>();

    protected MHDataDef() {
    }

    public MHDataDef(JSONObject json) throws JSONException {
        mId = json.getString("id");
        mName = json.optString("name", mId);
        mSection = json.getString("section");
        mType = json.optString("type", null);
        mMultiEntries = json.optBoolean("multi_entries", false);
        mPopular = json.optBoolean("popular", false);
        JSONArray appKeys = json.optJSONArray("app_keys");
        for (int i = 0; appKeys != null && i < appKeys.length(); i++) {
            mAppKeys.add(appKeys.getString(i));
        }
        JSONArray choices = json.optJSONArray("choices");
        for (int i = 0; choices != null && i < choices.length(); i++) {
            JSONObject choice = choices.getJSONObject(i);
            String choiceId = choice.getString("id");
            mChoices.add(new MHDataDefChoice(choiceId, choice.optString("name", choiceId)));
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getSection() {
        return mSection;
    }

    public String getType() {
        return mType;
    }

    public boolean isMultiEntries() {
        return mMultiEntries;
    }

    /**
     * True for the definitions suggested first (the popular medications).
     */
    public boolean isPopular() {
        return mPopular;
    }

    public boolean belongsToApp(String appKey) {
        return mAppKeys.contains(appKey);
    }

    /**
     * VIEW_TYPE_SINGLE_CHOICE when the definition has choices, VIEW_TYPE_CHECKBOX otherwise.
     */
    public int getViewType() {
        return mChoices.isEmpty() ? VIEW_TYPE_CHECKBOX : VIEW_TYPE_SINGLE_CHOICE;
    }

    public List<MHDataDefChoice> getChoices() {
        return mChoices;
    }
}
