package org.renbenex.medtracker.model.analytics.mixpanel;

/**
 * The progress overview on the home screen was tapped.
 */
public class ProgressOverviewHomeScreenClickEvent extends MixpanelEvent {

	public ProgressOverviewHomeScreenClickEvent(String firstClicked, int clickCount) {
		super("Progress Overview Home Screen Click");
		put("firstClicked", firstClicked);
		put("clickCount", clickCount);
	}
}
