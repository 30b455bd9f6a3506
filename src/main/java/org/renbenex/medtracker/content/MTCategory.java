package org.renbenex.medtracker.content;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.renbenex.medtracker.MTApp;

/**
 * A health-guide category: the server's category id, its name and its icon.
 */
public class MTCategory {
	private static final String PREFERENCE_FILE = "mt_content";

	private final int categoryId;
	private final String categoryName;
	private final int iconId;

	public MTCategory(int categoryId, String categoryName, int iconId) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.iconId = iconId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getIconId() {
		return iconId;
	}

	/**
	 * The article of the day for this category: the newest one not offered on an earlier day. The
	 * choice is kept, so the same article comes back for the rest of that day. Gives null when
	 * every article has been offered.
	 */
	public void getMostRecentUnReadArticle(final MTArticleListener listener, final Date date) {
		MTContentManager.getInstance().getArticleListByCategory(this, new MTArticleListListener() {
			@Override
			public void onArticleListReceived(List<MTArticle> articleList) {
				listener.onArticleReceive(pickArticle(articleList, date));
			}
		});
	}

	private MTArticle pickArticle(List<MTArticle> articleList, Date date) {
		SharedPreferences preferences = MTApp.getContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
		String dayKey = "daily_day_" + categoryId;
		String articleKey = "daily_url_" + categoryId;
		String readKey = "read_urls_" + categoryId;

		if (day.equals(preferences.getString(dayKey, null))) {
			String url = preferences.getString(articleKey, null);
			for (MTArticle article : articleList) {
				if (article.getUrl().equals(url)) {
					return article;
				}
			}
		}

		Set<String> read = new HashSet<String>(preferences.getStringSet(readKey, new HashSet<String>()));
		for (MTArticle article : articleList) {
			if (!read.contains(article.getUrl())) {
				read.add(article.getUrl());
				preferences.edit().putString(dayKey, day).putString(articleKey, article.getUrl())
						.putStringSet(readKey, read).apply();
				return article;
			}
		}
		return null;
	}
}
