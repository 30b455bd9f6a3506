package org.renbenex.medtracker.model.modules;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's modules, read from its module data (raw module_data):
 * <pre>
 * {"modules": [module, ...],
 *  "menu": [{"title": "...", "modules": ["id", ...]}, ...],
 *  "tabs": ["id", ...]}
 * </pre>
 * Sections and tabs name modules by id; an unknown id is left out.
 */
public class ModuleAPI {

	private static ModuleAPI sInstance;

	private final Map<String, MTModule> mModules = new LinkedHashMap<String, MTModule>();
	private final List<MTModuleSection> mMenuModules = new ArrayList<MTModuleSection>();
	private final List<MTModule> mTabModules = new ArrayList<MTModule>();

	public static synchronized ModuleAPI getInstance() {
		if (sInstance == null) {
			sInstance = new ModuleAPI();
		}
		return sInstance;
	}

	/**
	 * Replaces the modules, menu sections and tabs with those of the data.
	 */
	public synchronized void populateModules(JSONObject data) throws JSONException {
		Map<String, MTModule> modules = new LinkedHashMap<String, MTModule>();
		JSONArray moduleArray = data.getJSONArray("modules");
		for (int i = 0; i < moduleArray.length(); i++) {
			MTModule module = new MTModule(moduleArray.getJSONObject(i));
			modules.put(module.getID(), module);
		}

		List<MTModuleSection> sections = new ArrayList<MTModuleSection>();
		JSONArray menu = data.optJSONArray("menu");
		if (menu != null) {
			for (int i = 0; i < menu.length(); i++) {
				JSONObject section = menu.getJSONObject(i);
				sections.add(new MTModuleSection(section.getString("title"),
						modulesForIds(modules, section.optJSONArray("modules"))));
			}
		}

		mModules.clear();
		mModules.putAll(modules);
		mMenuModules.clear();
		mMenuModules.addAll(sections);
		mTabModules.clear();
		mTabModules.addAll(modulesForIds(modules, data.optJSONArray("tabs")));
	}

	private static List<MTModule> modulesForIds(Map<String, MTModule> modules, JSONArray ids) {
		List<MTModule> result = new ArrayList<MTModule>();
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				MTModule module = modules.get(ids.optString(i));
				if (module != null) {
					result.add(module);
				}
			}
		}
		return result;
	}

	public synchronized List<MTModuleSection> getMenuModules() {
		return new ArrayList<MTModuleSection>(mMenuModules);
	}

	public synchronized List<MTModule> getTabModules() {
		return new ArrayList<MTModule>(mTabModules);
	}

	/**
	 * Null when no module has the id.
	 */
	public synchronized MTModule getModuleForID(String id) {
		return mModules.get(id);
	}
}
