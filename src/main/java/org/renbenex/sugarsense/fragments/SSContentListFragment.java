/*
 * Shows health guide content as swipeable tabs, one per MTCategory from SSContentManager. The
 * category list is loaded once in onActivityCreated and shared by two users. The pager adapter
 * creates an SSArticleListViewFragment for each page, and the tab strip asks the same adapter for
 * an SSCategoryMenuItemView for each tab, so page, tab and category positions line up. Page
 * scrolls and selections send analytics events. The action bar's up button is shown while the
 * fragment is resumed and hidden again on pause.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.content.MTCategory;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.content.SSContentManager;
import org.renbenex.sugarsense.view.content.SSCategoryMenuItemView;

public class SSContentListFragment extends MTFragment {

	ListView articleListView;

	SSCategoryMenuItemAdapter categoryAdapter;

	PagerSlidingTabStrip tabs;
	ViewPager pager;

	List<MTCategory> mCategoryList;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mCategoryList = SSContentManager.getInstance().getAllCategory();

		pager = (ViewPager) findViewById(R.id.category_slide_viewpager);
		// Uses the child fragment manager because the article pages are fragments nested inside
		// this one.
		categoryAdapter = new SSCategoryMenuItemAdapter(getChildFragmentManager());

		pager.setAdapter(categoryAdapter);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		// The listener is set on the tab strip, which installs itself as the pager's listener in
		// setViewPager and forwards the callbacks here.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				List<Object> eventData = new ArrayList<Object>();
				eventData.add(new GoogleAnalyticsEvent("HealthGuide",
						"ContentHealthGuideCarouseSwipe", ""));
				MTInternalEventManager
						.getInstance()
						.sendInternalEvent(
								MTInternalEventManager.EVENT_NAME.GA_CONTENT_HEALTH_GUIDE_SWIPE,
								eventData);
			}

			@Override
			public void onPageSelected(int arg0) {
				List<Object> eventData = new ArrayList<Object>();
				// The selected position indexes mCategoryList directly, which works because the
				// adapter's page count is that list's size.
				eventData.add(new GoogleAnalyticsEvent(
						"HealthGuide",
						"ContentHealthGuideCategorySelect",
						mCategoryList.get(arg0).getCategoryName()));
				MTInternalEventManager
						.getInstance()
						.sendInternalEvent(
								MTInternalEventManager.EVENT_NAME.GA_CONTENT_HEALTH_GUIDE_SELECT,
								eventData);
			}
		});

		tabs.setIndicatorHeight(10);
		tabs.setIndicatorColorResource(R.color.app_color);
		tabs.setUnderlineColorResource(R.color.white);
		tabs.setUnderlineHeight(2);
		tabs.setShouldExpand(true);
		tabs.setDividerColorResource(R.color.transparent);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_content_list;
	}

	@Override
	public void onResume() {
		// Up navigation is turned on before super.onResume and turned off again in onPause, so
		// other screens sharing the activity's action bar get it back off.
		ActionBar actionbar = MTApp.getCurrentActivity().getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		super.onResume();
	}

	@Override
	public void onPause() {
		ActionBar actionbar = MTApp.getCurrentActivity().getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		super.onPause();
	}

	class SSCategoryMenuItemAdapter extends FragmentPagerAdapter implements
			PagerSlidingTabStrip.TabCustomViewProvider {

		public SSCategoryMenuItemAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// A null category list gives zero pages instead of an exception.
			return mCategoryList != null ? mCategoryList.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			MTCategory category = mCategoryList.get(position);
			SSArticleListViewFragment item = new SSArticleListViewFragment(
					category);
			return item;
		}

		@Override
		public View getPageTabCustomView(int position) {
			SSCategoryMenuItemView view = new SSCategoryMenuItemView(
					getActivity(), mCategoryList.get(position));
			return view;
		}

	}

}
