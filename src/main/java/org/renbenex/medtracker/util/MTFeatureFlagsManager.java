package org.renbenex.medtracker.util;

/**
 * Named feature flags of the app, read from the server-controlled features.
 */
public class MTFeatureFlagsManager {
	private static MTFeatureFlagsManager instance;

	public static synchronized MTFeatureFlagsManager getInstance() {
		if (instance == null) {
			instance = new MTFeatureFlagsManager();
		}
		return instance;
	}

	/**
	 * The push notification inbox and the push notification settings.
	 */
	public boolean getFlagForNotification() {
		return MTAdminControlManager.getInstance().isFeatureOn("notification");
	}

	/**
	 * Step counting with the phone's motion processor.
	 */
	public boolean getFlagForMotionProcssor() {
		return MTAdminControlManager.getInstance().isFeatureOn("motion_processor");
	}
}
