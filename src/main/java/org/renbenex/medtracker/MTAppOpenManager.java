package org.renbenex.medtracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners each time the app is opened, after the launch stats have counted it.
 */
public class MTAppOpenManager {

	public interface MTAppOpenListener {
		void didAppOpen();
	}

	private static MTAppOpenManager sInstance;

	private final List<MTAppOpenListener> mListeners = new ArrayList<MTAppOpenListener>();

	public static synchronized MTAppOpenManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTAppOpenManager();
		}
		return sInstance;
	}

	public void registerAppOpenListener(MTAppOpenListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Called by the application when its first activity starts.
	 */
	public void appDidOpen() {
		MTLaunchStatManager.getInstance().recordAppOpen();
		for (MTAppOpenListener listener : new ArrayList<MTAppOpenListener>(mListeners)) {
			listener.didAppOpen();
		}
	}
}
