/*
 * Application class that, after the parent's startup, registers the SugarSense pieces in shared
 * registries. It groups the Treatments data definitions, maps home modes to animator classes, and
 * maps data definition names to entry views. It then registers the analytics configuration and a
 * conditional what's-new tooltip, and binds internal path names such as home, charts and settings
 * to navigation actions run against the current activity. Module data is loaded last, from a raw
 * JSON resource. Everything happens once in onCreate, and each registration is keyed by a plain
 * string.
 */
package org.renbenex.sugarsense;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.hapi.util.MHIOUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTDataEntryDataDefManager;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.analytics.MTMixPanelManager;
import org.renbenex.medtracker.dataentry.MTDataEntryFactoryManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.notification.MTBloodSugarNotificationModel;
import org.renbenex.medtracker.notification.MTNotificationFactoryManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSupportUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.dataentry.MTDataEntryCarbsView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryInsulinView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryMultiEntriesCarbsView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryMultiEntriesView;
import org.renbenex.medtracker.whatsnew.MTWhatsNewManager;
import org.renbenex.sugarsense.analytics.config.SSMixPanelSuperPropertiesConfig;
import org.renbenex.sugarsense.fragments.SSChartFragment;
import org.renbenex.sugarsense.fragments.SSHomeFragment;
import org.renbenex.sugarsense.fragments.SSNotificationFragment;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.tips.SSTipsManager;
import org.renbenex.sugarsense.view.bloodsugar.SSDataEntryBloodSugarView;
import org.renbenex.sugarsense.view.bloodsugar.SSDataEntryMultiEntriesBloodSugarView;
import org.renbenex.sugarsense.view.homeanimator.SSHomeAnimatorFactory;
import org.renbenex.sugarsense.view.homeanimator.SSHomeHistoricAnimator;
import org.renbenex.sugarsense.view.homeanimator.SSHomeTodayAnimator;
import org.renbenex.sugarsense.view.treatment.SSDataEntryMedsView;
import org.renbenex.sugarsense.view.treatment.SSDataEntryMultiEntriesMedsView;

@Instrumented
public class SSApp extends MTApp {
    @Override
    public void onCreate() {
        // The parent's startup runs before any registration here.
        super.onCreate();

        // Data definitions named Treatments for this app key are registered as one group labelled
        // Treatment. Treatment is also the key the treatment entry views use below.
        List<MHDataDef> toGroupData = MHDataDefManager.getInstance().getDataDefinitions("Treatments",
                MTValues.getAppKey());
        MTDataEntryDataDefManager.getInstance().registerGroup(toGroupData, "Treatments", "Treatment");

        // Set Animators for Home Screen
        SSHomeAnimatorFactory.getInstance().registerAnimatorForKey(SSHomeFragment.HOME_MODE.HISTORIC.name(),
                SSHomeHistoricAnimator.class);
        // The keys are the enum constant names, HISTORIC and TODAY.
        SSHomeAnimatorFactory.getInstance().registerAnimatorForKey(SSHomeFragment.HOME_MODE.TODAY.name(),
                SSHomeTodayAnimator.class);

        // register views to use for each data def type.
        MTDataEntryFactoryManager.getInstance().registerViewTypeForMultiEntries("Blood glucose",
                SSDataEntryMultiEntriesBloodSugarView.class);
        // Each data type gets two views: one for multiple entries and one for a single entry.
        // Blood glucose registers its single-entry view by data definition type, while insulin,
        // meal and treatment register theirs by field ID.
        MTDataEntryFactoryManager.getInstance()
                .registerViewTypeForDataDefType("Blood glucose", SSDataEntryBloodSugarView.class);
        MTDataEntryFactoryManager.getInstance().registerViewTypeForMultiEntries("Insulin",
                MTDataEntryMultiEntriesView.class);
        // Insulin and meal use the shared medtracker views. Blood glucose and treatment use
        // SugarSense views.
        MTDataEntryFactoryManager.getInstance().registerViewTypeForFieldID("Insulin", MTDataEntryInsulinView.class);
        MTDataEntryFactoryManager.getInstance().registerViewTypeForMultiEntries("Meal",
                MTDataEntryMultiEntriesCarbsView.class);
        MTDataEntryFactoryManager.getInstance().registerViewTypeForFieldID("Meal", MTDataEntryCarbsView.class);
        MTDataEntryFactoryManager.getInstance().registerViewTypeForMultiEntries("Treatment",
                SSDataEntryMultiEntriesMedsView.class);
        MTDataEntryFactoryManager.getInstance().registerViewTypeForFieldID("Treatment", SSDataEntryMedsView.class);

        // register notification view for reuse
        MTNotificationFactoryManager.getInstance().registerNotificationiewForReuseMapping(
                MTBloodSugarNotificationModel.class.getName());

        // Initialize the tip manager
        SSTipsManager.getInstance();

        // register the SugarSense Mixpanel configuration
        MTMixPanelManager.getInstance().registerMixpanelConfiguration(new SSMixPanelSuperPropertiesConfig());

        // Based on regular carb settings register whats new for this feature
        if (!MTPreferenceUtil.getIsNumericCarb()) {
            // This home tooltip what's-new entry is registered only when carbs are not set to
            // numeric entry.
            MTWhatsNewManager.getInstance().registerHomeTooltipWhatsNew(52);
        }

        // Module Handler registration for Events
        MTNavigation.registerInternalAppPathHandler("calendar",
                new MTNavigation.ModuleInternalAppPathHandler() {
                    @Override
                    public void handlePathAction() {
                        // Each handler looks up the current activity when it runs, not when it is
                        // registered, so it acts on whichever screen is in front at that moment.
                        SSNavigation.showCalendar(MTApp.getCurrentActivity(), "calendar");
                    }
                });

        MTNavigation.registerInternalAppPathHandler("reports",
                new MTNavigation.ModuleInternalAppPathHandler() {
                    @Override
                    public void handlePathAction() {
                        SSNavigation.showReports(MTApp.getCurrentActivity(), "reports");
                    }
                });
        MTNavigation.registerInternalAppPathHandler("charts", new MTNavigation.ModuleInternalAppPathHandler() {
            @Override
            public void handlePathAction() {
                // Of these handlers, only charts sends an analytics event before navigating.
                List<Object> eventData = new ArrayList<Object>();
                eventData.add(new GoogleAnalyticsEvent("ui_action", "ChartScrub", "Chart"));
                MTInternalEventManager.getInstance()
                        .sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SS_MENU_CHART, eventData);
                // A new chart fragment is created on every call, with its title taken from the
                // Chart_Progress string.
                SSNavigation.navigateToFragment(MTApp.getCurrentActivity(), new SSChartFragment(), MTValues
                        .getString(R.string.Chart_Progress), "charts", false);
            }
        });
        MTNavigation.registerInternalAppPathHandler("health_guide", new MTNavigation.ModuleInternalAppPathHandler() {
            @Override
            public void handlePathAction() {
                SSNavigation.showCategories(MTApp.getCurrentActivity());
            }
        });
        MTNavigation.registerInternalAppPathHandler("reminders",
                new MTNavigation.ModuleInternalAppPathHandler() {
                    @Override
                    public void handlePathAction() {
                        // Unlike the charts call, this one passes no path string, and its title
                        // comes from this application's own getString.
                        SSNavigation.navigateToFragment(MTApp.getCurrentActivity(),
                                new SSNotificationFragment(), getString(R.string.Menu_Reminders), false);
                    }
                });
        MTNavigation.registerInternalAppPathHandler("settings",
                new MTNavigation.ModuleInternalAppPathHandler() {
                    @Override
                    public void handlePathAction() {
                        SSNavigation.showSettings(MTApp.getCurrentActivity(), "settings");
                    }
                });
        MTNavigation.registerInternalAppPathHandler("app_support", new MTNavigation.ModuleInternalAppPathHandler() {
            @Override
            public void handlePathAction() {
                MTSupportUtil.startSupport(MTApp.getCurrentActivity(), null);
            }
        });
        MTNavigation.registerInternalAppPathHandler("rate_app", new MTNavigation.ModuleInternalAppPathHandler() {
            @Override
            public void handlePathAction() {
                MTNavigation.promptLoveThisApp(MTApp.getCurrentActivity());
            }
        });
        MTNavigation.registerInternalAppPathHandler("home",
                new MTNavigation.ModuleInternalAppPathHandler() {
                    @Override
                    public void handlePathAction() {
                        SSNavigation.showHome(MTApp.getCurrentActivity(), "home");
                    }
                });

        // Populate module data from json file.
        try {
            // The resource is opened through RenbeNex's context rather than through this
            // application object.
            InputStream is = RenbeNex.getContext().getResources().openRawResource(R.raw.module_data);
            JSONObject jsonData = JSONObjectInstrumentation.init(
                    MHIOUtil.getInputStreamAsString(is));
            // Any exception while reading, parsing or populating is caught and ignored, so startup
            // carries on even if the module data cannot be loaded.
            ModuleAPI.getInstance().populateModules(jsonData);
        } catch (Exception ignore) {
        }
    }
}
