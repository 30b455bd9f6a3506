/*
 * Wraps the stored medication selection so callers see a sorted list in which "Other" is shown as
 * "My Med". The add and remove methods read that adjusted list, change it only when needed, and
 * write the whole list back.
 */
package org.renbenex.sugarsense.util;

import java.util.Collections;
import java.util.List;

public class SSMedicationListHelper {
	public static List<String> getSelectedMeds() {
		List<String> selectedMeds = SSPreferenceUtil.getSelectedMeds();
		// "Other" is replaced in place by "My Med", but the sort below moves it anyway.
		if (selectedMeds.contains("Other")) {
			int index = selectedMeds.indexOf("Other");
			selectedMeds.remove("Other");
			selectedMeds.add(index, "My Med");
		}
		Collections.sort(selectedMeds); 
		return selectedMeds;
	}

	public static void setSelectedMedicationList(List<String> meds) {
		SSPreferenceUtil.setSelectedMedicationList(meds);
	}
	
	public static void addSelectedMedication(String med){
		// Because this goes through getSelectedMeds, a change also saves "My Med" in place of any
		// stored "Other".
		List<String> currentList = getSelectedMeds();
		if(!currentList.contains(med)){
			currentList.add(med);
			setSelectedMedicationList(currentList);
		}
	}
	
	public static void removeSelectedMedication(String med){
		List<String> currentList = getSelectedMeds();
		if(currentList.contains(med)){
			currentList.remove(med);
			setSelectedMedicationList(currentList);
		}
	}




}
