package org.renbenex.medtracker.content;

/**
 * Receives one article, or null when there is none.
 */
public interface MTArticleListener {
	public void onArticleReceive(MTArticle article);
}
