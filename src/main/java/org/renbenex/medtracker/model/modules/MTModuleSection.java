package org.renbenex.medtracker.model.modules;

import java.util.List;

/**
 * A titled group of modules in the menu.
 */
public class MTModuleSection {

	private final String mTitle;
	private final List<MTModule> mModules;

	public MTModuleSection(String title, List<MTModule> modules) {
		mTitle = title;
		mModules = modules;
	}

	public String getTitle() {
		return mTitle;
	}

	public List<MTModule> getModules() {
		return mModules;
	}
}
