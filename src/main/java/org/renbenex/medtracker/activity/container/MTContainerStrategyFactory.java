package org.renbenex.medtracker.activity.container;

import org.renbenex.medtracker.activity.container.drawer.MTDrawerContainerStrategy;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * Decides how the main container shows the app's menu. The app registers its menu fragment
 * class; the container then holds it in a navigation drawer.
 */
public class MTContainerStrategyFactory {

	private static MTContainerStrategyFactory sInstance;

	private Class<? extends MTFragment> mDrawerFragmentClass;

	public static synchronized MTContainerStrategyFactory getInstance() {
		if (sInstance == null) {
			sInstance = new MTContainerStrategyFactory();
		}
		return sInstance;
	}

	/**
	 * The menu fragment shown in the drawer of every container activity.
	 */
	public void registerDrawerType(Class<? extends MTFragment> drawerFragmentClass) {
		mDrawerFragmentClass = drawerFragmentClass;
	}

	/**
	 * A drawer strategy holding a new instance of the registered menu fragment, or null when no
	 * menu is registered or it cannot be made.
	 */
	MTDrawerContainerStrategy createStrategy(MTBaseContainerActivity activity) {
		if (mDrawerFragmentClass == null) {
			return null;
		}
		try {
			return new MTDrawerContainerStrategy(activity, mDrawerFragmentClass.newInstance());
		} catch (Exception e) {
			MTDebug.log("Unable to create the menu fragment " + mDrawerFragmentClass + ": " + e);
			return null;
		}
	}
}
