/*
 * A blood sugar multi-entry view that differs from its generic base only by calling
 * setLimitedDisplay(2) when it is built.
 */
package org.renbenex.sugarsense.view.bloodsugar;

import android.content.Context;

import org.renbenex.medtracker.view.dataentry.MTDataEntryMultiEntriesView;

public class SSDataEntryMultiEntriesBloodSugarView extends MTDataEntryMultiEntriesView {

	public SSDataEntryMultiEntriesBloodSugarView(Context context) {
		super(context);
		setLimitedDisplay(2);
	}

	
	
}
