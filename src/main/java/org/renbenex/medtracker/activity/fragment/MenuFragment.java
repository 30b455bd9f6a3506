/*
 * Builds the navigation drawer's menu from the module definitions supplied by the module API.
 * getMenuSections turns each module section into an upper-cased section item, skips the debug
 * category, and fills each section with one clickable item per module. Tapping an item navigates
 * to that module through the host activity. Modules of type DYNAMIC_MENU are expanded through
 * getDynamicMenuItem, which returns null here, so such modules add nothing unless a subclass
 * overrides it. On activity creation the branding logo links home in the master app, and then
 * didOpen is called.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.MTModuleSection;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

@Instrumented
public class MenuFragment extends MTDrawerFragment {

    private ImageView logoImg;

    /**
     * Produces one header-style item per module, in list order; the fragment is used only for the
     * items' click listeners.
     */
    public static List<MTListView.MTMenuItem> getMenuItemsFromModules(List<MTModule> modules, final MenuFragment fragment) {
        List<MTListView.MTMenuItem> menuItems = new ArrayList<>();
        for (final MTModule module : modules) {
            menuItems.add(getModuleMenuItem(module, true, fragment));
        }

        return menuItems;
    }

    /**
     * With headersExist true the item carries only the name. Otherwise it also gets the menu icon
     * URL and a flag that is true when the module has a parent ID.
     */
    public static MTBaseMenuItem getModuleMenuItem(final MTModule module, boolean headersExist, final MenuFragment fragment) {

        // fragment.getActivity() is read when the item is clicked, not when it is built, so
        // navigation uses the activity hosting the fragment at that time.
        View.OnClickListener moduleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigate to module.
                MTNavigation.navigateWithModule(fragment.getActivity(),
                        module, false);
            }
        };

        return headersExist ? new MTBaseMenuItem(module.getName(), moduleClickListener) : new MTBaseMenuItem(module.getName(), module.getParentID() != null, module.getMenuIconURL(), moduleClickListener);
    }

    public List<MTListView.MTMenuSectionItem> getSectionsFromModules(List<MTModuleSection> moduleSections, final MenuFragment fragment) {

        List<MTListView.MTMenuSectionItem> sections = new ArrayList<>();
        for (MTModuleSection moduleSection : moduleSections) {
            String sectionName = moduleSection.getTitle();
            // A section whose title matches the localized debug category, ignoring case, is left
            // out entirely along with its modules.
            if (sectionName.equalsIgnoreCase(MTValues.getString(R.string.Android_Category_Debug))) {
                continue;
            }
            // The title is upper-cased for display, so a section titled Health shows as HEALTH.
            MTListView.MTMenuSectionItem currentSection = new MTListView.MTMenuSectionItem(sectionName.toUpperCase(), null, true);

            List<MTModule> moduleItems = moduleSection.getModules();
            // A section with a null module list is still added, just with no items.
            if (moduleItems != null) {
                for (MTModule module : moduleItems) {
                    // The module type is compared by its enum constant name ignoring case, so only
                    // the DYNAMIC_MENU constant takes this branch.
                    if (module.getModuleType().name().equalsIgnoreCase("DYNAMIC_MENU")) {
                        List<MTBaseMenuItem> menuItems = getDynamicMenuItem(module);
                        // A null result from getDynamicMenuItem adds nothing, so the module
                        // disappears from the menu.
                        if (menuItems != null) {
                            for (MTBaseMenuItem item : menuItems) {
                                currentSection.addMenuItem(item);
                            }
                        }
                    } else {
                        MTBaseMenuItem menuItem = getModuleMenuItem(module, true, fragment);
                        // add module menu item to a current section
                        currentSection.addMenuItem(menuItem);
                    }
                }
            }

            // add this section to list of all sections
            sections.add(currentSection);
        }

        MTDebug.log("Sections: " + sections.size());
        return sections;
    }

    protected List<MTBaseMenuItem> getDynamicMenuItem(MTModule module) {

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The logo is wired only in the master app; otherwise logoImg stays null.
        if (MTValues.getIsMasterApp()) {
            logoImg = (ImageView) findViewById(R.id.iv_nav_branding_logo);
            logoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MTNavigation.navigateHome(MenuFragment.this.getActivity(), "Dashboard");

                }
            });
        }

        // didOpen runs after the logo setup whether or not this is the master app.
        didOpen();
    }


    public void updateListHeader() {
    }

    @Override
    public List<MTListView.MTMenuSectionItem> getMenuSections() {
        // Each call rebuilds every section from the module API's current menu modules; nothing is
        // cached between calls.
        return getSectionsFromModules(ModuleAPI.getInstance().getMenuModules(), this);
    }

    @Override
    public View getListHeader() {
        return null;
    }

}
