/*
 * Drives the home screen's circular blood glucose meter, whose child views are looked up once in
 * init. updateMode switches between two layouts: a today layout with threshold markers and the A1C
 * panel, and a historic layout that shows a cached average inside a smaller circle. refreshData
 * places the low and high markers and writes the user's hypo and hyper thresholds. It then shows
 * either the pulsing empty state through displayEmpty or the latest reading through displayValue.
 * The pulse animator scaleDown and the isAnimationRunning flag are shared by these paths, and
 * triggerAnimation sets the flag so that displayValue leaves the indicator's rotation alone.
 */
package org.renbenex.sugarsense.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.fragments.SSHomeFragment;
import org.renbenex.sugarsense.model.SSHomeDataCache;
import org.renbenex.sugarsense.model.SSHomeDataItem;
import org.renbenex.sugarsense.util.SSViewUtil;

public class SSBGRangeMeterView extends MTRelativeLayout {

    /**
     * Full circle size of 270 density-dependent units; updateMode divides it by shrinkedSized, or
     * the reverse, to get the ratios it passes to scaleCircle.
     */
    private float originalSize;
    /**
     * Circle size in historic mode: half the screen width minus a 20 unit margin. For example, a
     * 1080 pixel wide screen with the margin converting to 60 pixels gives 540 - 60 = 480.
     */
    private float shrinkedSized;
    private SSBGRangeMeterSectorView bgRangeMeterView;
    private ImageView bgRangeIndicator;
    private View bgEmptyView;
    private View bgDataView;
    private View bgMeterMask;
    private TextView mBloodSugarValueTV;
    private TextView mBloodSugarUnitsTV;
    private TextView mBloodSugarTimeTV;
    private TextView mRangeMeterLowTV;
    private TextView mRangeMeterHighTV;
    private ImageView mDeviceConnectedIcon;
    private View lowIndicator;
    private View highIndicator;
    private View backGround;
    private View a1cView;
    /**
     * True while a triggerAnimation rotation is playing; displayValue checks it so that its
     * instant rotation does not replace the running one.
     */
    private boolean isAnimationRunning = false;
    /**
     * Holds the repeating pulse on the empty-state background; each path that hides or replaces
     * the empty state cancels it first.
     */
    private ObjectAnimator scaleDown;
    private View historicBg;
    private View meterView;
    private Context mContext;

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_bg_range_meter;
    }

    public SSBGRangeMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public SSBGRangeMeterView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // The screen width is read once at construction, so both stored sizes, and the ratios that
        // updateMode builds from them, keep this width.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int widthScreen = display.getWidth();        
        this.originalSize = MTViewUtil.getDensityDependentPixelsWithDensity(270);
        this.shrinkedSized = (widthScreen/2) - MTViewUtil.getDensityDependentPixels(20);

        bgRangeMeterView = (SSBGRangeMeterSectorView) this.findViewById(R.id.bl_blood_sugar_for_day);
        bgRangeIndicator = (ImageView) this.findViewById(R.id.bl_blood_indicator);
        bgEmptyView = findViewById(R.id.bl_blood_sugar_empty);

        mBloodSugarValueTV = (TextView) this.findViewById(R.id.tv_blood_sugar_value);
        mBloodSugarTimeTV = (TextView) this.findViewById(R.id.tv_blood_sugar_time);
        mBloodSugarUnitsTV = (TextView) this.findViewById(R.id.tv_blood_sugar_unit);
        mDeviceConnectedIcon = (ImageView) this.findViewById(R.id.device_icn);

        bgDataView = this.findViewById(R.id.bl_blood_sugar_data);
        bgMeterMask = this.findViewById(R.id.bl_blood_sugar_mask);

        mRangeMeterLowTV = (TextView) findViewById(R.id.range_meter_low_tv);
        mRangeMeterHighTV = (TextView) findViewById(R.id.range_meter_high_tv);

        lowIndicator = findViewById(R.id.low_indicator);
        highIndicator = findViewById(R.id.high_indicator);
        backGround = this.findViewById(R.id.bl_blood_sugar_bg);
        a1cView = this.findViewById(R.id.a1c_embed_view);
        historicBg = this.findViewById(R.id.bl_blood_sugar_historic_bg);
        meterView = this.findViewById(R.id.meter_view);
    }

    /**
     * When forceUpdate is true, the slide-in and scale calls are skipped and only the final
     * visibility and sizes are applied.
     */
    public void updateMode(SSHomeFragment.HOME_MODE mode, SSHomeFragment.HOME_HISTORIC_RANGE range, boolean forceUpdate) {
       
        RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) backGround.getLayoutParams();
        switch (mode) {
            case TODAY:
                lowIndicator.setVisibility(View.VISIBLE);
                highIndicator.setVisibility(View.VISIBLE);
                historicBg.setVisibility(View.GONE);
                if (!forceUpdate) {
                    MTViewUtil.slideInFromBottom(mContext, a1cView);
                    // TODAY passes the small-to-full ratio with 1f, e.g. 480 / 810 ≈ 0.59;
                    // HISTORIC passes the inverse, e.g. 810 / 480 ≈ 1.69.
                    MTViewUtil.scaleCircle(meterView, shrinkedSized / originalSize, 1f);
                }
                // Restores the background to the full 270 unit square that the historic branch
                // shrinks.
                bgLayoutParams.height = MTViewUtil.getDensityDependentPixelsWithDensity(270);
                bgLayoutParams.width =  MTViewUtil.getDensityDependentPixelsWithDensity(270);
                backGround.setLayoutParams(bgLayoutParams);
                break;
            case HISTORIC:
                if (!forceUpdate) {
                    MTViewUtil.scaleCircle(meterView, originalSize / shrinkedSized, 1f);
                }
                highIndicator.setVisibility(View.GONE);
                lowIndicator.setVisibility(View.GONE);
                a1cView.setVisibility(View.GONE);
                bgMeterMask.setVisibility(View.GONE);
                bgRangeMeterView.setVisibility(View.GONE);
                // clearAnimation drops the filled-after rotation left by displayValue or
                // triggerAnimation before the indicator is hidden.
                bgRangeIndicator.clearAnimation();
                bgRangeIndicator.setVisibility(View.GONE);
                // Historic mode never shows the empty state, so its pulse is stopped even when no
                // reading exists.
                if (scaleDown != null) scaleDown.cancel();
                bgEmptyView.setVisibility(View.GONE);
                bgDataView.setVisibility(View.VISIBLE);
                mBloodSugarTimeTV.setText(MTValues.getString(R.string.Reports_Average));               
                // The average comes from SSHomeDataCache for the chosen range, not from a live
                // reading. It is converted to the user's units and rounded to a whole number, so
                // 6.46 shows as "6".
                SSHomeDataItem dataItem = SSHomeDataCache.getInstance().getData(range);                 
                MTViewUtil.MTValueUnitView valueView = MTViewUtil.getViewForValue(dataItem.getAvgBg(), "Blood glucose");
                mBloodSugarUnitsTV.setText(valueView.mUnit);
                mBloodSugarValueTV.setText("" + Math.round(valueView.mValueInUnits));
                mBloodSugarValueTV.setTextColor(MTValues.getColor(SSViewUtil.getColorForValue(valueView.mValueInUnits)));
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int widthScreen = display.getWidth();
                RelativeLayout.LayoutParams hisLayoutParams = (RelativeLayout.LayoutParams) historicBg.getLayoutParams();
                // Recomputes the shrunken size from the current screen width. historicBg is then
                // made 20 units smaller in width and height, e.g. 480 and then 420 with a 60 pixel
                // margin.
                int backgroundWidth =   (widthScreen / 2) - MTViewUtil.getDensityDependentPixelsWithDensity(20);
                bgLayoutParams.width = backgroundWidth;
                bgLayoutParams.height = backgroundWidth;
                backGround.setLayoutParams(bgLayoutParams);
                hisLayoutParams.width = backgroundWidth - MTViewUtil.getDensityDependentPixelsWithDensity(20);
                hisLayoutParams.height = backgroundWidth  - MTViewUtil.getDensityDependentPixelsWithDensity(20);
                historicBg.setLayoutParams(hisLayoutParams);
                historicBg.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * The marker margins depend on laid-out positions; before the first layout both getTop values
     * are 0, so the offset adds nothing.
     */
    public void refreshData(MTBloodGlucoseData glucoseData) {        
        int height = getTop();
        int circleHeight = backGround.getTop();
        // The vertical gap between this view's top and the circle's top is added to the markers'
        // 55 unit top margin; tops of 100 and 40 add 60 pixels.
        int adjustHeight = Math.abs(height-circleHeight);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) lowIndicator.getLayoutParams();
        RelativeLayout.LayoutParams hParams = (RelativeLayout.LayoutParams) highIndicator.getLayoutParams();
        // The negative side margins push the low marker 20 units to the left and the high marker
        // 30 units to the right, past their anchors.
        lParams.setMargins(-MTViewUtil.getDensityDependentPixels(20), MTViewUtil.getDensityDependentPixels(55)+adjustHeight, 0, 0);
        lowIndicator.setLayoutParams(lParams);
        hParams.setMargins(0, MTViewUtil.getDensityDependentPixels(55)+adjustHeight, -MTViewUtil.getDensityDependentPixels(30), 0);
        highIndicator.setLayoutParams(hParams);
        MTViewUtil.MTValueUnitView lowValueView = MTViewUtil.getViewForValue(MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHypoThreadHold(), "Blood glucose");
        MTViewUtil.MTValueUnitView highValueView = MTViewUtil.getViewForValue(MTDiabetesManager.getInstance().getUserBloodGlucoseRange().getHyperThreadHold(), "Blood glucose");
        // "#.#" keeps at most one decimal and drops a trailing zero, so 3.9 shows as "3.9" and
        // 180.0 shows as "180".
        DecimalFormat df = MTViewUtil.getDecimalFormatter("#.#");
        mRangeMeterHighTV.setText(df.format(highValueView.mValueInUnits));
        mRangeMeterLowTV.setText(df.format(lowValueView.mValueInUnits));
        
        if (glucoseData == null) {
            displayEmpty();
        } else {
            displayValue(glucoseData);
        }

    }

    /**
     * Fills in the value, unit, time and colour for one reading without touching the sector or the
     * indicator; displayValue sets those up before calling it. A null reading falls back to
     * displayEmpty.
     */
    public void updateBGValue(MTBloodGlucoseData glucoseData) {
        if (glucoseData != null) {
            if (scaleDown != null) scaleDown.cancel();
            bgEmptyView.setVisibility(View.GONE);
            MTViewUtil.MTValueUnitView valueView = MTViewUtil.getViewForData(glucoseData);
            mBloodSugarUnitsTV.setText(valueView.mUnit);
            // "h:mm aa" gives the hour without a leading zero, the minutes and an AM/PM marker.
            mBloodSugarTimeTV.setText(MTDateUtil.formatDate(glucoseData.getDateTime(), "h:mm aa"));
            mBloodSugarValueTV.setText(valueView.mValue);
            mBloodSugarValueTV.setTextColor(MTValues.getColor(SSViewUtil.getColorForValue(glucoseData.getGlucoseValue())));
            // The device icon shows only when the reading has a non-blank source id and its source
            // type is not "RenbenexApplication".
            if (glucoseData.getSourceId() != null && glucoseData.getSourceId().trim().length() > 0 && !glucoseData.getSourceType().equalsIgnoreCase("RenbenexApplication")) {
                mDeviceConnectedIcon.setVisibility(View.VISIBLE);
            } else {
                mDeviceConnectedIcon.setVisibility(View.GONE);
            }
        } else {
            displayEmpty();         
        }
    }

    private void displayEmpty() {
        bgEmptyView.setVisibility(View.VISIBLE);
        View emptyBG = bgEmptyView.findViewById(R.id.empty_bg);
        // Cancelling first and resetting the scale to 1 means a repeated call starts a fresh pulse
        // from the base size instead of stacking animators or starting mid-pulse.
        if (scaleDown != null) scaleDown.cancel();
        emptyBG.setScaleX(1f);
        emptyBG.setScaleY(1f);
        // The pulse grows to 1.1 times its size over 1000 ms, then reverses, and repeats until it
        // is cancelled.
        scaleDown = ObjectAnimator.ofPropertyValuesHolder(emptyBG, PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.1f));
        scaleDown.setDuration(1000);
        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDown.start();
        bgRangeMeterView.setVisibility(View.GONE);
        bgRangeIndicator.clearAnimation();
        bgRangeIndicator.setVisibility(View.GONE);
        bgDataView.setVisibility(View.GONE);
        this.invalidate();
    }

    private void displayValue(MTBloodGlucoseData glucoseData) {      
        bgEmptyView.setVisibility(View.GONE);
        bgRangeMeterView.setVisibility(View.VISIBLE);
        bgRangeIndicator.setVisibility(View.VISIBLE);
        bgDataView.setVisibility(View.VISIBLE);
        this.invalidate();
        // The sector is updated from the raw glucose value; the mask is shown only when SSViewUtil
        // classes that value as NORMAL.
        bgRangeMeterView.updateSector(glucoseData.getGlucoseValue());
        if (SSViewUtil.getBGType(glucoseData.getGlucoseValue()) == SSBGRangeMeterSectorView.GlucoseType.NORMAL) {
            bgMeterMask.setVisibility(View.VISIBLE);
        } else {
            bgMeterMask.setVisibility(View.GONE);
        }
        updateBGValue(glucoseData);
        // A zero-length RotateAnimation with fillAfter snaps the indicator to the angle for the
        // value and holds it there. It always rotates from 0, about the indicator's centre.
        if (!isAnimationRunning) {
            float angle = SSViewUtil.getGlucoseIndicatorAngle(glucoseData.getGlucoseValue());
            RotateAnimation rotateAnim = new RotateAnimation(0, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnim.setDuration(0);
            rotateAnim.setFillAfter(true);
            bgRangeIndicator.startAnimation(rotateAnim);
        }
    }

    /**
     * Rotates the indicator from startAngle to endAngle over 750 ms and holds the end angle.
     * onAnimationEnd clears the flag, so later displayValue calls set the angle directly again.
     */
    public void triggerAnimation(float startAngle, float endAngle) {
        isAnimationRunning = true;
        Animation animation = new RotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(750);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimationRunning = false;
            }
        });
        bgRangeIndicator.startAnimation(animation);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are measured against the height spec, so the width spec passed in is not
        // used for sizing.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
