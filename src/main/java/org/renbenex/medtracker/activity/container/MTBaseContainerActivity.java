package org.renbenex.medtracker.activity.container;

import android.os.Bundle;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.drawer.MTDrawerContainerStrategy;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.tab.MTTabMenuView;

/**
 * The app's main screen: one fragment at a time in the content frame, with the app's menu in a
 * drawer (see MTContainerStrategyFactory) and the tab bar of the tab modules below it. Screens
 * opened with MTNavigation.navigateToFragment replace each other here.
 */
public class MTBaseContainerActivity extends MTBaseActivity {

	public enum ActivityContainer {
		/** The menu is in a navigation drawer. */
		DRAWER_CONTAINER,
		/** No menu is registered. */
		NO_CONTAINER
	}

	/**
	 * True when the activity starts fresh, so the subclass shows its home screen; false when it
	 * is re-created and the fragment manager brings the screen back.
	 */
	protected boolean needGotoHome;

	private MTDrawerContainerStrategy mStrategy;

	/**
	 * Whether the screen shown is a top-level one (home, the menu); back from any other screen
	 * returns home.
	 */
	private boolean mShowingRootScreen = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mStrategy = MTContainerStrategyFactory.getInstance().createStrategy(this);
		super.onCreate(savedInstanceState);
		if (mStrategy != null) {
			mStrategy.setup(savedInstanceState != null);
		}
		needGotoHome = savedInstanceState == null;
	}

	@Override
	protected int getBaseLayout() {
		return mStrategy != null ? mStrategy.getLayoutResourceId() : R.layout.activity_fragment_container;
	}

	public ActivityContainer getActivityContainerType() {
		return mStrategy != null ? ActivityContainer.DRAWER_CONTAINER : ActivityContainer.NO_CONTAINER;
	}

	/**
	 * Shows the fragment and closes the menu. The tab bar highlights the tab whose module opened
	 * the screen (none for a screen opened otherwise), so each tab opens its screen again.
	 */
	@Override
	public void setFragment(MTFragment fragment) {
		super.setFragment(fragment);
		if (mStrategy != null) {
			mStrategy.closeMenu();
		}
		MTTabMenuView tabs = (MTTabMenuView) findViewById(R.id.tab_menu);
		if (tabs != null) {
			tabs.selectModuleAndRefreshMenuBar(MTNavigation.getNavigatingModule());
		}
	}

	/**
	 * Shows the fragment as a top-level screen (isRoot) or as a screen that back leaves for home.
	 */
	public void setFragment(MTFragment fragment, boolean isRoot) {
		mShowingRootScreen = isRoot;
		setFragment(fragment);
	}

	/**
	 * Back from a screen that is not top-level goes home (MTNavigation.navigateHome); from a
	 * top-level one it closes the app.
	 */
	@Override
	public void defaultBackPressed() {
		if (!mShowingRootScreen && MTNavigation.navigateHome(this, null)) {
			return;
		}
		super.defaultBackPressed();
	}

	public void showMenu() {
		if (mStrategy != null) {
			mStrategy.openMenu();
		}
	}

	public void updateMenuColor(int color) {
		if (mStrategy != null) {
			mStrategy.setMenuColor(color);
		}
	}

	public void resetDefaultMeuColor() {
		updateMenuColor(getResources().getColor(R.color.mt_menu_background));
	}

	/**
	 * Back closes an open menu first.
	 */
	@Override
	public void onBackPressed() {
		if (mStrategy != null && mStrategy.isMenuOpen()) {
			mStrategy.closeMenu();
		} else {
			super.onBackPressed();
		}
	}
}
