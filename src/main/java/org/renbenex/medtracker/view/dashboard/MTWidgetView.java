package org.renbenex.medtracker.view.dashboard;

import org.renbenex.medtracker.model.modules.MTWidget;

/**
 * A dashboard view that is configured from a module widget's definition.
 */
public interface MTWidgetView {
    void setWidget(MTWidget widget);
}
