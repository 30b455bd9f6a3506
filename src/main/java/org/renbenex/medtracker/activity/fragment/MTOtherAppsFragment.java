/*
 * Promotes the brand's sibling apps: four promo rows in the layout each launch a different app
 * package through MTNavigation, send a Google Analytics click event labelled for that app, then
 * call finish(). The fragment itself is the click listener for all four rows and dispatches on the
 * clicked view's id. A row is hidden when the running package name starts with that sibling's
 * package name, so the app the user is already in is not offered.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;

@Instrumented
public class MTOtherAppsFragment extends MTFragment implements View.OnClickListener {

    /**
     * Category and action shared by all four click events; only the label constant differs between
     * rows.
     */
    private static final String TRACK_CATEGORY = "ui_action";
    private static final String TRACK_ACTION = "click";

    /**
     * One event label per promo row, each sent alongside the matching GA_OTHER_APP_CLICK_* event
     * name.
     */
    private static final String TRACK_IM_EXPECTING = "other_apps_i_am_expecting";
    private static final String TRACK_MY_CYCLES = "other_apps_my_cycles";
    private static final String TRACK_SUGAR_SENSE = "other_apps_sugar_sense";
    private static final String TRACK_MY_DIET_DIARY = "other_apps_my_diet_diary";

    @Override
    public int getLayoutResourceId() {
        return R.layout.other_renbenex_apps;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // All four promo ids must exist in other_renbenex_apps; each view is registered through
        // ViewInstrumentation, because every one of them is a View.
        View ie_view = findViewById(R.id.ll_promo_ie);
        ViewInstrumentation.setOnClickListener(ie_view, this);

        View mc_view = findViewById(R.id.ll_promo_mc);
        ViewInstrumentation.setOnClickListener(mc_view, this);

        View mdd_view = findViewById(R.id.ll_promo_mdd);
        ViewInstrumentation.setOnClickListener(mdd_view, this);

        View ss_view = findViewById(R.id.ll_promo_ss);
        ViewInstrumentation.setOnClickListener(ss_view, this);

        // Matching uses startsWith, so a running package made of a sibling's package name plus any
        // suffix still hides that row; for example, the IE package name with an extra segment
        // appended hides ie_view.
        String packageName = MTValues.getPackageName();
        if (packageName.startsWith(MTValues.getIEPackageName())) {
            ie_view.setVisibility(View.GONE);
        }

        if (packageName.startsWith(MTValues.getMDDPackageName())) {
            mdd_view.setVisibility(View.GONE);
        }

        if (packageName.startsWith(MTValues.getMCPackageName())) {
            mc_view.setVisibility(View.GONE);
        }

        if (packageName.startsWith(MTValues.getSSPackageName())) {
            ss_view.setVisibility(View.GONE);
        }
    }


    /**
     * Dispatches on view id; clicks from any view other than the four promo rows do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_promo_ie) {
            onClickPromoIE();
        } else if (v.getId() == R.id.ll_promo_mc) {
            onClickPromoMC();
        } else if (v.getId() == R.id.ll_promo_mdd) {
            onClickPromoMDD();
        } else if (v.getId() == R.id.ll_promo_ss) {
            onClickPromoSS();
        }
    }

    private void onClickPromoIE() {
        // Navigation uses MTApp's current activity, not this fragment's getActivity(); the order
        // is navigate, record the event, then finish(), and the other three handlers repeat it
        // with their own package and label.
        MTNavigation.navigateApp(MTApp.getInstance().getCurrentActivity(),
                MTValues.getIEPackageName());

        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent(TRACK_CATEGORY, TRACK_ACTION, TRACK_IM_EXPECTING));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_OTHER_APP_CLICK_IE, eventData);

        finish();
    }

    private void onClickPromoMC() {
        // Same sequence as onClickPromoIE with the MC package name and the TRACK_MY_CYCLES label.
        MTNavigation.navigateApp(MTApp.getInstance().getCurrentActivity(),
                MTValues.getMCPackageName());
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent(TRACK_CATEGORY, TRACK_ACTION, TRACK_MY_CYCLES));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_OTHER_APP_CLICK_MC, eventData);

        finish();
    }

    private void onClickPromoMDD() {
        // Same sequence with the MDD package name and the TRACK_MY_DIET_DIARY label.
        MTNavigation.navigateApp(MTApp.getInstance().getCurrentActivity(),
                MTValues.getMDDPackageName());
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent(TRACK_CATEGORY, TRACK_ACTION, TRACK_MY_DIET_DIARY));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_OTHER_APP_CLICK_MDD, eventData);

        finish();
    }

    private void onClickPromoSS() {
        // Same sequence with the SS package name and the TRACK_SUGAR_SENSE label.
        MTNavigation.navigateApp(MTApp.getInstance().getCurrentActivity(),
                MTValues.getSSPackageName());
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent(TRACK_CATEGORY, TRACK_ACTION, TRACK_SUGAR_SENSE));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_OTHER_APP_CLICK_SS, eventData);

        finish();
    }
}
