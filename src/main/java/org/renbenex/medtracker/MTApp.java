package org.renbenex.medtracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebugFragment;
import org.renbenex.medtracker.navigation.MTNavigation;

/**
 * Base application. Keeps the instance, the application context and the activity the user is on,
 * which the activities' lifecycle keeps current. When the first activity of the app starts after
 * none was started, the app counts as opened.
 */
public class MTApp extends Application {

	private static MTApp sInstance;

	private static MTBaseActivity sCurrentActivity;

	private int mStartedActivities = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		RenbeNex.initialize(this);
		// The "debug" module (its menu section is hidden) opens the debug menu.
		MTNavigation.registerInternalAppPathHandler("debug", new MTNavigation.ModuleInternalAppPathHandler() {
			@Override
			public void handlePathAction() {
				MTNavigation.navigateToFragment(getCurrentActivity(), new MTDebugFragment(),
						getString(R.string.Android_Category_Debug), false);
			}
		});
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				setCurrent(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
				setCurrent(activity);
				mStartedActivities++;
				// The first started activity after none were started is an app open.
				if (mStartedActivities == 1) {
					MTAppOpenManager.getInstance().appDidOpen();
				}
			}

			@Override
			public void onActivityResumed(Activity activity) {
				setCurrent(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				if (mStartedActivities > 0) {
					mStartedActivities--;
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Only the activity that is still current is cleared; another one may have taken
				// its place already.
				if (sCurrentActivity == activity) {
					sCurrentActivity = null;
				}
			}
		});
	}

	private static void setCurrent(Activity activity) {
		if (activity instanceof MTBaseActivity) {
			sCurrentActivity = (MTBaseActivity) activity;
		}
	}

	public static MTApp getInstance() {
		return sInstance;
	}

	public static Context getContext() {
		return sInstance.getApplicationContext();
	}

	/**
	 * The MTBaseActivity most recently created, started or resumed, or null once it is destroyed.
	 */
	public static MTBaseActivity getCurrentActivity() {
		return sCurrentActivity;
	}
}
