/*
 * A list row that shows an article's thumbnail, title and short summary, filled in by setArticle.
 */
package org.renbenex.sugarsense.view.content;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.content.MTArticle;
import org.renbenex.medtracker.view.MTLoaderUrlImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;

public class SSArticleListViewItemView extends MTRelativeLayout {

	MTArticle     mArticle;
	/**
	 * These lookups run as field initializers, after the MTRelativeLayout constructor returns and
	 * before the constructor body.
	 */
	MTLoaderUrlImageView thumbNail = (MTLoaderUrlImageView)findViewById(R.id.article_thumbnail);
	TextView      title    = (TextView)findViewById(R.id.article_title);
	TextView      description    = (TextView)findViewById(R.id.article_description);

	public SSArticleListViewItemView(Context context) {
		super(context);

	}

	/**
	 * The article must be non-null, because its thumbnail URL, title and short summary are read
	 * straight away.
	 */
	public void setArticle(MTArticle article) {
		mArticle = article;
		thumbNail.setURL(mArticle.getThumbNail());
		title.setText(mArticle.getTitle());
		description.setText(mArticle.getShortSummary());
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.article_listview_item;
	}
}
