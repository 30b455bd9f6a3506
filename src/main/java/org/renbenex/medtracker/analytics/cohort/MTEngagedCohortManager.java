package org.renbenex.medtracker.analytics.cohort;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTHealthDataObservationManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Finds out when a user becomes engaged: once {@link #ENGAGED_ENTRY_COUNT} entries of an
 * observed kind are stored, the user is engaged through that kind. The first engagement is kept
 * in the preferences and reported to the listeners once.
 */
public class MTEngagedCohortManager {

	public static final int ENGAGED_ENTRY_COUNT = 3;

	private static final String KEY_ENGAGED_STATE = "engaged_cohort_state";

	private static MTEngagedCohortManager sSharedManager;

	private final List<MTEngagedCohortManagerListener> mListeners = new ArrayList<MTEngagedCohortManagerListener>();

	public interface MTEngagedCohortManagerListener {
		/**
		 * @param typeOfEngagement the engagement type of the observation that engaged the user
		 */
		void cohortEngaged(String typeOfEngagement);
	}

	public static synchronized MTEngagedCohortManager getSharedManager() {
		if (sSharedManager == null) {
			sSharedManager = new MTEngagedCohortManager();
		}
		return sSharedManager;
	}

	public boolean getEngagedStatus() {
		return getEngagedState() != null;
	}

	/**
	 * The engagement type the user was engaged through, or null when not engaged yet.
	 */
	public String getEngagedState() {
		String state = MTPreferenceUtil.getStringForKey(KEY_ENGAGED_STATE, null);
		return state == null || state.length() == 0 ? null : state;
	}

	/**
	 * Watches saves of one kind of health entry.
	 *
	 * @param cohortName short name of the observation, for the log
	 * @param fieldId the health data field whose entries are counted
	 * @param typeOfEngagement what the user is engaged through when this observation fires
	 */
	public void registerCohortObservation(final String cohortName, final String fieldId,
			final String typeOfEngagement) {
		MTHealthDataObservationManager.getSharedManager().registerObserverForFieldName(fieldId,
				new MTHealthDataObservationManager.MTHealthDataObserver() {
					@Override
					public void onDataSaved(MTHealthData healthData) {
						if (getEngagedStatus()) {
							return;
						}
						if (DBQuery.getCount(fieldId) >= ENGAGED_ENTRY_COUNT) {
							MTDebug.log("Engaged cohort reached through " + cohortName);
							setEngaged(typeOfEngagement);
						}
					}

					@Override
					public void onDataDeleted() {
					}
				});
	}

	public void registerEngagedCohortManagerListener(MTEngagedCohortManagerListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	protected void setEngaged(String typeOfEngagement) {
		MTPreferenceUtil.setStringForKey(typeOfEngagement, KEY_ENGAGED_STATE);
		List<MTEngagedCohortManagerListener> listeners;
		synchronized (mListeners) {
			listeners = new ArrayList<MTEngagedCohortManagerListener>(mListeners);
		}
		for (MTEngagedCohortManagerListener listener : listeners) {
			listener.cohortEngaged(typeOfEngagement);
		}
	}
}
