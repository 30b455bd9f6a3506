/*
 * Shows a dashboard row of static modules picked by a widget's parameters. setWidget reads the
 * "modules" JSON array of ids, resolves each one through the ModuleAPI singleton in array order,
 * and passes the list to refreshStaticContent. That method rebuilds the container with one
 * MTStaticModuleView per module. A click on a module view navigates to that module and passes
 * along whether the host activity is a drawer container. The stored context is used both to build
 * the child views and to navigate.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.MTWidget;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@SuppressWarnings("UnusedDeclaration")
@Instrumented
public class MTStaticModuleDashboardWidget extends MTRelativeLayout implements MTWidgetView {

    /**
     * Looked up again on every refresh rather than once in the constructor; it is the parent of
     * all the module views.
     */
    ViewGroup mContainer;

    Context mContext;


    public MTStaticModuleDashboardWidget(Context context) {
      super(context);

      mContext = context;


      init();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.widget_static_module_dashboard;
    }

    public void init() {

    }

    protected void refreshStaticContent(List<MTModule> staticModules) {
        mContainer = (ViewGroup) findViewById(R.id.static_module_container);

        // A null or empty list hides the whole container instead of leaving old module views on
        // screen. setWidget sends an empty list when the parameters have no modules array.
        if (staticModules == null || staticModules.size() == 0) {
            MTDebug.log("Bad data on the static modules.");
            mContainer.setVisibility(GONE);
            return;
        }

        MTDebug.log("Refreshing Static Content");
        mContainer.setVisibility(VISIBLE);
        // Clearing first stops repeated setWidget calls from stacking duplicate module views.
        mContainer.removeAllViews();

        for (final MTModule module : staticModules) {
            MTStaticModuleView moduleView = new MTStaticModuleView(mContext);
            moduleView.setData(module);

            ViewInstrumentation.setOnClickListener(moduleView, new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          // Stays true when the context is not an MTBaseContainerActivity;
                          // otherwise it is true only for a DRAWER_CONTAINER activity.
                          boolean comeFromDashboard = true;
                           if (mContext instanceof MTBaseContainerActivity) {
                               MTBaseContainerActivity activity = (MTBaseContainerActivity) mContext;
                               if (activity.getActivityContainerType() == MTBaseContainerActivity.ActivityContainer.DRAWER_CONTAINER) {
                                   comeFromDashboard = true;
                               } else {
                                   comeFromDashboard = false;
                               }
                           }

                           MTNavigation.navigateWithModule(mContext, module, comeFromDashboard);
                       }
                   }
            );


            mContainer.addView(moduleView);

        }

    }

    @Override
    public void setWidget(MTWidget widget) {
        MTDebug.log("Update Widget with params: " + widget.getParameters());

        // optJSONArray returns null when the key is absent or is not an array, which takes the
        // empty-list path.
        JSONArray modulesIds = widget.getParameters().optJSONArray("modules");

        if (modulesIds == null) {
            refreshStaticContent(new ArrayList<MTModule>());
        }
        else {
            List<MTModule> staticModules = new ArrayList<MTModule>();

            for (int i = 0; i < modulesIds.length(); i++) {
                // An index that getString rejects is reported and skipped, so the rest still show:
                // ids [a, b, c] with b unreadable give two views, a then c.
                try {
                    String moduleId = modulesIds.getString(i);
                    MTModule staticModule = ModuleAPI.getInstance().getModuleForID(moduleId);
                    staticModules.add(staticModule);
                } catch (JSONException e) {
                    MTDebug.notifyHandledException("Error getting static content at index: " + i, e);
                }
            }

            refreshStaticContent(staticModules);
        }
    }
}
