package org.renbenex.medtracker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTWebViewActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.activity.fragment.MTAboutFragment;
import org.renbenex.medtracker.activity.fragment.MTOtherAppsFragment;
import org.renbenex.medtracker.activity.fragment.MTUnitSettingFragment;
import org.renbenex.medtracker.activity.fragment.MTWebViewFragment;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.sugarsense.fragments.SSApplicationSettingFragment;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings screen, opened the way the "settings" path opens it, and where its rows and
 * buttons lead.
 */
@RunWith(RobolectricTestRunner.class)
public class UiSettingsTest {

    private MTBaseContainerActivity activity;

    @Before
    public void openSettings() {
        activity = Robolectric.buildActivity(MTBaseContainerActivity.class).setup().get();
        SSNavigation.showSettings(activity);
        ShadowLooper.idleMainLooper();
    }

    private Fragment shownFragment() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private void clickRow(String title) {
        ListView list = (ListView) activity.findViewById(R.id.setting_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.menu_item_name);
            if (name != null && title.contentEquals(name.getText())) {
                list.performItemClick(row, i + list.getHeaderViewsCount(), i);
                ShadowLooper.idleMainLooper();
                activity.getSupportFragmentManager().executePendingTransactions();
                return;
            }
        }
        throw new AssertionError("No settings row " + title);
    }

    @Test
    public void aboutShowsTheTextAndTermsOpenTheWebView() {
        clickRow("About");
        assertTrue(shownFragment() instanceof MTAboutFragment);
        assertTrue(((TextView) activity.findViewById(R.id.about_text)).getText().length() > 0);

        activity.findViewById(R.id.btn_terms).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(MTWebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertNotNull(terms.getStringExtra("url_key"));
        activity.findViewById(R.id.btn_privacy).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity().getStringExtra("url_key"));
    }

    @Test
    public void unitsChosenInTheHealthProfileAreTheUnitsUsed() {
        MTPreferenceUtil.setBloodSugarUnits("mg/dL");
        clickRow("Health Profile");
        assertTrue(shownFragment() instanceof SSApplicationSettingFragment);
        activity.findViewById(R.id.ll_unit_container).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shownFragment() instanceof MTUnitSettingFragment);

        assertTrue(((RadioButton) activity.findViewById(R.id.rb_blood_sugar_mg)).isChecked());
        activity.findViewById(R.id.rb_blood_sugar_mmol).performClick();
        assertEquals("mmol/L", MTPreferenceUtil.getUnits("Blood glucose"));
    }

    @Test
    public void connectAppsAndDevicesOpensTheDevicesPage() {
        clickRow("Connect Apps & Devices");
        assertTrue(shownFragment() instanceof MTWebViewFragment);
        String url = shadowOf(((MTWebViewFragment) shownFragment()).getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && url.endsWith("/devices"));
    }

    @Test
    public void otherAppsHidesThisApp() {
        clickRow("Other Apps");
        assertTrue(shownFragment() instanceof MTOtherAppsFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_promo_ss).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_promo_ie).getVisibility());
    }

    @Test
    public void shareAndRateButtons() {
        activity.findViewById(R.id.btn_buttom).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Sugar Sense"));

        activity.findViewById(R.id.btn_top).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(rate);
        assertTrue(rate.isShowing());
    }
}
