package org.renbenex.medtracker.content;

import java.util.List;

/**
 * Receives a category's articles, newest first. The list is empty when none could be loaded.
 */
public interface MTArticleListListener {
	public void onArticleListReceived(List<MTArticle> articleList);
}
