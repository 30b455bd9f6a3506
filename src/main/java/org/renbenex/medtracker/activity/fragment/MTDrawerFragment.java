/*
 * Abstract side-drawer menu fragment: subclasses supply the menu sections and an optional list
 * header, and this base class binds them into the drawer's list once the activity exists. The
 * header is attached before any items are set. The item list is rebuilt from getAllMenuSections at
 * creation, on every drawer opening and on notifyDataSetChanged, so sections a subclass changes in
 * between are picked up. A click on the brand logo hands the hosting activity to MTAuthRouter.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.List;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.container.drawer.MTDrawerContainerStrategy;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.view.MTListView;

@Instrumented
public abstract class MTDrawerFragment extends MTFragment implements MTDrawerContainerStrategy.MTDrawerListener  {

    /**
     * Assigned in onActivityCreated; addListHeader, didOpen and notifyDataSetChanged all
     * dereference it, so they must not run before that point.
     */
    protected MTListView list;

    abstract public List<MTListView.MTMenuSectionItem> getMenuSections();

    abstract public View getListHeader();

    /**
     * Returns getMenuSections unchanged; every refresh path in this class reads the sections
     * through this method, not through getMenuSections directly.
     */
    protected List<MTListView.MTMenuSectionItem> getAllMenuSections() {

        List<MTListView.MTMenuSectionItem> sections = getMenuSections();

        return sections;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_drawer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        list = (MTListView) findViewById(R.id.lv_menu_drawer);

        // A null divider removes the separator lines between menu rows.
        list.setDivider(null);

        // Detach the adapter while the header is added, then reattach it
        MTListView.MTListAdapter adapter = (MTListView.MTListAdapter) list.getAdapter();
        list.setAdapter(null);
        addListHeader();
        list.setAdapter(adapter);

        list.setListItems(getAllMenuSections());

        View view = findViewById(R.id.iv_nav_branding_logo);
        View.OnClickListener logoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTDebug.log("CLICK ON LOGO!!!!");
                MTAuthRouter.onBrandLogoClick(getActivity());
            }
        };

        // Registered through ViewInstrumentation rather than view.setOnClickListener, so the
        // instrumentation library wraps the click; the listener passes getActivity(), resolved at
        // click time, to the router.
        ViewInstrumentation.setOnClickListener(view, logoClickListener);
    }

    /**
     * A null header is skipped, so a subclass without a header can simply return null from
     * getListHeader.
     */
    public void addListHeader() {

        View headerView = getListHeader();

        if (headerView != null) {
            list.addHeaderView(headerView);
        }
    }

    private void onBrandLogoClick() {
        MTBrand brand = MTBrandManager.getInstance().getCurrentBrand();

        MTAuthRouter.fireLauncherActivity(getActivity(), brand.getAppURL());
    }


    @Override
    public void didOpen() {
        // Each opening records a "Menu" screen view and reloads the sections, so changes made
        // while the drawer was closed appear on the next opening.
        MTEasyTracker.sendScreenView("Menu");
        list.setListItems(getAllMenuSections());
    }

    @Override
    public void didClose() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the items by handing a fresh section list to setListItems instead of notifying the
     * existing adapter.
     */
    public void notifyDataSetChanged() {
        list.setListItems(getAllMenuSections());
    }
}
