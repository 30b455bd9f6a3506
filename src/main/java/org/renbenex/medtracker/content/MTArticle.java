package org.renbenex.medtracker.content;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A health-guide article: title, short summary, thumbnail URL and page URL. Articles of one
 * category list are linked, each to the one after it.
 */
public class MTArticle implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int category_id;
	private final String title;
	private final String shortSummary;
	private final String thumbNail;
	private final String url;
	private MTArticle nextArticle;

	/**
	 * Reads one entry of the server's article list:
	 * {"category_id","title","summary","thumbnail","url"}.
	 */
	MTArticle(JSONObject json) {
		category_id = json.optInt("category_id");
		title = json.optString("title");
		shortSummary = json.optString("summary");
		thumbNail = json.optString("thumbnail");
		url = json.optString("url");
	}

	public int getCategory_id() {
		return category_id;
	}

	public String getTitle() {
		return title;
	}

	public String getShortSummary() {
		return shortSummary;
	}

	public String getThumbNail() {
		return thumbNail;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The following article of the same list, or null for the last one.
	 */
	public MTArticle getNextArticle() {
		return nextArticle;
	}

	void setNextArticle(MTArticle nextArticle) {
		this.nextArticle = nextArticle;
	}
}
