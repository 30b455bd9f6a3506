package org.renbenex.medtracker.model.modules;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A destination of the menus, the tab bar, the dashboard widgets and the push messages:
 * {"id", "name", "type", "parent_id", "menu_icon_url", "parameters"}. Its type and parameters
 * ("path" for an internal screen, "url" for a web page) tell MTNavigation where it goes.
 */
public class MTModule {

	public enum ModuleType {
		/** Opens the screen registered for parameters.path. */
		INTERNAL_APP_PATH,
		/** Opens parameters.url in the web view. */
		WEB,
		/** Stands for items the menu builds itself (see MenuFragment.getDynamicMenuItem). */
		DYNAMIC_MENU;

		static ModuleType fromString(String type) {
			for (ModuleType value : values()) {
				if (value.name().equalsIgnoreCase(type)) {
					return value;
				}
			}
			return INTERNAL_APP_PATH;
		}
	}

	static final String KEY_ID = "id";
	static final String KEY_NAME = "name";
	static final String KEY_TYPE = "type";
	static final String KEY_PARENT_ID = "parent_id";
	static final String KEY_MENU_ICON_URL = "menu_icon_url";
	static final String KEY_PARAMETERS = "parameters";

	private final String mID;
	private final String mName;
	private final ModuleType mModuleType;
	private final String mParentID;
	private final String mMenuIconURL;
	private final JSONObject mParameters;

	/**
	 * Missing keys give null (an absent type is an internal path, absent parameters are empty).
	 */
	public MTModule(JSONObject json) {
		mID = optString(json, KEY_ID);
		mName = optString(json, KEY_NAME);
		mModuleType = ModuleType.fromString(json.optString(KEY_TYPE));
		mParentID = optString(json, KEY_PARENT_ID);
		mMenuIconURL = optString(json, KEY_MENU_ICON_URL);
		JSONObject parameters = json.optJSONObject(KEY_PARAMETERS);
		mParameters = parameters != null ? parameters : new JSONObject();
	}

	private static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key, null);
	}

	public String getID() {
		return mID;
	}

	public String getName() {
		return mName;
	}

	public ModuleType getModuleType() {
		return mModuleType;
	}

	public String getParentID() {
		return mParentID;
	}

	public String getMenuIconURL() {
		return mMenuIconURL;
	}

	public JSONObject getParameters() {
		return mParameters;
	}

	/**
	 * The same JSON the constructor reads, so new MTModule(module.toJSON()) gives an equal
	 * module.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_ID, mID);
			json.put(KEY_NAME, mName);
			json.put(KEY_TYPE, mModuleType.name());
			json.put(KEY_PARENT_ID, mParentID);
			json.put(KEY_MENU_ICON_URL, mMenuIconURL);
			json.put(KEY_PARAMETERS, mParameters);
		} catch (JSONException ignore) {
			// Keys are non-null literals, so put cannot fail.
		}
		return json;
	}
}
