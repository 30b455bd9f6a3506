package org.renbenex.medtracker.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.activity.MTAuthRenbeNexSignUpActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.activity.fragment.MTGCMNotificationFragment;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.stubserver.StubServer;
import org.renbenex.sugarsense.AppDriver;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.fragments.SSCalendarFragment;
import org.renbenex.sugarsense.fragments.SSReportFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Push notifications: a message delivered the way Google's push service delivers it, the inbox,
 * and the push-type switches of the Reminders screen, which the backend stores.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushJobsTest {

	private static final String LOGBOOK = "{\"id\":\"calendar\",\"name\":\"Logbook\",\"type\":\"INTERNAL_APP_PATH\","
			+ "\"parameters\":{\"path\":\"calendar\"}}";
	private static final String REPORTS = "{\"id\":\"reports\",\"name\":\"Reports\",\"type\":\"INTERNAL_APP_PATH\","
			+ "\"parameters\":{\"path\":\"reports\"}}";

	/**
	 * Each test is a new install, but the JVM keeps the inbox an earlier test's pushes filled (the
	 * manager's list and the memory cache): it starts empty, as in a new process.
	 */
	@Before
	public void emptyInbox() throws ReflectiveOperationException {
		MTGCMNotificationManager.saveCacheToFile(null);
		Field instance = MTGCMNotificationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void pushIsPostedLandsUnreadInTheInboxAndOpensItsModule() {
		Activity home = AppDriver.startAppAtHome();
		deliverPush("New reply to your discussion", LOGBOOK);

		Notification posted = shadowOf(notificationManager()).getAllNotifications().get(0);
		assertEquals("New reply to your discussion", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, MTGCMNotificationManager.getInstance().getNotificationCount());

		AppDriver.click(home, R.id.notification_indicator_view);
		assertTrue(AppDriver.shownScreen(home) instanceof MTGCMNotificationFragment);
		assertEquals("opening the inbox counts as seeing it", 0, MTGCMNotificationManager.getInstance().getNotificationCount());
		ListView inbox = home.findViewById(R.id.notifications_list);
		AppDriver.waitUntil(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() == 1);
		View row = inbox.getAdapter().getView(0, null, inbox);
		assertEquals("New reply to your discussion", ((TextView) row.findViewById(R.id.notification_item_body)).getText().toString());
		assertEquals("unread", View.VISIBLE, row.findViewById(R.id.notification_item_unread).getVisibility());

		inbox.performItemClick(row, 0, 0);
		AppDriver.settle();
		assertTrue(AppDriver.shownScreen(home) instanceof SSCalendarFragment);
		AppDriver.waitUntil(() -> storedAsRead(0));
	}

	/**
	 * Tapping the posted notification starts the app, which opens the push's module from home and
	 * marks that push read; a newer push for the same module stays unread.
	 */
	@Test
	public void tappedPushOpensItsModuleMarkedRead() {
		AppDriver.startAppAtHome();
		deliverPush("Your report is ready", REPORTS);
		deliverPush("Your next report is ready", REPORTS);

		Notification posted = shadowOf(notificationManager()).getAllNotifications().stream().filter(n -> "Your report is ready"
				.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT))).findFirst().get();
		Activity home = AppDriver.follow(AppDriver.open(shadowOf(posted.contentIntent).getSavedIntent()));
		AppDriver.waitUntil(() -> AppDriver.shownScreen(home) instanceof SSReportFragment);
		AppDriver.waitUntil(() -> storedAsRead(1));
		assertFalse("the newer push stays unread", storedAsRead(0));
	}

	/** The inbox keeps a push for 30 days from its arrival, also once stored and read back. */
	@Test
	public void pushOlderThanThirtyDaysLeavesTheInbox() {
		MTGCMNotification old = new MTGCMNotification();
		old.setNotificationTitle("SugarSense");
		old.setNotificationBody("An old reply");
		old.setCreatedTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31));
		MTGCMNotificationManager.saveCacheToFile(Collections.singletonList(old));
		Activity home = AppDriver.startAppAtHome();
		deliverPush("New reply to your discussion", LOGBOOK);
		AppDriver.click(home, R.id.notification_indicator_view);
		ListView inbox = home.findViewById(R.id.notifications_list);
		AppDriver.waitUntil(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() > 0);
		assertEquals(1, inbox.getAdapter().getCount());
	}

	/** A push that names no module is shown, but is not kept in the inbox nor counted. */
	@Test
	public void pushWithoutAModuleIsShownButNotKept() {
		AppDriver.startAppAtHome();
		deliverPush("Hello", null);
		assertEquals(1, shadowOf(notificationManager()).size());
		assertEquals(0, MTGCMNotificationManager.getInstance().getNotificationCount());
	}

	/**
	 * On the Reminders screen an anonymous user who turns on forum replies is sent to sign-up;
	 * turning off the steps-goal push is sent to the backend, which stores it, and then kept. The
	 * push types come from R.raw.gcm_notification, loaded once the app has started push
	 * (MTGCMNotificationManager.updateGCM) for a signed-in user.
	 */
	@Test
	public void pushTypeSwitchIsStoredByTheServerAndAnAnonymousUserIsSentToSignUp() {
		StubServer server = AppDriver.startServer();
		try {
			Activity home = AppDriver.startAppAtHome();
			AppDriver.waitUntil(() -> serverUser(server) != null);
			AppDriver.waitUntil(() -> !MTGCMNotificationManager.getInstance().getSectionList().isEmpty());
			MTPreferenceUtil.setNotificationEnabled("steps_goal_close", 1);
			AppDriver.tapDrawerItem(home, "Reminders");

			MTGCMNotificationTypeView forum = pushRow(home, "Replies to my discussions");
			assertFalse(forum.notificationSwitch.isChecked());
			forum.notificationSwitch.setChecked(true);
			Intent signUp = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("sign-up not opened", signUp);
			assertEquals(MTAuthRenbeNexSignUpActivity.class.getName(), AppDriver.open(signUp).getClass().getName());

			MTGCMNotificationTypeView steps = pushRow(home, "Close to my daily steps goal");
			assertTrue(steps.notificationSwitch.isChecked());
			steps.notificationSwitch.setChecked(false);
			AppDriver.waitUntil(() -> MTPreferenceUtil.getIsNotificationEnabled("steps_goal_close") == 0);
			Map<?, ?> settings = (Map<?, ?>) serverUser(server).get("notification_settings");
			assertEquals(Boolean.FALSE, settings.get("steps_goal_close"));
		} finally {
			server.stop();
		}
	}

	/** The broadcast Google's push service sends; the receiver hands it to GcmMessageHandler. */
	private static void deliverPush(String alert, String module) {
		Context context = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
				.setPackage(context.getPackageName()).putExtra("alert", alert);
		if (module != null) {
			push.putExtra("mh", module);
		}
		context.sendBroadcast(push);
		AppDriver.settle();
		Intent handlerIntent;
		do {
			handlerIntent = shadowOf((Application) context).getNextStartedService();
			assertNotNull("the receiver started no GcmMessageHandler", handlerIntent);
		} while (handlerIntent.getComponent() == null
				|| !GcmMessageHandler.class.getName().equals(handlerIntent.getComponent().getClassName()));
		Robolectric.buildIntentService(GcmMessageHandler.class, handlerIntent).create().handleIntent();
		AppDriver.settle();
	}

	/** Whether the inbox's stored notification at this place (newest first) is marked read. */
	private static boolean storedAsRead(int index) {
		final Boolean[] read = new Boolean[1];
		MTGCMNotificationManager.getInstance().getSortedNotificationList(list -> read[0] = list.get(index).isRead());
		AppDriver.waitUntil(() -> read[0] != null);
		return read[0];
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Map<String, Object> serverUser(StubServer server) {
		String id = MTAccountManager.getInstance().getUserId();
		return id == null || id.isEmpty() ? null : server.getBackend().getUserById(id);
	}

	private static MTGCMNotificationTypeView pushRow(Activity activity, String title) {
		ListView list = activity.findViewById(R.id.notification_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row instanceof MTGCMNotificationTypeView && title.contentEquals(((TextView) row
					.findViewById(R.id.notification_switch_title)).getText())) {
				return (MTGCMNotificationTypeView) row;
			}
		}
		throw new AssertionError("no push type " + title + " on the Reminders screen");
	}
}
