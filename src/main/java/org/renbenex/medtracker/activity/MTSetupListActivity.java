package org.renbenex.medtracker.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

/**
 * A setup flow: shows the pages of getSetupFragments one after the other. A page's finish() moves
 * to the next one and back returns to the previous one. When the last page finishes,
 * onFinishAllFragments runs and the activity ends with a success result.
 */
public abstract class MTSetupListActivity extends MTBaseActivity {

	private List<MTSetupFragment> mFragments;

	public abstract List<MTSetupFragment> getSetupFragments();

	@Override
	protected int getBaseLayout() {
		return R.layout.activity_fragment_container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragments = getSetupFragments();
		// A re-created activity gets its pages back from the fragment manager.
		if (savedInstanceState == null && mFragments.size() > 0) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, mFragments.get(0)).commit();
		}
	}

	/**
	 * Field ids of the user's saved data that the pages show (for example the profile values).
	 */
	public List<String> getAppUserPreferences() {
		return new ArrayList<String>();
	}

	/**
	 * Called each time the data of getAppUserPreferences has been read (stored data first, then
	 * again after a sync brought more).
	 */
	public void appUserPreferencesLoaded() {
	}

	/**
	 * Called once, when the last page has finished.
	 */
	public void onFinishAllFragments() {
	}

	/**
	 * Reads the user's data listed by getAppUserPreferences, then calls appUserPreferencesLoaded.
	 */
	protected void initUserPrefs() {
		List<String> fieldIds = getAppUserPreferences();
		if (fieldIds == null || fieldIds.isEmpty()) {
			return;
		}
		MTQuery.getAllHealthData(fieldIds, MTDateUtil.getBeginningOfTime(), MTDateUtil.getEndOfTime(),
				new MTQuery.MTHealthDataListListener() {
					@Override
					public void onHealtHData(List<MTHealthData> healthDataList, boolean isSync) {
						if (!isFinishing()) {
							appUserPreferencesLoaded();
						}
					}
				});
	}

	/**
	 * The next page, or the end of the flow after the last one. The page on screen is the one at
	 * the back stack's depth.
	 */
	@Override
	public void onFragmentFinished(MTFragment fragment) {
		int next = getSupportFragmentManager().getBackStackEntryCount() + 1;
		if (next < mFragments.size()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, mFragments.get(next))
					.addToBackStack(null).commit();
		} else {
			onFinishAllFragments();
			finishWithSuccessResult();
		}
	}
}
