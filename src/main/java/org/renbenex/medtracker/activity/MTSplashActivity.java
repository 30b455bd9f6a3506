package org.renbenex.medtracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.auth.activity.MTRenbenexLoginActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.network.MTAuthNetworkManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Loading screen of the app. It runs the app's set-up hooks, then the subclass's background task
 * off the main thread, then hands over to the login splash when there is no user, or opens
 * onboarding (while setup is not complete and the app has an "onboard" screen) or the home
 * screen, and closes.
 */
public abstract class MTSplashActivity extends MTBaseActivity {

	/**
	 * Work the app does while the splash shows; runs off the main thread.
	 */
	public interface MTSplashActivityBackgroundTask {
		void runOnBackground();
	}

	public interface MetaDataReadCompletionListener {
		void onMetaDataRead();
	}

	public abstract MTSplashActivityBackgroundTask getBackgroundTask();

	@Override
	protected int getBaseLayout() {
		return R.layout.mt_splash;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		removeActionBar();

		MTDebug.breadCrumb("MTSplashActivity onCreate");
		migratePreferenceUtils();
		customInit();
		// Step counting that the user turned on goes on in each run of the app.
		if (MTPreferenceUtil.isStepCounterEnable()) {
			MTSensorUtil.startStepSensoring(getApplicationContext());
		}
		initializeAnalytics();
		readMetaData(new MetaDataReadCompletionListener() {
			@Override
			public void onMetaDataRead() {
				MTDebug.breadCrumb("MTSplashActivity meta data read");
			}
		});

		final MTSplashActivityBackgroundTask task = getBackgroundTask();
		new MHAsyncTask<Void>() {
			@Override
			public Void doInBackground() {
				if (task != null) {
					try {
						task.runOnBackground();
					} catch (Exception e) {
						// A failed step must not keep the user on the splash.
						MTDebug.notifyHandledException("MTSplashActivity background task", e);
					}
				}
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				if (!isFinishing()) {
					launchApplication();
				}
			}
		}.execute();
	}

	/**
	 * Moves stored preferences to their current form; an app without old preferences overrides it
	 * with nothing to do.
	 */
	public void migratePreferenceUtils() {
	}

	/**
	 * App-specific set-up, run on the main thread before the background task.
	 */
	protected void customInit() {
	}

	/**
	 * Starts the analytics of the launch; subclasses add their own after calling this.
	 */
	protected void initializeAnalytics() {
		MTEasyTracker.sendScreenView("Splash");
	}

	/**
	 * Reads the launch meta data, then tells the listener. The launch does not wait for it.
	 */
	public void readMetaData(MetaDataReadCompletionListener listener) {
		listener.onMetaDataRead();
	}

	/**
	 * Records saved before the time of day was kept in seconds since midnight hold it in
	 * milliseconds. Each such record gets it in seconds (from its date and time when the value is
	 * no time of day at all) and is saved again. Values below a day (-1 means no time) are kept.
	 */
	protected void migrateTimeOfDay() {
		final long secondsPerDay = 24 * 60 * 60;
		List<MTHealthData> all = DBQuery.queryAll(null, null, null, Integer.MAX_VALUE, "", true);
		for (MTHealthData healthData : all) {
			long timeOfDay = healthData.getTimeOfDay();
			if (timeOfDay < secondsPerDay) {
				continue;
			}
			long seconds = timeOfDay / 1000;
			if (seconds >= secondsPerDay) {
				Date dateTime = healthData.getDateTime();
				if (dateTime == null) {
					continue;
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateTime);
				seconds = cal.get(Calendar.HOUR_OF_DAY) * 3600L + cal.get(Calendar.MINUTE) * 60L
						+ cal.get(Calendar.SECOND);
			}
			healthData.setTimeOfDay(seconds);
			healthData.saveInBackground();
		}
	}

	protected boolean needsOnboarding() {
		return MTAuthRouter.isIntentFilterAvailable("onboard")
				&& MTValues.getBoolean(R.bool.need_onboard)
				&& !MTPreferenceUtil.isSetupComplete();
	}

	/**
	 * Without a user the login splash takes over with the launch's extras: its own routing runs
	 * onboarding, login or an anonymous user, then home (push registers at the login that
	 * follows). A user gets onboarding first when it is due; a cancelled onboarding closes the app.
	 */
	protected void launchApplication() {
		if (MTAccountManager.getInstance().getAccount().getUser() == null) {
			MTGCMNotificationManager.getInstance().updateGCM();
			startActivity(new Intent(this, MTRenbenexLoginActivity.class).putExtras(getIntent()));
			finish();
		} else if (needsOnboarding()) {
			MTAuthRouter.fireOnboardingIntent(this, new ActivityResultCallback() {
				@Override
				public void onResult(int resultCode, Intent data) {
					if (resultCode == Activity.RESULT_OK) {
						startApplication();
					} else {
						finish();
					}
				}
			});
		} else {
			startApplication();
		}
	}

	/**
	 * A deep link (MTAuthRouter.handleDeepLink) goes to its listener, which decides when the
	 * splash closes; otherwise the home screen opens and the splash closes.
	 */
	protected void startApplication() {
		// Push: registers the token and loads the push types now, or at the login that follows.
		MTGCMNotificationManager.getInstance().updateGCM();
		MTAuthNetworkManager.getInstance().applicationDidStarted();
		if (MTAuthRouter.handleDeepLink(getIntent())) {
			return;
		}
		MTAuthRouter.fireHomeIntent(this);
		finish();
	}
}
