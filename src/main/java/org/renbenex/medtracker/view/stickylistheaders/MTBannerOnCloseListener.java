package org.renbenex.medtracker.view.stickylistheaders;

/**
 * Told when a banner has finished sliding away.
 */
public interface MTBannerOnCloseListener {
    void onBannerClose();
}
