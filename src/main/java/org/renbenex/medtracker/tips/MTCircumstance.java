package org.renbenex.medtracker.tips;

import org.renbenex.medtracker.image.MTDensityDependentImage;

/**
 * A situation a tip is chosen for (e.g. a low reading), with the link title and image shared by
 * its group of tips.
 */
public class MTCircumstance {
	private final String tipGroupWebLinkTitle;
	private final MTDensityDependentImage tipGroupImage;

	public MTCircumstance(String tipGroupWebLinkTitle, MTDensityDependentImage tipGroupImage) {
		this.tipGroupWebLinkTitle = tipGroupWebLinkTitle;
		this.tipGroupImage = tipGroupImage;
	}

	public String getTipGroupWebLinkTitle() {
		return tipGroupWebLinkTitle;
	}

	public MTDensityDependentImage getTipGroupImage() {
		return tipGroupImage;
	}
}
