package org.renbenex.medtracker.model.analytics.mixpanel;

/**
 * An article was opened, from the given place (e.g. "HealthGuide", "Homescreen").
 */
public class ArticleReadEvent extends MixpanelEvent {

	public ArticleReadEvent(int categoryId, String url, String title, String origin) {
		super("Article Read");
		put("categoryId", categoryId);
		put("url", url);
		put("title", title);
		put("origin", origin);
	}
}
