package org.renbenex.sugarsense;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.activity.SplashActivity;
import org.renbenex.sugarsense.tips.SSTipsManager;
import org.renbenex.sugarsense.view.SSFanButton;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app the way a phone would: starts it from its launcher activity, lets its background
 * work finish, and follows the activities it starts (explicit or by the manifest's intent filters).
 */
public final class AppDriver {

	private AppDriver() {
	}

	/**
	 * Starts SplashActivity and returns the first screen it opens: without a user the login splash,
	 * or the screen the login splash goes on to by itself (it finishes when it has nothing to ask).
	 */
	public static Activity startApp() {
		// The host is an emulator without Google Play services: the app then skips push
		// registration without showing Play's error dialog (MTGCMNotificationManager).
		ShadowBuild.setFingerprint("generic/robolectric");
		renewTipManager();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity first = follow(splash);
		return first.isFinishing() ? follow(first) : first;
	}

	/**
	 * Each test's application is a new process to the app, but the JVM keeps the tip manager an
	 * earlier test's SSApp created, listening for logins of that application's account manager
	 * only (and holding its tips). As SSApp.onCreate does in a new process, this application gets
	 * its own, which loads the tips when the app logs in.
	 */
	private static void renewTipManager() {
		try {
			Field instance = SSTipsManager.class.getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		SSTipsManager.getInstance();
	}

	/**
	 * Starts the app as it starts once onboarding has been done (the flag SSWelcomeActivity sets
	 * at its end) and returns the home screen.
	 */
	public static Activity startAppAtHome() {
		MTPreferenceUtil.setSetupComplete();
		return startApp();
	}

	/**
	 * Starts the stand-in backend from stubs/server on a free port and points the app's domain at
	 * it through the app's debug server override. A test class that uses it carries
	 * {@code @ConscryptMode(ConscryptMode.Mode.OFF)}: Robolectric's Conscrypt breaks the JDK's TLS
	 * server. Stop it after the test.
	 */
	public static StubServer startServer() {
		StubServer server = new StubServer();
		try {
			MTDebug.setDebugOverrideBaseURL(server.start());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return server;
	}

	/** Saves a health record as the app's screens do (saveInBackground) and waits until it is stored. */
	public static void save(MTHealthData data) {
		final boolean[] done = new boolean[1];
		data.saveInBackground(new MHCallback() {
			@Override
			public void done() {
				done[0] = true;
			}
		});
		waitUntil(() -> done[0]);
	}

	/** Runs main-looper work and waits for background tasks until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for the app");
	}

	/** Lets pending main-looper and background work run for a moment. */
	public static void settle() {
		final long end = System.currentTimeMillis() + 300;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** The intent the app started next from any activity, or null. */
	public static Intent nextStartedIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return Shadows.shadowOf(app).getNextStartedActivity();
	}

	/** Waits for the activity the given one starts and builds it as the system would. */
	public static Activity follow(Activity from) {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
		return open(next[0]);
	}

	/** Builds the activity an intent resolves to, through the manifest. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			assertNotNull("nothing handles " + intent, info);
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			settle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the view with the given id in the activity. */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		settle();
	}

	/** The screen (fragment) shown in the main container's content frame. */
	public static Fragment shownScreen(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Taps the row with this label in a menu list (an MTListView: the drawer's, the settings
	 * screen's) as the user taps it.
	 */
	public static void tapRow(Activity activity, int listId, String label) {
		ListView list = (ListView) activity.findViewById(listId);
		assertNotNull("no list " + listId, list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.menu_item_name);
			if (name != null && label.contentEquals(name.getText())) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				settle();
				return;
			}
		}
		fail("no row " + label);
	}

	/** The texts of the rows of a menu list (an MTListView): section titles and items. */
	public static List<String> menuRows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		assertNotNull("no list " + listId, list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.menu_item_name);
			if (text == null) {
				text = (TextView) row.findViewById(R.id.menu_item_name_title);
			}
			rows.add(text == null ? "" : text.getText().toString());
		}
		return rows;
	}

	/** Opens the drawer with the action bar's drawer button and taps the item with this label. */
	public static void tapDrawerItem(Activity activity, String label) {
		((MTBaseActivity) activity).getDrawerButton().performClick();
		settle();
		tapRow(activity, R.id.lv_menu_drawer, label);
	}

	/** Opens the home "+" fan (SSMainActivity's) and taps its item with this label. */
	public static void tapFanItem(Activity main, String label) {
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.content_frame);
		ViewGroup fan = null;
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof SSFanButton) {
				fan = (ViewGroup) frame.getChildAt(i);
			}
		}
		assertNotNull("no fan button", fan);
		// the "+" button: the fan's only child while it is closed
		fan.getChildAt(fan.getChildCount() - 1).performClick();
		for (int i = 0; i < fan.getChildCount(); i++) {
			View item = fan.getChildAt(i);
			if (item instanceof ViewGroup && ((ViewGroup) item).getChildAt(1) instanceof TextView
					&& label.contentEquals(((TextView) ((ViewGroup) item).getChildAt(1)).getText())) {
				item.performClick();
				settle();
				return;
			}
		}
		fail("no fan item " + label);
	}
}
