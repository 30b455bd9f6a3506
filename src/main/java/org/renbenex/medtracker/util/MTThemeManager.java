package org.renbenex.medtracker.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.renbenex.hapi.util.MHIOUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.theme.MTTheme;

/**
 * The themes the app ships (raw resource "themes", a JSON array of {"id","name","color"}) and
 * the user's pick among them, kept in the preferences. The first theme is the default. Lists and
 * picks are handed to listeners on the main thread.
 */
public class MTThemeManager {

    private static final String KEY_PREFERRED_THEME = "preferred_theme_id";

    public interface MTAllThemeListener {
        void onThemesReceived(List<MTTheme> themes);
    }

    public interface MTPreferredThemeListener {
        void onThemeReceived(MTTheme theme);
    }

    private static MTThemeManager sInstance;

    private List<MTTheme> mThemes;

    public static synchronized MTThemeManager getInstance() {
        if (sInstance == null) {
            sInstance = new MTThemeManager();
        }
        return sInstance;
    }

    private MTThemeManager() {
    }

    /**
     * Themes are offered only when there is more than one to choose from.
     */
    public boolean showThemes() {
        return loadThemes().size() > 1;
    }

    public void getThemes(final MTAllThemeListener listener) {
        final List<MTTheme> themes = new ArrayList<MTTheme>(loadThemes());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onThemesReceived(themes);
            }
        });
    }

    /**
     * The stored theme, or the first one when none is stored or the stored one is gone. Null
     * when there are no themes.
     */
    public void getPreferredTheme(final MTPreferredThemeListener listener) {
        List<MTTheme> themes = loadThemes();
        String preferredId = MTPreferenceUtil.getStringForKey(KEY_PREFERRED_THEME, "");
        MTTheme preferred = themes.isEmpty() ? null : themes.get(0);
        for (MTTheme theme : themes) {
            if (theme.getId().equals(preferredId)) {
                preferred = theme;
            }
        }
        final MTTheme result = preferred;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onThemeReceived(result);
            }
        });
    }

    public void setPreferredTheme(MTTheme theme) {
        MTPreferenceUtil.setStringForKey(theme.getId(), KEY_PREFERRED_THEME);
    }

    private synchronized List<MTTheme> loadThemes() {
        if (mThemes == null) {
            List<MTTheme> themes = new ArrayList<MTTheme>();
            try {
                String json = MHIOUtil.getInputStreamAsString(
                        MTApp.getContext().getResources().openRawResource(R.raw.themes));
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    themes.add(new MTTheme(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                MTDebug.log("Could not read the themes: " + e.getMessage());
            }
            mThemes = Collections.unmodifiableList(themes);
        }
        return mThemes;
    }
}
