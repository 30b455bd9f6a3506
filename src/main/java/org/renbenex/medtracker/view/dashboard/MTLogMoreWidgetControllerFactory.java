package org.renbenex.medtracker.view.dashboard;

/**
 * Gives each log-more widget its own controller for the widget's field.
 */
public class MTLogMoreWidgetControllerFactory
{
    public static MTLogMoreWidgetController getController(String fieldId)
    {
        return new MTLogMoreWidgetController(fieldId);
    }
}
