/*
 * Feeds a list of health-guide articles into a ListView, one SSArticleListViewItemView per
 * article. The caller sets the category and the article list before the list is shown. A tap logs
 * the read to the internal event manager and then opens the article by category name and position.
 */
package org.renbenex.sugarsense.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.content.MTArticle;
import org.renbenex.medtracker.content.MTCategory;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.ArticleReadEvent;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.view.content.SSArticleListViewItemView;

@Instrumented
public class SSArticleListViewAdapter extends BaseAdapter {

  private MTCategory mCategory;
  private Context mContext;

  private List<MTArticle> mArticleList;

  public SSArticleListViewAdapter(Context c) {
    mContext = c;
  }

  public void setCategory(MTCategory category) {
    mCategory = category;
  }

  public void setArticleList(List<MTArticle> articleList) {
    mArticleList = articleList;
  }

  @Override
  public int getCount() {
    // A list that has not been set yet counts as empty, so the view shows nothing until
    // setArticleList is called.
    return mArticleList != null ? mArticleList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return mArticleList != null ? mArticleList.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so no row can be told apart from another by its id.
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final MTArticle article = (MTArticle) getItem(position);

    // A recycled view is reused as is and cast to SSArticleListViewItemView, so this adapter
    // expects the list to hand back only views it created itself.
    if (convertView == null) {

      convertView = new SSArticleListViewItemView(mContext);
    }

    ((SSArticleListViewItemView) convertView).setArticle((MTArticle) getItem(position));

    // The listener captures the article and position of this bind, so it is rebuilt on every
    // getView to keep recycled rows pointing at their current article.
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Three events go in one batch: an ArticleReadEvent and two GoogleAnalyticsEvents. The
        // last one carries the position as text, for example "3".
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new ArticleReadEvent(article.getCategory_id(), article.getUrl(), article.getTitle(), "HealthGuide"));
        eventData.add(new GoogleAnalyticsEvent("HealthGuide", "ContentHealthGuideArticleLink", article.getTitle()));
        eventData.add(new GoogleAnalyticsEvent("HealthGuide", "ArticleClick", new Integer(position).toString()));

        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.ARTICLE_READ, eventData);

        // Requires mContext to be an MTBaseActivity and mCategory to have been set, since both are
        // used here without a check.
        SSNavigation.openArticle((MTBaseActivity) mContext, mCategory.getCategoryName(), null, position, false, true);
      }};

    ViewInstrumentation.setOnClickListener(convertView, onClickListener);
    return convertView;
  }
}
