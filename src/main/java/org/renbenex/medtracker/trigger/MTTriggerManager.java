package org.renbenex.medtracker.trigger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * Runs registered triggers. Each creation of the manager counts as an app launch and each
 * activity shown counts as a screen view; on a screen view every registered trigger that has
 * never run, runs once on the main thread. What each trigger did (launch number, screen view
 * number, date, times run) is kept in preferences.
 */
public class MTTriggerManager {
	private static final String PREFERENCE_FILE = "mt_triggers";
	private static final String KEY_APP_LAUNCH = "app_launch_number";
	private static final String KEY_SCREEN_VIEW = "screen_view_number";

	private static MTTriggerManager instance;

	/**
	 * The app's state at the latest launch or screen view, handed to each trigger that runs.
	 */
	public final MTTriggerManagerAppState mState;

	private final List<MTTrigger> triggers = new ArrayList<MTTrigger>();

	private MTTriggerManager() {
		SharedPreferences preferences = getPreferences();
		int launch = preferences.getInt(KEY_APP_LAUNCH, 0) + 1;
		preferences.edit().putInt(KEY_APP_LAUNCH, launch).apply();
		mState = new MTTriggerManagerAppState(launch, preferences.getInt(KEY_SCREEN_VIEW, 0));

		Context context = MTApp.getContext().getApplicationContext();
		if (context instanceof Application) {
			((Application) context).registerActivityLifecycleCallbacks(new ScreenViewCounter());
		}
	}

	private final Context mContext = MTApp.getContext();

	/**
	 * The manager of the running application; a new application instance (as a test host makes
	 * one per test) is a new launch, with its own screen views and triggers.
	 */
	public static synchronized MTTriggerManager getSharedManager() {
		if (instance == null || instance.mContext != MTApp.getContext()) {
			instance = new MTTriggerManager();
		}
		return instance;
	}

	/**
	 * A trigger with the id of one already registered replaces it.
	 */
	public synchronized void registerTrigger(MTTrigger trigger) {
		for (int i = triggers.size() - 1; i >= 0; i--) {
			if (triggers.get(i).mTriggerID.equals(trigger.mTriggerID)) {
				triggers.remove(i);
			}
		}
		triggers.add(trigger);
	}

	public synchronized List<MTTrigger> getTriggers() {
		return new ArrayList<MTTrigger>(triggers);
	}

	/**
	 * The app launch on which the trigger last ran, or -1 when it never ran.
	 */
	public int getTriggersAppLaunchNumber(String triggerID) {
		return getPreferences().getInt(triggerID + "_app_launch", -1);
	}

	public int getTriggersScreenViewNumber(String triggerID) {
		return getPreferences().getInt(triggerID + "_screen_view", -1);
	}

	/**
	 * When the trigger last ran, or null when it never ran.
	 */
	public Date getTriggersDate(String triggerID) {
		long time = getPreferences().getLong(triggerID + "_date", -1);
		return time < 0 ? null : new Date(time);
	}

	public int getTriggersNumTriggered(String triggerID) {
		return getPreferences().getInt(triggerID + "_count", 0);
	}

	private void onScreenView() {
		SharedPreferences preferences = getPreferences();
		List<MTTrigger> toRun = new ArrayList<MTTrigger>();
		synchronized (this) {
			mState.screenViewNumber++;
			mState.date = new Date();
			preferences.edit().putInt(KEY_SCREEN_VIEW, mState.screenViewNumber).apply();
			for (MTTrigger trigger : triggers) {
				if (getTriggersNumTriggered(trigger.mTriggerID) == 0) {
					toRun.add(trigger);
				}
			}
		}
		for (MTTrigger trigger : toRun) {
			MTDebug.log("Running trigger " + trigger.mTriggerID);
			preferences.edit()
					.putInt(trigger.mTriggerID + "_app_launch", mState.appLaunchNumber)
					.putInt(trigger.mTriggerID + "_screen_view", mState.screenViewNumber)
					.putLong(trigger.mTriggerID + "_date", mState.date.getTime())
					.putInt(trigger.mTriggerID + "_count", getTriggersNumTriggered(trigger.mTriggerID) + 1)
					.apply();
			if (trigger.getRunnable() != null) {
				trigger.getRunnable().run(mState);
			}
		}
	}

	private SharedPreferences getPreferences() {
		return MTApp.getContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	public static class MTTriggerManagerAppState {
		int appLaunchNumber;
		int screenViewNumber;
		Date date = new Date();

		MTTriggerManagerAppState(int appLaunchNumber, int screenViewNumber) {
			this.appLaunchNumber = appLaunchNumber;
			this.screenViewNumber = screenViewNumber;
		}

		@Override
		public String toString() {
			return "App Launch: " + appLaunchNumber + "\n\rScreen View: " + screenViewNumber + "\n\rDate: " + date;
		}
	}

	private class ScreenViewCounter implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			onScreenView();
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
