package org.renbenex.medtracker.internationalization;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.MTApp;

/**
 * Gives the text to show for a data definition name (a field id, a choice or a type). A name is
 * shown through the string resource "datadef_" + the name with every character that is not a
 * letter or digit turned into "_" (so "Before breakfast" uses datadef_Before_breakfast), and as
 * itself when there is no such resource.
 */
public class MTDataDefInternationalizationManager {

    static final String RESOURCE_PREFIX = "datadef_";

    private static MTDataDefInternationalizationManager sInstance;

    private final Map<String, MTInternationalizedString> mCache = new HashMap<String, MTInternationalizedString>();

    public static synchronized MTDataDefInternationalizationManager getInstance() {
        if (sInstance == null) {
            sInstance = new MTDataDefInternationalizationManager();
        }
        return sInstance;
    }

    public synchronized MTInternationalizedString getInternationalizedStringForFieldName(String name) {
        String key = name == null ? "" : name;
        MTInternationalizedString result = mCache.get(key);
        if (result == null) {
            result = new MTInternationalizedString(resourceIdFor(key), name);
            mCache.put(key, result);
        }
        return result;
    }

    private static int resourceIdFor(String name) {
        if (name.length() == 0) {
            return 0;
        }
        String resourceName = RESOURCE_PREFIX + name.replaceAll("[^A-Za-z0-9]", "_");
        return MTApp.getContext().getResources().getIdentifier(resourceName, "string",
                MTApp.getContext().getPackageName());
    }
}
