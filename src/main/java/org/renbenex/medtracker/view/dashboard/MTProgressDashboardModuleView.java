package org.renbenex.medtracker.view.dashboard;

/**
 * Holds the listener type through which a progress dashboard module reports to the application.
 * Nothing in the app implements or calls it yet, so it declares no methods.
 */
public class MTProgressDashboardModuleView {

    public interface MTHealthDataDashboardModuleListener {
    }
}
