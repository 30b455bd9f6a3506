package org.renbenex.medtracker.activity.data.view;

import org.renbenex.medtracker.util.MTViewUtil;

/**
 * A screen that lets its view model ask for a time of day.
 */
public interface MTTimeEntryView {

    /**
     * Opens a time picker at timeOfDay (seconds since midnight); the listener gets the picked
     * time in milliseconds since midnight.
     */
    void presentTimeDialog(long timeOfDay, MTViewUtil.MTDataEntryTimePickerChangeListener listener);
}
