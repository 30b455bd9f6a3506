package org.renbenex.medtracker.model.modules;

import org.json.JSONObject;

/**
 * A dashboard widget of the module data: its parameters say what it shows (for a static module
 * widget, "modules" lists module ids).
 */
public class MTWidget {

	private final JSONObject mParameters;

	public MTWidget(JSONObject json) {
		JSONObject parameters = json.optJSONObject("parameters");
		mParameters = parameters != null ? parameters : new JSONObject();
	}

	public JSONObject getParameters() {
		return mParameters;
	}
}
