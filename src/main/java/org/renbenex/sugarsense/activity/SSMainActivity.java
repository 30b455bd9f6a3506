/*
 * Container activity for the main flow that overlays an SSFanButton on the content frame and keeps
 * it visible only while the home fragment is shown. On creation it refreshes the insulin-user
 * preference from a background query of Insulin records. It then opens home, or hides the button,
 * depending on the inherited needGotoHome flag, and tints the action bar's up arrow white.
 * setFragment and the show/hide helpers share mHomeBtn. onDestroy records the latest launch date.
 */
package org.renbenex.sugarsense.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.Date;
import java.util.List;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.fragments.SSHomeFragment;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.util.SSPreferenceUtil;
import org.renbenex.sugarsense.view.SSFanButton;

public class SSMainActivity extends MTBaseContainerActivity {


    /**
     * setFragment tolerates null here, which covers fragments set before onCreate assigns this
     * field; hideHomeBtn and showHomeBtn do not check and need onCreate to have run.
     */
    SSFanButton mHomeBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SSFanButton fanBtn = new SSFanButton(this);

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.content_frame);
        viewGroup.addView(fanBtn);

        mHomeBtn = fanBtn;

        // The query runs off the UI thread and the flag is written in onPostExecute, so code
        // reading it right after onCreate may still see the previous value.
        new MHAsyncTask<List<MTHealthData>>() {
            @Override
            public List<MTHealthData> doInBackground() {
                return DBQuery.queryAll("Insulin");
            }

            @Override
            public void onPostExecute(List<MTHealthData> healthData) {
                // One or more stored Insulin records marks the user as an insulin user; zero
                // records clears the flag. The list is assumed non-null.
                if (healthData.size() > 0) {
                    MTPreferenceUtil.setIsInsulinUser(true);
                } else {
                    MTPreferenceUtil.setIsInsulinUser(false);

                }
            }

        }.execute();

        // When going home, the button is shown and a notification carried by the launching intent
        // is handed to the notification manager; otherwise the button starts hidden.
        if (needGotoHome) {
            SSNavigation.showHome(this);
            mHomeBtn.show();
            MTGCMNotificationManager.getInstance().openNotificationModule(this, getIntent());
        } else {
            mHomeBtn.hide();
        }

        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP recolors only the arrow's opaque pixels, so its shape is kept while it turns
        // white.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every destroy, including configuration-change recreation, so the stored date is
        // the latest destruction time.
        SSPreferenceUtil.setLatestLaunchDate(new Date());

    }

    @Override
    public void setFragment(MTFragment fragment) {
        super.setFragment(fragment);

        if (mHomeBtn != null) {
            // Any fragment other than SSHomeFragment hides the button.
            if (fragment instanceof SSHomeFragment) mHomeBtn.show();
            else mHomeBtn.hide();
        }

    }

    public void hideHomeBtn() {

        mHomeBtn.hide();
    }

    public void showHomeBtn() {
        mHomeBtn.show();
    }


}
