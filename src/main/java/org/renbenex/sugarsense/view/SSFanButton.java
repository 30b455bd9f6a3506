/*
 * Floating add button whose fan offers five entry actions: day details, weight or generic
 * exercise, treatments, carbs and blood sugar. getFanItems builds a new list on each call and adds
 * the items in that order. The second item is chosen by reading the device and step-counter
 * preferences when the list is built. Most items open an editor with a result callback and show a
 * success banner only on RESULT_OK. resetDimViewIfNeeded raises the button and removes the
 * inherited dim overlay.
 */
package org.renbenex.sugarsense.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTFanButton;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.util.SSPreferenceUtil;

public class SSFanButton extends MTFanButton {

    public SSFanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSFanButton(Context context) {
        super(context);
    }

    @Override
    public int getMainBtnResourceID() {
        return R.drawable.btn_add;
    }

    @Override
    public List<MTFanItem> getFanItems() {
        // Items are appended in a fixed order: all, weight or exercise, treatment, carbs, blood
        // sugar.
        List<MTFanItem> fanItems = new ArrayList<MTFanItem>();
        MTFanItem item1 = new MTBaseFanItem(MTValues.getString(R.string.DAHome_All), R.drawable.btn_all, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to MTBaseActivity, so the button must be hosted by one or
                // the tap throws ClassCastException.
                SSNavigation.showDayDetails((MTBaseActivity) getContext(), new MTBaseActivity.ActivityResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK)
                            SSNavigation.showSuccessBanner();
                    }
                });
            }
        });
        fanItems.add(item1);

        // Weight entry is offered when a device is connected or the step counter is on, which is
        // when the home widgets show steps. Otherwise generic exercise entry is offered, matching
        // the exercise-minutes widgets.
        if (MTPreferenceUtil.getIsDeviceConnected() || MTPreferenceUtil.isStepCounterEnable()) {
            MTFanItem item = new MTBaseFanItem(MTValues.getString(R.string.Settings_Weight), R.drawable.btn_weight, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Weight" selects the health data type to edit; no date is passed, unlike the
                    // weight tile on the home screen, which passes the current time.
                    MTNavigation.editHealthData((Activity) getContext(), "Weight", null, new MTBaseActivity.ActivityResultCallback() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK)
                                SSNavigation.showSuccessBanner();
                        }
                    }, null);
                }
            });
            fanItems.add(item);
        } else {
            MTFanItem item = new MTBaseFanItem(MTValues.getString(R.string.Section_Exercise), R.drawable.btn_exercise, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MTNavigation.editHealthData((Activity) getContext(), "Generic Exercise",
                            null,
                            new MTBaseActivity.ActivityResultCallback() {
                                @Override
                                public void onResult(int resultCode, Intent data) {
                                    if (resultCode == Activity.RESULT_OK)
                                        SSNavigation.showSuccessBanner();
                                }
                            }
                            , null
                    );
                }
            });
            fanItems.add(item);
        }

        MTFanItem treatmentItem = new MTBaseFanItem(MTValues.getString(R.string.Section_Treatments), R.drawable.btn_treatment, new OnClickListener() {
            @Override
            public void onClick(View v) {
                SSNavigation.editTreatment((MTBaseActivity) getContext(),
                        new MTBaseActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK)
                                    SSNavigation.showSuccessBanner();
                            }
                        }
                        , null
                );
            }
        });
        fanItems.add(treatmentItem);


        MTFanItem carbs = new MTBaseFanItem(MTValues.getString(R.string.Section_Carbs), R.drawable.btn_carb, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The carb education screen opens only on the first carb tap while carbs are not
                // numeric. The flag is set as soon as the screen opens, not on its result, so
                // later taps go straight to carb entry. This path has no success banner.
                if (!SSPreferenceUtil.getCarbEduDisplayed() && !MTPreferenceUtil.getIsNumericCarb()) {
                    SSNavigation.openCarbEduForResult((MTBaseActivity) getContext());
                    SSPreferenceUtil.setCarbEduDisplayed(true);
                } else {
                    // Also reached in numeric-carb mode, which skips the education screen
                    // entirely.
                    SSNavigation.openCarbEntry((MTBaseActivity) getContext(), new MTBaseActivity.ActivityResultCallback() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK)
                                SSNavigation.showSuccessBanner();
                        }
                    }, null);
                }

            }
        });
        fanItems.add(carbs);

        MTFanItem bloodSugarItem = new MTBaseFanItem(MTValues.getString(R.string.Section_Blood_Sugar), R.drawable.icn_bg, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the blood sugar entry at the current time; banner and tip handling live
                // in that navigation call rather than a result callback here.
                SSNavigation.editBloodSugarLevelWithBannerAndTip((MTBaseActivity) getContext(), new Date());
            }
        });
        fanItems.add(bloodSugarItem);
        return fanItems;
    }

    @Override
    protected void resetDimViewIfNeeded() {

        // Runs before the dim check so the button is raised above its siblings even when there is
        // no overlay.
        bringToFront();

        if (dimView != null) {

            ViewParent parent = getParent();

            // The overlay is detached only when the parent is a RelativeLayout; the field is
            // cleared in every case, so a later call does nothing.
            if (parent instanceof RelativeLayout) {
                RelativeLayout rl_parent = ((RelativeLayout) parent);
                rl_parent.removeView(dimView);
            }

            dimView = null;
        }
    }
}
