package org.renbenex.medtracker.activity.container.drawer;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;

/**
 * Shows the app's menu fragment in a navigation drawer at the left of the container. A menu that
 * implements MTDrawerListener is told when the drawer opens and closes.
 */
public class MTDrawerContainerStrategy {

	public interface MTDrawerListener {
		void didOpen();

		void didClose();
	}

	private final MTBaseActivity mActivity;
	private final MTFragment mMenuFragment;
	private DrawerLayout mDrawerLayout;

	public MTDrawerContainerStrategy(MTBaseActivity activity, MTFragment menuFragment) {
		mActivity = activity;
		mMenuFragment = menuFragment;
	}

	public int getLayoutResourceId() {
		return R.layout.activity_drawer_container;
	}

	/**
	 * Called once the container's layout is set: puts the menu in the drawer (unless the fragment
	 * manager restored it) and wires the drawer button.
	 */
	public void setup(boolean restored) {
		mDrawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
		if (!restored) {
			mActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.left_drawer, mMenuFragment).commit();
		}
		mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				Fragment menu = getMenuFragment();
				if (menu instanceof MTDrawerListener) {
					((MTDrawerListener) menu).didOpen();
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				Fragment menu = getMenuFragment();
				if (menu instanceof MTDrawerListener) {
					((MTDrawerListener) menu).didClose();
				}
			}
		});
		View drawerButton = mActivity.getDrawerButton();
		if (drawerButton != null) {
			drawerButton.setVisibility(View.VISIBLE);
			drawerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isMenuOpen()) {
						closeMenu();
					} else {
						openMenu();
					}
				}
			});
		}
		View previousButton = mActivity.getPreviousButton();
		if (previousButton != null) {
			previousButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The menu fragment in the drawer (the restored one after re-creation).
	 */
	public Fragment getMenuFragment() {
		Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
		return fragment != null ? fragment : mMenuFragment;
	}

	public void openMenu() {
		mDrawerLayout.openDrawer(GravityCompat.START);
	}

	public void closeMenu() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
	}

	public boolean isMenuOpen() {
		return mDrawerLayout.isDrawerOpen(GravityCompat.START);
	}

	public void setMenuColor(int color) {
		View menu = mActivity.findViewById(R.id.left_drawer);
		if (menu != null) {
			menu.setBackgroundColor(color);
		}
	}
}
