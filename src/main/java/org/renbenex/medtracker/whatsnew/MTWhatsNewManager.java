package org.renbenex.medtracker.whatsnew;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;

/**
 * What's-new tooltips on the home screen, each shown once per install. A registered tooltip that
 * has not been shown yet makes isNeedTooltip true until the home screen clears it.
 */
public class MTWhatsNewManager {
	private static final String PREFERENCE_FILE = "mt_whats_new";
	private static MTWhatsNewManager instance;

	private final List<Integer> pending = new ArrayList<Integer>();

	public static synchronized MTWhatsNewManager getInstance() {
		if (instance == null) {
			instance = new MTWhatsNewManager();
		}
		return instance;
	}

	/**
	 * Registers the home tooltip of a what's-new item by id, unless it has been shown before.
	 */
	public synchronized void registerHomeTooltipWhatsNew(int whatsNewId) {
		if (!getPreferences().getBoolean(getShownKey(whatsNewId), false) && !pending.contains(whatsNewId)) {
			pending.add(whatsNewId);
		}
	}

	public synchronized boolean isNeedTooltip() {
		return !pending.isEmpty();
	}

	/**
	 * False marks every pending tooltip as shown, so none of them comes back.
	 */
	public synchronized void setNeedTooltip(boolean needTooltip) {
		if (!needTooltip) {
			SharedPreferences.Editor editor = getPreferences().edit();
			for (Integer id : pending) {
				editor.putBoolean(getShownKey(id), true);
			}
			editor.apply();
			pending.clear();
		}
	}

	private static String getShownKey(int whatsNewId) {
		return "whats_new_shown_" + whatsNewId;
	}

	private SharedPreferences getPreferences() {
		return MTApp.getContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
	}
}
