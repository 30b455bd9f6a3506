/*
 * Loads the family's data definitions once and answers lookups over them by section, app key and
 * field id. The first getInstance call reads the bundled JSON resource, parses each entry of its
 * "definitions" array into an MHDataDef, and keeps them in an unmodifiable list shared by all
 * callers. Every query walks that list in file order. Some queries drop duplicates and others do
 * not.
 */
package org.renbenex.hapi.datadef;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;

/**
 * The data definitions of every app of the family, loaded on first use from the JSON file that
 * ships with the app (res/raw/mh_data_definitions.json), in the file's order. Every list
 * returned is a new, mutable list.
 */
public class MHDataDefManager {

    private static MHDataDefManager sInstance;

    private final List<MHDataDef> mDefinitions;

    public static synchronized MHDataDefManager getInstance() {
        if (sInstance == null) {
            sInstance = new MHDataDefManager(loadDefinitions());
        }
        return sInstance;
    }

    /**
     * Package-private, so same-package code can build a manager over any list without reading the
     * resource.
     */
    MHDataDefManager(List<MHDataDef> definitions) {
        mDefinitions = definitions;
    }

    private static List<MHDataDef> loadDefinitions() {
        List<MHDataDef> definitions = new ArrayList<MHDataDef>();
        try {
            // MTApp must already hold its context, because this runs on the first getInstance
            // call.
            InputStream in = MTApp.getContext().getResources().openRawResource(R.raw.mh_data_definitions);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // The whole file is decoded as UTF-8. Its top level must be an object with a
            // "definitions" array. An entry lacking "id" or "section" makes MHDataDef throw
            // JSONException.
            JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("definitions");
            for (int i = 0; i < array.length(); i++) {
                definitions.add(new MHDataDef(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            // The failure reaches the getInstance caller unchecked. Because sInstance is then
            // still null, the next call reads the file again.
            throw new IllegalStateException("Data definitions could not be read", e);
        }
        // Wrapped read-only so no caller can change the shared list.
        return Collections.unmodifiableList(definitions);
    }

    /**
     * The definitions of the section that belong to the app.
     */
    public List<MHDataDef> getDataDefinitions(String section, String appKey) {
        List<MHDataDef> result = new ArrayList<MHDataDef>();
        for (MHDataDef dataDef : mDefinitions) {
            if (dataDef.getSection().equals(section) && dataDef.belongsToApp(appKey)) {
                result.add(dataDef);
            }
        }
        return result;
    }

    public List<MHDataDef> getSectionDefinitions(String section, String appKey) {
        return getDataDefinitions(section, appKey);
    }

    /**
     * The app's sections, each once, in the file's order.
     */
    public List<String> getSectionsByAppKey(String appKey) {
        List<String> sections = new ArrayList<String>();
        for (MHDataDef dataDef : mDefinitions) {
            if (dataDef.belongsToApp(appKey) && !sections.contains(dataDef.getSection())) {
                sections.add(dataDef.getSection());
            }
        }
        return sections;
    }

    public List<String> getAllFieldKeysByAppKey(String appKey) {
        List<String> keys = new ArrayList<String>();
        for (MHDataDef dataDef : mDefinitions) {
            if (dataDef.belongsToApp(appKey)) {
                // Unlike getFieldKeys, ids are not de-duplicated, so a repeated id of this app
                // appears once per entry.
                keys.add(dataDef.getId());
            }
        }
        return keys;
    }

    /**
     * The field ids of the section, for every app.
     */
    public List<String> getFieldKeys(String section) {
        List<String> keys = new ArrayList<String>();
        for (MHDataDef dataDef : mDefinitions) {
            // Example: two entries with id "x" in section "s", for different apps, yield "x" only
            // once.
            if (dataDef.getSection().equals(section) && !keys.contains(dataDef.getId())) {
                keys.add(dataDef.getId());
            }
        }
        return keys;
    }
}
