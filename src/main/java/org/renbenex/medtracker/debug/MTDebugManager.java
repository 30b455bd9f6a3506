/*
 * Builds the entries of the debug screen and the named values of the debug info screen.
 * getDebugSections returns a new list each call: eight built-in entries first, then the sections
 * added through registerDebugFragmentClass. Registered sections live in one map on the singleton,
 * and every access locks on that map. Each entry's action creates a new fragment by reflection and
 * hands it to MTNavigation. getDebugInfoList pairs ten names with callbacks that compute their
 * value only when it is read, so each read shows the state at that moment.
 */
package org.renbenex.medtracker.debug;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.analytics.MTDebugAnalyticsFragment;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;

/**
 * The debug tools: the sections the debug screen lists (the framework's own tools, then those an
 * app registers) and the named values the debug info screen shows.
 */
public class MTDebugManager {

	/**
	 * Created on first use by getInstance and kept for the rest of the process, together with the
	 * sections registered on it.
	 */
	private static MTDebugManager sInstance;

	/**
	 * Keyed by title, so registering a second fragment under an existing title replaces that
	 * section. The key keeps its first position in insertion order. Only read or written while
	 * holding this map's lock.
	 */
	private final Map<String, MTDebugSection> mRegisteredSections = new LinkedHashMap<String, MTDebugSection>();

	/**
	 * Run when the section is tapped, with the activity to navigate from.
	 */
	public interface MTDebugAction {
		void onClick(Activity activity);
	}

	public interface MTDebugInfoRetrievalAction {
		/**
		 * Read each time the value is shown or sent.
		 */
		String getDisplayedInfo();
	}

	/**
	 * One entry of the debug screen.
	 */
	public static class MTDebugSection {
		private final String mTitle;
		private final MTDebugAction mDebugAction;

		public MTDebugSection(String title, MTDebugAction debugAction) {
			mTitle = title;
			mDebugAction = debugAction;
		}

		public String getTitle() {
			return mTitle;
		}

		public MTDebugAction getDebugAction() {
			return mDebugAction;
		}
	}

	/**
	 * A named value of the debug info screen.
	 */
	public static class MTDebugInfo {
		private final String mName;
		private final MTDebugInfoRetrievalAction mRetrivalAction;

		public MTDebugInfo(String name, MTDebugInfoRetrievalAction retrivalAction) {
			mName = name;
			mRetrivalAction = retrivalAction;
		}

		public String getName() {
			return mName;
		}

		public MTDebugInfoRetrievalAction getRetrivalAction() {
			return mRetrivalAction;
		}
	}

	/**
	 * Synchronized so that two threads can't each create an instance with its own map of sections.
	 */
	public static synchronized MTDebugManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTDebugManager();
		}
		return sInstance;
	}

	/**
	 * Adds a section that opens a new instance of the fragment class, titled with the name.
	 */
	public void registerDebugFragmentClass(String name, Class<? extends MTFragment> fragmentClass) {
		synchronized (mRegisteredSections) {
			// A repeated name overwrites the earlier section in place and does not add a second
			// entry.
			mRegisteredSections.put(name, fragmentSection(name, fragmentClass));
		}
	}

	/**
	 * Used for both the built-in and the registered entries. The class is instantiated on every
	 * tap, not here, so each tap opens a new fragment. The title also becomes the navigation
	 * title. A class that can't be instantiated fails only when the entry is tapped.
	 */
	protected static MTDebugSection fragmentSection(final String title,
			final Class<? extends MTFragment> fragmentClass) {
		return new MTDebugSection(title, new MTDebugAction() {
			@Override
			public void onClick(Activity activity) {
				MTFragment fragment;
				try {
					// Class.newInstance needs an accessible no-argument constructor. An exception
					// thrown inside that constructor is not one of the two caught here, so it
					// propagates from onClick.
					fragment = fragmentClass.newInstance();
				} catch (InstantiationException e) {
					throw new IllegalStateException("Debug fragment needs a public no-argument constructor: " + fragmentClass, e);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Debug fragment needs a public no-argument constructor: " + fragmentClass, e);
				}
				MTNavigation.navigateToFragment(activity, fragment, title, false);
			}
		});
	}

	/**
	 * The framework's debug tools, then the registered ones in registration order.
	 */
	public List<MTDebugSection> getDebugSections() {
		// A new list each call, so the caller may change it without touching the manager's state.
		List<MTDebugSection> sections = new ArrayList<MTDebugSection>();
		sections.add(fragmentSection("Auth and Server", MTDebugAuthFragment.class));
		sections.add(fragmentSection("Database and Sync", MTDebugDBFragment.class));
		sections.add(fragmentSection("Inspect Data", MTDebugDataFragment.class));
		sections.add(fragmentSection("Create Data", MTDebugCreateDataFragment.class));
		sections.add(fragmentSection("Debug Info", MTDebugInfoFragment.class));
		sections.add(fragmentSection("Analytics", MTDebugAnalyticsFragment.class));
		sections.add(fragmentSection("Triggers", MTDebugTriggerFragment.class));
		sections.add(fragmentSection("Steps", MTDebugStepFragment.class));
		// Copying the values under the lock keeps a registration on another thread from changing
		// the map while it is being copied.
		synchronized (mRegisteredSections) {
			sections.addAll(mRegisteredSections.values());
		}
		return sections;
	}

	/**
	 * Builds ten entries in a fixed order on every call. Nothing is read yet; each callback runs
	 * when its value is shown or sent.
	 */
	public ArrayList<MTDebugInfo> getDebugInfoList() {
		ArrayList<MTDebugInfo> list = new ArrayList<MTDebugInfo>();
		list.add(new MTDebugInfo("App Name", new MTDebugInfoRetrievalAction() {
			@Override
			public String getDisplayedInfo() {
				return MTValues.getAppName();
			}
		}));
		list.add(new MTDebugInfo("Version", new MTDebugInfoRetrievalAction() {
			@Override
			public String getDisplayedInfo() {
				// A version name "2.3.1" with version code 45 shows as "2.3.1 (45)".
				return MTValues.getVersionName() + " (" + MTValues.getVersionCode() + ")";
			}
		}));
		list.add(new MTDebugInfo("Package", new MTDebugInfoRetrievalAction() {
			@Override
			public String getDisplayedInfo() {
				return MTValues.getPackageName();
			}
		}));
		list.add(new MTDebugInfo("App ID", new MTDebugInfoRetrievalAction() {
			@Override
			public String getDisplayedInfo() {
				return MTValues.getAppID();
			}
		}));
		list.add(new MTDebugInfo("Device ID", new MTDebugInfoRetrievalAction() {
			@Override
			public String getDisplayedInfo() {
				return MTValues.getDeviceID();
			}
		}));
		list.add(new MTDebugInfo("Server", new MTDebugInfoRetrievalAction() {
			@Override
			public String getDisplayedInfo() {
				// Shows the hostname of the current domain as the domain manager reports it. The
				// debug server override has its own row.
				return MTAppDomainManager.getSharedManager().getCurrentDomain().getHostname();
			}
		}));
		list.add(new MTDebugInfo("Debug Server Override", new MTDebugInfoRetrievalAction() {
			@Override
			public String getDisplayedInfo() {
				String override = MTDebug.getDebugOverrideBaseURL();
				// MTDebug returns null both when no override was set and when it was cleared to
				// empty, so both cases show "none".
				return override == null ? "none" : override;
			}
		}));
		list.add(new MTDebugInfo("User ID", new MTDebugInfoRetrievalAction() {
			@Override
			public String getDisplayedInfo() {
				MTUser user = MTAccountManager.getInstance().getAccount().getUser();
				if (user == null) {
					return "not logged in";
				}
				// Id 42 shows as "42 (anonymous)" for an anonymous user, and as "42 (Guest)" for a
				// user whose name is "Guest".
				return user.getId() + (user.isAnonymous() ? " (anonymous)" : " (" + user.getName() + ")");
			}
		}));
		list.add(new MTDebugInfo("Android", new MTDebugInfoRetrievalAction() {
			@Override
			public String getDisplayedInfo() {
				// Release "9" on API level 28 shows as "9 (API 28)".
				return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
			}
		}));
		list.add(new MTDebugInfo("Device", new MTDebugInfoRetrievalAction() {
			@Override
			public String getDisplayedInfo() {
				return Build.MANUFACTURER + " " + Build.MODEL;
			}
		}));
		return list;
	}
}
