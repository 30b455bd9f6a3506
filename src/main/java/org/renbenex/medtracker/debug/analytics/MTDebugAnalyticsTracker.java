package org.renbenex.medtracker.debug.analytics;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * Record of what the app handed to Google Analytics and Mixpanel, newest first, for the debug
 * analytics screen. The services themselves are not contacted; this record is what they would
 * have received. Each list keeps the last {@link #MAX_EVENTS} events. With the debug toggles on,
 * each event is also shown as a toast.
 */
public class MTDebugAnalyticsTracker {

	public static final int MAX_EVENTS = 500;

	private static MTDebugAnalyticsTracker sInstance;

	private final List<MTDebugEvent> mGoogleAnalyticsEvents = new ArrayList<MTDebugEvent>();
	private final List<MTDebugEvent> mMixPanelEvents = new ArrayList<MTDebugEvent>();

	/**
	 * One tracked event: a title, a one-line summary and everything that was sent.
	 */
	public static class MTDebugEvent {

		private final String mTitle;
		private final String mDetails;
		private final String mFullDetails;
		private final Date mDate;

		public MTDebugEvent(String title, String details, String fullDetails) {
			mTitle = title;
			mDetails = details;
			mFullDetails = fullDetails;
			mDate = new Date();
		}

		public String getTitle() {
			return mTitle;
		}

		public String getDetails() {
			return mDetails;
		}

		public String getFullDetails() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(mDate) + "\n"
					+ mFullDetails;
		}
	}

	public static synchronized MTDebugAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new MTDebugAnalyticsTracker();
		}
		return sInstance;
	}

	/**
	 * A copy, newest first.
	 */
	public synchronized List<MTDebugEvent> getGoogleAnalyticsEvents() {
		return new ArrayList<MTDebugEvent>(mGoogleAnalyticsEvents);
	}

	/**
	 * A copy, newest first.
	 */
	public synchronized List<MTDebugEvent> getMixPanelEvents() {
		return new ArrayList<MTDebugEvent>(mMixPanelEvents);
	}

	public void trackGoogleAnalyticsEvent(MTDebugEvent event) {
		synchronized (this) {
			add(mGoogleAnalyticsEvents, event);
		}
		MTDebug.log("GA: " + event.getTitle() + " " + event.getDetails());
		if (MTDebug.showGAEventsAsToasts()) {
			toast("GA: " + event.getTitle());
		}
	}

	public void trackMixPanelEvent(MTDebugEvent event) {
		synchronized (this) {
			add(mMixPanelEvents, event);
		}
		MTDebug.log("MIXPANEL: " + event.getTitle() + " " + event.getDetails());
		if (MTDebug.showMixPanelEventsAsToasts()) {
			toast("MixPanel: " + event.getTitle());
		}
	}

	private void add(List<MTDebugEvent> events, MTDebugEvent event) {
		events.add(0, event);
		while (events.size() > MAX_EVENTS) {
			events.remove(events.size() - 1);
		}
	}

	private void toast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MTApp.getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
