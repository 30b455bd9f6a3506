/*
 * Tab bar that builds one menu item per tab module each time it is attached to a window, and
 * tracks which module is selected. Clicking an item records a tab-bar analytics event and
 * navigates through setModule. refreshMenuBar then marks the matching item and calls every
 * registered listener. selectModuleAndRefreshMenuBar changes the highlight without navigating.
 * selectedModule survives reattachment, so restorePreSelected re-highlights it on the rebuilt
 * items, or the first item when nothing is selected yet.
 */
package org.renbenex.medtracker.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.model.analytics.mixpanel.tabbar.TabBarEvent;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.MTTabBarMenuItem;

@Instrumented
public class MTTabMenuView extends LinearLayout {

    List<MTTabBarMenuItem> menuItems;

    /**
     * Null until a module is chosen. While it is null, restorePreSelected highlights the first
     * item.
     */
    MTModule selectedModule = null;

    Context context;

    List<MTTabBarMenuItemClickedListener> listeners;

    public interface MTTabBarMenuItemClickedListener {

        // called after the menu bar has been refreshed with the selected module
        void onMenuItemClicked(MTModule module);
    }

    public MTTabMenuView(Context context) {
        super(context);
        init(context);
    }

    public MTTabMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * Does nothing before the first attach or when there are no tab modules, and listeners are not
     * called in that case. Items are matched with equals, while the two setters below compare
     * modules by reference.
     */
    public void refreshMenuBar() {
        if (menuItems != null && menuItems.size() > 0) {
            for (MTTabBarMenuItem menuItem : menuItems) {
                menuItem.setSelected(menuItem.getModule().equals(selectedModule));
            }
            notifyListeners();
        }
    }

    public void selectModuleAndRefreshMenuBar(MTModule module) {
        // Compared by reference: passing the same module object again does nothing, and listeners
        // are not called again.
        if (module != selectedModule) {
            this.selectedModule = module;
            refreshMenuBar();
        }
    }

    /**
     * Navigates but does not refresh the bar. The click handler calls refreshMenuBar right after
     * this.
     */
    public void setModule(MTModule module) {
        if (module != selectedModule) {
            this.selectedModule = module;
            MTNavigation.navigateWithModule(context, module, true);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The module list is fetched again on every attach, so the items always reflect the
        // current tab modules.
        final List<MTModule> modules = ModuleAPI.getInstance().getTabModules();
        // A bar attached again rebuilds its items in place of the old ones.
        this.removeAllViews();
        this.menuItems = new ArrayList<MTTabBarMenuItem>();
        for (final MTModule module : modules) {
            final MTTabBarMenuItem menuItem = new MTTabBarMenuItem(context, module);
            this.menuItems.add(menuItem);
            // A width of 0 with weight 1 gives each item an equal share of the bar's width. With
            // four modules, each item gets a quarter.
            LinearLayout.LayoutParams params = new TableRow.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            menuItem.setLayoutParams(params);
            this.addView(menuItem);
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TabBarEvent.trackEventForModuleName(module.getName());
                    setModule(module);
                    // Runs even when setModule skipped navigation because the module was already
                    // selected, so listeners also hear about a repeat click.
                    refreshMenuBar();
                }
            };
            ViewInstrumentation.setOnClickListener(menuItem, listener);
        }
        restorePreSelected();
    }

    /**
     * Highlights the item whose module ID equals the selected module's ID, or the first item when
     * nothing is selected, and clears every other item. It matches by ID rather than by equals,
     * and it does not notify listeners.
     */
    private void restorePreSelected() {
        String moduleID = null;
        boolean first = true;
        if (this.selectedModule != null) {
            moduleID = selectedModule.getID();
        }

        for (MTTabBarMenuItem menuItem : menuItems) {
            // first is true only on the first pass. With no selection, moduleID stays null, so
            // equals never matches and only the first item is set.
            if (((this.selectedModule == null) && first) || (menuItem.getModule().getID().equals(moduleID))) {
                menuItem.setSelected(true);
            } else {
                menuItem.setSelected(false);
            }
            first = false;
        }
    }

    /**
     * The list is created on the first registration. The same listener can be added more than once
     * and is then called once per registration.
     */
    public void registerListener(MTTabBarMenuItemClickedListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<MTTabBarMenuItemClickedListener>();
        }
        this.listeners.add(listener);
    }

    private void notifyListeners() {
        if (this.listeners != null) {
            for (MTTabBarMenuItemClickedListener listener : listeners) {
                listener.onMenuItemClicked(this.selectedModule);
            }
        }
    }
}
