/*
 * Holds, in one process-wide instance, the historic-trend item whose trigger last ran and a flag
 * saying a tooltip should be shown. registerSSHomeHistoric wraps an item in an MTTrigger keyed by
 * its date range and hands it to the shared trigger manager. When the manager runs that trigger,
 * the runnable stores the item and raises the flag. Callers read both through the getters and
 * clear the flag with setNeedTooltip.
 */
package org.renbenex.sugarsense.homedata;

import org.renbenex.medtracker.trigger.MTTrigger;
import org.renbenex.medtracker.trigger.MTTriggerManager;

public class SSHomeHistoricManager {

	private static SSHomeHistoricManager instance;
	private final static Object mutex = new Object();

	private SugarSenseHomeHistoric mHistoricData;
	private boolean needPopup = false;

	public SugarSenseHomeHistoric getmHistoricData() {
		return mHistoricData;
	}

	public boolean isNeedTooltip() {
		return needPopup;
	}

	public void setNeedTooltip(boolean needTooltip){
		needPopup = needTooltip;
	}

	public static SSHomeHistoricManager getInstance(){
		// Locking on a private static object makes the lazy creation run once even when several
		// threads call in together.
		synchronized(mutex) {
			if(instance == null){
				instance = new SSHomeHistoricManager();
			}
			return instance;
		}

	}

	public void registerSSHomeHistoric(SugarSenseHomeHistoric sugarSenseHomeHistoric){
		MTTrigger trigger = new MTTrigger.Builder()
		.setTriggerID(generateTriggerIDForSSHomeHistoric(sugarSenseHomeHistoric))
		.setTriggerRunnable(generateTriggerRunnableForSSHomeHistoric(sugarSenseHomeHistoric))
		.build();
		MTTriggerManager.getSharedManager().registerTrigger(trigger);

	}

	public MTTrigger.MTTriggerRunnable generateTriggerRunnableForSSHomeHistoric(final SugarSenseHomeHistoric sugarSenseHomeHistoric) {
		return new MTTrigger.MTTriggerRunnable() {
			@Override
			public void run(MTTriggerManager.MTTriggerManagerAppState state) {
				mHistoricData = sugarSenseHomeHistoric;
				// Raised here and lowered only through setNeedTooltip.
				needPopup = true;
			}
		};
	}

	public static String generateTriggerIDForSSHomeHistoric(SugarSenseHomeHistoric sugarSenseHomeHistoric) {
		// The ID depends only on the date range, so items for the same range share one ID; a
		// 30-day item gets "HomeHistoricTrigger_30".
		return "HomeHistoricTrigger_" + sugarSenseHomeHistoric.getDateRange();
	}


	public static class Builder {
		/**
		 * Left at -1 when setDateRange is never called.
		 */
		private int mDateRange = -1;
		private String mTitle;
		private String mDescription;

		public Builder(){

		}

		public Builder setTitle(String title){
			mTitle = title;
			return this;

		}

		public Builder setDescription(String description){
			mDescription = description;
			return this;
		}

		public Builder setDateRange(int dateRange){
			mDateRange = dateRange;
			return this;
		}

		public SugarSenseHomeHistoric build() {
			final SugarSenseHomeHistoric ssHomeHistoric = new SugarSenseHomeHistoric(
					mTitle,
					mDescription,
					mDateRange

					);
			return ssHomeHistoric;
		}
	}

	public static class SugarSenseHomeHistoric {

		private int mDateRange;
		private String mDescription;
		private String mTitle;

		public SugarSenseHomeHistoric(String title, String description, int dateRange){
			mDescription = description;
			mDateRange = dateRange;
			mTitle = title;
		}

		public String getTilte(){
			return mTitle;
		}

		public String getDescription() {
			return mDescription;
		}

		public int getDateRange() {
			return mDateRange;
		}

	}



}
