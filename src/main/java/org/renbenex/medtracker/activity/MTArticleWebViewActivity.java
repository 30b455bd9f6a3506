/*
 * A web view screen for one article that adds a bar for moving to the next article. The bar shows
 * when the page finishes loading and while scrolling up, and hides while scrolling down. The
 * article comes from the intent's serialized "article" extra or, failing that, from
 * MTContentManager by title and position. Its URL is returned through getUrl and loaded by the
 * refreshURL call at the end of onCreate. The bar either opens the next position in a new instance
 * of this activity or finishes back to the health guide. A success result from an opened instance
 * finishes this one too, so the whole chain closes together.
 */
package org.renbenex.medtracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.content.MTArticle;
import org.renbenex.medtracker.content.MTContentManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTWebViewClient;
import org.renbenex.medtracker.http.MTWebViewClientFinishedLoadingListener;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTHttpUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.MTWebView;

@Instrumented
public class MTArticleWebViewActivity extends MTWebViewActivity {

	/**
	 * Defaults to true when the extra is absent, which makes the bar always lead back to the
	 * health guide.
	 */
	private boolean isRandomArticle;
	private RelativeLayout mNextArticleContainer;
	private TextView mNextArticle;
	private MTSVGImageView mArrowImage;
	private MTArticle currentArticle;
	private String url;
	private String title;
	/**
	 * Set only when no article extra is present; otherwise it keeps its default of 0.
	 * openNextArticle adds one to it.
	 */
	private int position;
	private boolean useBackArrow;

	@Override
	protected int getLayoutResourceID() {
		return R.layout.article_webview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate already calls refreshURL. At that point url is still null, so nothing
		// loads until the refreshURL call below, after currentArticle is resolved.
		super.onCreate(savedInstanceState);
		// Scrolling up shows the bar and scrolling down hides it; displayNextArticleBar still
		// hides it when there is no article.
		mWebView.setOnScrollChangedCallback(new MTWebView.OnScrollChangedCallback() {
			@Override
			public void onScroll(boolean isScrollingUp) {
				if (isScrollingUp)
					displayNextArticleBar(true);
				else
					displayNextArticleBar(false);
			}
		});
		mNextArticleContainer = (RelativeLayout) findViewById(R.id.article_link_container);
		mNextArticle = (TextView) findViewById(R.id.next_article);
		mArrowImage = (MTSVGImageView) findViewById(R.id.next_article_arrow);
		setCookies();


		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		if (title != null && !TextUtils.isEmpty(title))
			setTitle(title);

		isRandomArticle = intent.getBooleanExtra("isRandomArticle", true);

		useBackArrow = intent.getBooleanExtra("useBackArrow", false);

		
		if (useBackArrow) {
			View previousBtn = getPreviousButton();
			if (previousBtn instanceof MTSVGImageView) {
				MTSVGImageView svgPrevBtn = (MTSVGImageView)previousBtn;
				svgPrevBtn.setSVG(R.raw.icn_back_button);
				
				ViewGroup.LayoutParams params = svgPrevBtn.getLayoutParams();
				// Both sides are 24 converted through MTViewUtil.getDensityDependentPixels, so the
				// arrow keeps one size across screen densities.
				params.height = MTViewUtil.getDensityDependentPixels(24);
				params.width = MTViewUtil.getDensityDependentPixels(24);
				svgPrevBtn.setLayoutParams(params);
			}
		}
		Bundle extra = new Bundle();
		// The article extra takes priority over the position lookup. If neither yields an article,
		// currentArticle stays null and reading its URL below throws.
		currentArticle = (MTArticle) intent.getExtras().getSerializable("article");
		if (currentArticle == null) {
			position = intent.getIntExtra("position", -1);
			if (position != -1) {
				if (MTContentManager.getInstance().getArticle(title, position) != null) {
					currentArticle = MTContentManager.getInstance().getArticle(title, position);
				}
			}
		}
		url = currentArticle.getUrl();
		refreshURL();
		updateNextArticleBar();
	}

	protected void displayNextArticleBar(boolean shouldDisplay) {
		MTDebug.log("SHOW BAR? " + shouldDisplay);
		if (currentArticle != null && shouldDisplay)
			mNextArticleContainer.setVisibility(View.VISIBLE);
		else
			mNextArticleContainer.setVisibility(View.GONE);
	}

	protected void updateNextArticleBar() {
		// A random article, or the last one in the sequence, sends the user back to the guide: the
		// arrow is hidden and a click finishes with success, which also unwinds earlier instances.
		if (isRandomArticle || currentArticle.getNextArticle() == null) {
			mNextArticle.setText(getResources().getString(R.string.Tips_Health_Guide));
			mArrowImage.setVisibility(View.INVISIBLE);
			mNextArticleContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithSuccessResult();
					List<Object> data = new ArrayList<Object>();
					data.add(new GoogleAnalyticsEvent("ArticleWebView",
							"ContentArticleNavigation", "Health Guide"));
					MTInternalEventManager.getInstance().sendInternalEvent(
							MTInternalEventManager.EVENT_NAME.GA_ARTICLE_HEALTH_GUIDE, data);
				}
			});
		} else {
			mArrowImage.setVisibility(View.VISIBLE);
			mNextArticle.setText(getResources().getString(R.string.Tips_Next_Article));
			mNextArticleContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNextArticle();
					List<Object> data = new ArrayList<Object>();
					data.add(new GoogleAnalyticsEvent("ArticleWebView",
							"ContentArticleNavigation", "Next"));
					MTInternalEventManager.getInstance().sendInternalEvent(
							MTInternalEventManager.EVENT_NAME.GA_ARTICLE_NEXT, data);
				}
			});
		}
	}

	private void openNextArticle() {
		// Example: position 3 opens position 4 under the same title, and that new instance looks
		// its article up through MTContentManager.
		int nextPosition = position + 1;
		Intent i = new Intent(MTArticleWebViewActivity.this, MTArticleWebViewActivity.class);
		i.putExtra("title", title);
		i.putExtra("isRandomArticle", isRandomArticle);
		i.putExtra("position", nextPosition);
		startActivityForResult(i, new MTBaseActivity.ActivityResultCallback() {
            
            @Override
            public void onResult(int resultCode, Intent data) {
                // Only a success result propagates, so pressing back from the next article returns
                // here instead of closing the chain.
                if (resultCode == RESULT_OK) {
                    finishWithSuccessResult();
                }
            }
        });
	}


	/**
	 * Unlike the base version, this client is given no error-loading listener, so load errors do
	 * not show the try-again panel. It adds a finished-loading listener that reveals the
	 * next-article bar.
	 */
	@Override
	public WebViewClient getWebViewClient() {
		return new MTWebViewClient(this, mURLTextView,
				new MTWebViewClient.MTWebViewLoadingStatusListener() {

					@Override
					public void onLoadingStarted() {
						postShowProgressLoader();
					}

					@Override
					public void onLoadingFinished() {
						postHideProgressLoader();
					}
				}, new MTWebViewClientFinishedLoadingListener() {

					@Override
					public void onWebPageFinishedLoading() {
						displayNextArticleBar(true);
					}
				});
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setCookies() {
		MTHttpUtil.setCookies(MTC.getAppsContentHost().replace("https://", "")
				.replace("http://", ""));
	}

	@Override
	public boolean syncApplicationCookiesToWebkit() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
