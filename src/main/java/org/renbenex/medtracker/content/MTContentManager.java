package org.renbenex.medtracker.content;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;

/**
 * Health-guide articles by category. A category's list is downloaded once per process and kept
 * under the category name, where the article screens look articles up by position.
 */
public class MTContentManager {
	private static MTContentManager instance;

	private final Map<String, List<MTArticle>> articlesByCategory = new HashMap<String, List<MTArticle>>();

	private final Context mContext = MTApp.getContext();

	/**
	 * The manager of the running application; a new application instance (as a test host makes
	 * one per test) downloads the lists again.
	 */
	public static synchronized MTContentManager getInstance() {
		if (instance == null || instance.mContext != MTApp.getContext()) {
			instance = new MTContentManager();
		}
		return instance;
	}

	/**
	 * Answers on the main thread with the kept list, or else with the list downloaded from the
	 * server: GET {"status_code":0,"data":[article, ...]}, newest first.
	 */
	public void getArticleListByCategory(final MTCategory category, final MTArticleListListener listener) {
		new MHAsyncTask<List<MTArticle>>() {
			@Override
			public List<MTArticle> doInBackground() {
				synchronized (articlesByCategory) {
					List<MTArticle> kept = articlesByCategory.get(category.getCategoryName());
					if (kept != null) {
						return kept;
					}
				}
				List<MTArticle> articles = downloadArticles(category);
				if (!articles.isEmpty()) {
					putArticles(category.getCategoryName(), articles);
				}
				return articles;
			}

			@Override
			public void onPostExecute(List<MTArticle> articles) {
				listener.onArticleListReceived(articles);
			}
		}.execute();
	}

	public void putArticles(String categoryName, List<MTArticle> articles) {
		synchronized (articlesByCategory) {
			articlesByCategory.put(categoryName, articles);
		}
	}

	/**
	 * The kept article at the position, or null when the category has no article there.
	 */
	public MTArticle getArticle(String categoryName, int position) {
		synchronized (articlesByCategory) {
			List<MTArticle> articles = articlesByCategory.get(categoryName);
			if (articles == null || position < 0 || position >= articles.size()) {
				return null;
			}
			return articles.get(position);
		}
	}

	private List<MTArticle> downloadArticles(MTCategory category) {
		List<MTArticle> articles = new ArrayList<MTArticle>();
		try {
			String response = new MTHttpConnection().doRequest(MTC.url.getArticleListUrl(category.getCategoryId()), "GET",
					MTAccountManager.getInstance().getRequestParams(), MTAccountManager.getInstance().getRequestHeaders(), null);
			JSONObject json = new JSONObject(response == null ? "{}" : response);
			if (json.optInt("status_code", -1) == 0) {
				JSONArray data = json.getJSONArray("data");
				MTArticle previous = null;
				for (int i = 0; i < data.length(); i++) {
					MTArticle article = new MTArticle(data.getJSONObject(i));
					if (previous != null) {
						previous.setNextArticle(article);
					}
					articles.add(article);
					previous = article;
				}
			}
		} catch (MHHapiException e) {
			MTDebug.log("Article list request failed: " + e);
		} catch (JSONException e) {
			MTDebug.log("Article list not readable: " + e);
		}
		return articles;
	}
}
