/*
 * Represents one entry of a home calendar strip: a name and whether it is active. The range
 * constructor names the entry after the enum constant. It marks the entry active only when the
 * shared SSHomeDataCache holds an item for that range and that item reports data. The other
 * constructor takes both values directly.
 */
package org.renbenex.sugarsense.model;

import org.renbenex.sugarsense.fragments.SSHomeFragment;

public class HomeCalendarItem {

	String name;
	boolean isActive = false;

	public HomeCalendarItem(SSHomeFragment.HOME_HISTORIC_RANGE range){
		name = range.toString();
		// Any constant without a case below keeps isActive false.
		switch (range) {
			case SEVEN_DAYS:
				// The cache item is null until the first background rebuild finishes, and the
				// entry then stays inactive.
				isActive = SSHomeDataCache.getInstance().getData
						(SSHomeFragment.HOME_HISTORIC_RANGE.SEVEN_DAYS) == null ? false : SSHomeDataCache.getInstance().getData
						(SSHomeFragment.HOME_HISTORIC_RANGE.SEVEN_DAYS).hasData();
				break;
			case TWO_WEEKS:
				isActive = SSHomeDataCache.getInstance().getData
						(SSHomeFragment.HOME_HISTORIC_RANGE.TWO_WEEKS) == null ? false : SSHomeDataCache.getInstance().getData
						(SSHomeFragment.HOME_HISTORIC_RANGE.TWO_WEEKS).hasData();

				break;
			case ONE_MONTH:
				isActive = SSHomeDataCache.getInstance().getData
						(SSHomeFragment.HOME_HISTORIC_RANGE.ONE_MONTH) == null ? false : SSHomeDataCache.getInstance().getData
						(SSHomeFragment.HOME_HISTORIC_RANGE.ONE_MONTH).hasData();

				break;
			case NINETY_DAYS:
				isActive = SSHomeDataCache.getInstance().getData
						(SSHomeFragment.HOME_HISTORIC_RANGE.NINETY_DAYS) == null ? false : SSHomeDataCache.getInstance().getData
						(SSHomeFragment.HOME_HISTORIC_RANGE.NINETY_DAYS).hasData();
				break;
		}
	}

	public HomeCalendarItem(String dateStr, boolean isItemActive){
		name = dateStr;
		isActive = isItemActive;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isActive() {
		return isActive;
	}
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}


}
