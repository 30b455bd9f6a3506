package org.renbenex.medtracker.tips;

import java.io.Serializable;

import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;

/**
 * A helpful tip from the server. Its category names the circumstances it fits, comma-separated,
 * e.g. "blood_sugar_low,first_time_entry". The image is the name of a drawable of the app.
 */
public class MTTip implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int id;
	private final String category;
	private final String title;
	private final String tipsContent;
	private final String image;
	private final String webLinkDescription;
	private final String webLinkUrl;

	/**
	 * Reads one entry of the server's tip list: {"id","category","title","content","image",
	 * "web_link_description","web_link_url"}; the link fields may be missing.
	 */
	MTTip(JSONObject json) {
		id = json.optInt("id");
		category = json.optString("category");
		title = json.optString("title");
		tipsContent = json.optString("content");
		image = json.optString("image");
		webLinkDescription = json.isNull("web_link_description") ? null : json.optString("web_link_description");
		webLinkUrl = json.isNull("web_link_url") ? null : json.optString("web_link_url");
	}

	public int getID() {
		return id;
	}

	public String getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public String getTipsContent() {
		return tipsContent;
	}

	/**
	 * The drawable resource of the tip's image, or 0 when the app has no drawable of that name.
	 */
	public int getImage() {
		return MTApp.getContext().getResources().getIdentifier(image, "drawable", MTApp.getContext().getPackageName());
	}

	public String getWebLinkDescription() {
		return webLinkDescription;
	}

	public String getWebLinkUrl() {
		return webLinkUrl;
	}
}
