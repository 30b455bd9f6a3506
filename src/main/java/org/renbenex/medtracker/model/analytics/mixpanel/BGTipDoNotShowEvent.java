package org.renbenex.medtracker.model.analytics.mixpanel;

/**
 * The user turned blood glucose tips off, from the given place, after seeing this many tips.
 */
public class BGTipDoNotShowEvent extends MixpanelEvent {

	public BGTipDoNotShowEvent(String origin, int tipsDisplayedCount) {
		super("BG Tip Do Not Show");
		put("origin", origin);
		put("tipsDisplayed", tipsDisplayedCount);
	}
}
