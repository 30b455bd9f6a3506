/*
 * Presenter-style model for the welcome card. viewDidAttach reads a stored flag and renders the
 * card visible or hidden without animation; didClickGotIt stores the flag and renders a hidden
 * state with animation. The view only receives immutable view models and never reads the
 * preference itself.
 */
package org.renbenex.medtracker.view.dashboard.welcome;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.renbenex.medtracker.MTApp;

/**
 * Decides whether the welcome card is shown: until the user taps "Got it", which hides it with an
 * animation and remembers the choice.
 */
public class MTWelcomeDashboardWidgetModel
{
    /**
     * Key in the app's default shared preferences; once it is true, the card stays hidden on every
     * later attach.
     */
    private static final String KEY_GOT_IT = "welcome_dashboard_widget_got_it";

    public interface MTWelcomeDashboardWidgetView
    {
        void renderViewModel(MTWelcomeDashboardWidgetViewModel viewModel);
    }

    public static class MTWelcomeDashboardWidgetViewModel
    {
        private final boolean mIsVisible;
        private final boolean mAnimated;

        public MTWelcomeDashboardWidgetViewModel(boolean isVisible, boolean animated)
        {
            mIsVisible = isVisible;
            mAnimated = animated;
        }

        public boolean getIsVisible()
        {
            return mIsVisible;
        }

        public boolean getAnimated()
        {
            return mAnimated;
        }
    }

    private final MTWelcomeDashboardWidgetView mView;

    public MTWelcomeDashboardWidgetModel(MTWelcomeDashboardWidgetView view)
    {
        mView = view;
    }

    private static SharedPreferences getPreferences()
    {
        // Uses the app-wide context, so no view context is needed and every screen reads the same
        // preferences.
        Context context = MTApp.getContext();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Shows the card at once unless it was dismissed before.
     */
    public void viewDidAttach()
    {
        boolean dismissed = getPreferences().getBoolean(KEY_GOT_IT, false);
        mView.renderViewModel(new MTWelcomeDashboardWidgetViewModel(!dismissed, false));
    }

    public void didClickGotIt()
    {
        // apply writes the flag in the background, and the card is hidden right away without
        // waiting for the write.
        getPreferences().edit().putBoolean(KEY_GOT_IT, true).apply();
        mView.renderViewModel(new MTWelcomeDashboardWidgetViewModel(false, true));
    }
}
