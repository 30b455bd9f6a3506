/*
 * A round dashboard tile that shows one health field's value against a goal, with a sector arc for
 * progress, a unit, a target text and an optional check icon. init reads the field id, the
 * check-icon flag and the icon from the MTProgressDashboardWidget attributes. Each setter stores
 * its value and calls updateUI, which redraws through setProgress. setProgress works out the arc
 * angle and text color and either animates to them, with ObjectAnimator calling
 * setProgressValueAnimated and setFinishedColorValue on every frame, or sets the value at once.
 * Animation is used only after the widget has first been attached to a window, and a tap opens the
 * editor for the field.
 */
package org.renbenex.medtracker.view.dashboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.text.DecimalFormat;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.MTSectorView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@Instrumented
public class MTProgressDashboardWidget extends MTRelativeLayout{

	/**
	 * Duration in milliseconds of each progress and color animation.
	 */
	private final static long AnimationDurationDefault = 750L;
	protected long mAnimationDuration = AnimationDurationDefault;

	protected String mFieldName;
	protected float mGoal;
	protected boolean isNeedDoneCheck;
	protected MTSVGImageView checkIcn;



	protected int mSVGResource = -1;
	protected float mProgress;
	/**
	 * Color that setProgress chose for the current value: mFinishTextColor once the goal is
	 * reached, the default text color below it. It is the end value of the color animation.
	 */
	protected int finishTextColor = Color.parseColor("#4f626f");
	protected int mFinishTextColor = Color.parseColor("#4f626f");

	/**
	 * Last value shown, written by setProgressValueAnimated on every frame, so the next animation
	 * starts from what the display currently shows.
	 */
	private float mPreviousProgress;

	private AnimatorSet mCurrentSet;

	protected MTSVGImageView fieldIdIcn;
	protected TextView mHealthDataValueTv;
	protected TextView mHealthDataUnitTv;
	protected TextView mTargetTv;

	protected boolean mNeedUnit = true;
	protected boolean mNeedAnimation = true;
	protected String mTargetStr;
	protected String mValueEmptyStr;

	/**
	 * Start color of the next color animation; setFinishedColorValue keeps it current.
	 */
	private int mPreviousFinishColor = mFinishTextColor;

	protected MTSectorView mSectorView;

	private float mImagePreviousProgress;
	/**
	 * Stays false until the first onAttachedToWindow, so changes made before then are drawn
	 * without animation.
	 */
	private boolean mAnimate = false;

	public MTProgressDashboardWidget(Context context) {
		super(context);
		init();
	}

	public MTProgressDashboardWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setIsNeedDoneCheck(boolean isNeedDoneCheck){
		this.isNeedDoneCheck = isNeedDoneCheck;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// updateUI runs before mAnimate is set, so the first draw on attach shows the value at
		// once and only later updates animate.
		updateUI();
		mAnimate = true;
		initInteraction();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Both dimensions are measured with the height spec, so the width follows the height.
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}

	protected void initInteraction(){
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be an Activity, or this cast throws ClassCastException.
				MTNavigation.editHealthData((Activity) getContext(), mFieldName);
			}
		};
		ViewInstrumentation.setOnClickListener(this, listener);
	}
	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_health_data_home_widget;
	}
	private void init() {
		mSectorView = (MTSectorView) findViewById(R.id.health_data_sector);

		fieldIdIcn = (MTSVGImageView)findViewById(R.id.health_data_icn);
		checkIcn = (MTSVGImageView)findViewById(R.id.health_data_check_icn);

		mHealthDataValueTv = (TextView) findViewById(R.id.tv_health_data_value);
		mHealthDataUnitTv = (TextView) findViewById(R.id.tv_health_data_unit);
		mTargetTv = (TextView) findViewById(R.id.tv_health_data_target);

		mFieldName = this.getString(R.styleable.MTProgressDashboardWidget_fieldId, R.styleable.MTProgressDashboardWidget);
		isNeedDoneCheck = this.getBoolean(R.styleable.MTProgressDashboardWidget_isNeedCheckIcn, R.styleable.MTProgressDashboardWidget);
		mSVGResource = this.getResourceId(R.styleable.MTProgressDashboardWidget_iconSVG, R.styleable.MTProgressDashboardWidget);

		fieldIdIcn.setSVG(mSVGResource);
		fieldIdIcn.setSVGColor(MTValues.getColor(R.color.default_text_color));


	}



	private static TimeInterpolator getInterporlator(){
		return new AccelerateDecelerateInterpolator();
	}

	private void resetAnimatorSet(){
		mCurrentSet = new AnimatorSet();
	}

	private void startAnimationSet(){
		if(mCurrentSet != null){
			mCurrentSet.start();
		}
	}

	/**
	 * Adds the animator to mCurrentSet without starting it; startAnimationSet later starts every
	 * animator in the set together.
	 */
	private void configureAndStartAnimation(ObjectAnimator objectAnimator){
		objectAnimator.setInterpolator(getInterporlator());
        objectAnimator.setDuration(mAnimationDuration);
        mCurrentSet.play(objectAnimator);
	}


	public void setCustFinishTextColor(int color){
		mFinishTextColor = color;
		updateUI();
	}

	public void setFieldName(String fieldName){
		mFieldName = fieldName;
		updateUI();
	}
	public void setGoalValue(float goal){
		mGoal = goal;
		updateUI();
	}
	public void setNeedAnimation(boolean animate){
		mNeedAnimation = animate;
		updateUI();
	}
	public void setTargetString(String string){
		mTargetStr = string;
		updateUI();
	}
	public void setNeedUnit(boolean unit){
		mNeedUnit = unit;
		updateUI();
	}
	public void setValueEmptyString(String string){
		mValueEmptyStr = string;
		updateUI();
	}

	/**
	 * -1 means no value. The arc and check icon are hidden, the empty string and target are shown,
	 * and mPreviousProgress drops to 0 so the next real value animates up from zero.
	 * mValueEmptyStr must be set before this branch runs, since equals is called on it. The unit
	 * stays visible only when that string is "0" and units are wanted.
	 */
	public void updateProgressValue(float progress){
		if (progress != -1){
			mProgress = progress;
			mSectorView.setVisibility(VISIBLE);
			if (mNeedUnit){
				mHealthDataUnitTv.setVisibility(VISIBLE);
			}else{
				mHealthDataUnitTv.setVisibility(GONE);
			}
			updateUI();
		}
		else{
			mPreviousProgress = 0;
			checkIcn.setVisibility(GONE);
			mSectorView.setVisibility(GONE);
			mHealthDataValueTv.clearAnimation();
			mTargetTv.setText(mTargetStr);
			mHealthDataValueTv.setText(mValueEmptyStr);
			if (mValueEmptyStr.equals("0") && mNeedUnit){
				mHealthDataUnitTv.setVisibility(VISIBLE);
			}else{
				mHealthDataUnitTv.setVisibility(GONE);
			}
			setProgress(0);
		}
	}


	protected void updateUI() {
		// With animation off no progress is drawn: the sector gets the translucent dark grey color
		// with 0 and 360, and the value text is left as it was.
		if (mNeedAnimation){
			setProgress(mProgress);
		}else{
			mSectorView.updateSector(R.color.dark_grey_translucent, 0, 360);
		}
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	protected void setProgress(float progress) {
		boolean checkIcnVisibility = false;
		// For example, progress 7500 with goal 10000 gives 270 degrees, while progress 10000 gives
		// 360, which picks the finish color and, when isNeedDoneCheck is set, the check icon. With
		// a goal of 0, float division gives infinity for any positive progress, which also counts
		// as reached.
		float desiredAngle = progress  / mGoal * 360;
		if(desiredAngle >= 360){
			finishTextColor =mFinishTextColor;
			if (isNeedDoneCheck){
				checkIcnVisibility = true;
			}
		}
		else{
			finishTextColor = MTValues.getColor(R.color.default_text_color);
		}


		// Each call builds a fresh set, so the animators added below are the only ones this call
		// starts.
		resetAnimatorSet();

		if (mAnimate)
		{
			// ObjectAnimator finds setProgressValueAnimated and setFinishedColorValue by these
			// property names, and only as public methods. Renaming either setter or narrowing its
			// access stops the animation with no compile error.
			final ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, "progressValueAnimated", mPreviousProgress, progress);
			configureAndStartAnimation(progressAnimator);

			// ObjectAnimator.ofArgb needs API 21; on older systems the color jumps straight to the
			// new value.
			if(MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.LOLLIPOP)){
				ObjectAnimator finishedColorAnimator = ObjectAnimator.ofArgb(this, "finishedColorValue", mPreviousFinishColor, finishTextColor);
				configureAndStartAnimation(finishedColorAnimator);
			}
			else{
				setFinishedColorValue(finishTextColor);
			}
		}
		else
		{
			// The int cast drops the fraction of the value passed on, so 7.8 becomes 7.
			setProgressValueAnimated((int)progress);
		}

		// The check icon changes at once, not at the end of the animation.
		checkIcn.setVisibility(checkIcnVisibility ? VISIBLE : GONE);
		startAnimationSet();
	}

	/**
	 * The animator calls this through the property name "progressValueAnimated" on every frame, so
	 * it must stay public under this name.
	 */
	public void setProgressValueAnimated(float progress){
		//calculate progress angle for current value
		mPreviousProgress = progress;
		float angle = progress / mGoal * 360;

		MTViewUtil.MTValueUnitView mValueUnit = MTViewUtil.getViewForValue(progress, mFieldName);
		// A string switch on a null mFieldName throws NullPointerException, so the field id must
		// be set before any progress is drawn.
		switch (mFieldName){
			case "Total Steps":
				mHealthDataValueTv.setText(getStepsStr(progress));
				break;
			case "Carbs":
				// Numeric carb mode shows the rounded number with a unit. The other mode shows the
				// count against three meals through getMealsStr and leaves the unit text
				// unchanged.
				if ( MTPreferenceUtil.getIsNumericCarb())
				{
					mHealthDataValueTv.setText(getNumericMealsStr(progress));
					mHealthDataUnitTv.setText(mValueUnit.mUnit);
				}
				else {
					mHealthDataValueTv.setText(getMealsStr(progress));
				}
				break;
			default:
				mHealthDataValueTv.setText(mValueUnit.mValue);
				mHealthDataUnitTv.setText(mValueUnit.mUnit);
				break;

		}

		mTargetTv.setText(mTargetStr);

		// The angle is rounded to a whole degree, so 270.4 becomes 270, and it is passed with 270
		// as the other sector argument.
		mSectorView.updateSector(R.color.menu_title_item_color, 270, Math.round(angle));

	}

	/**
	 * Called by the color animator as "finishedColorValue" on every frame; it records the color so
	 * the next animation starts from it.
	 */
	public void setFinishedColorValue(int value){
		mHealthDataValueTv.setTextColor(value);
		mHealthDataUnitTv.setTextColor(value);
		mPreviousFinishColor = value;

	}

	/**
	 * For example, 0 shows mValueEmptyStr, 9876.6 shows "9877", and 12345 becomes 12.345 and shows
	 * "12.3K". Values just under 10000 still take the middle branch, so 9999.6 shows "10000".
	 */
	private String getStepsStr(float val){
		String s = "";
		if(val == 0){
			s = mValueEmptyStr;
		}
		else if (val < 10000)
		{
			s += Math.round(val);
		}
		else
		{
			val = val / 1000;
			DecimalFormat df = new DecimalFormat("#.#");
			s += df.format(val);
			s += "K";
		}
		return s;
	}

	/**
	 * Up to three, the goal shown is 3, so 2.4 gives 2 and 3. Above three, the count fills both
	 * places, so 5 gives 5 and 5. Zero or a negative value shows mValueEmptyStr.
	 */
	private String getMealsStr(float val){
		String s = "";
		if(val <= 0){
			s = mValueEmptyStr;
		}
		else if (val <= 3)
		{
			s = MTValues.getString(R.string.GoalView__of_ld, "" + Math.round(val) , "3");
		}
		else
		{
			s = MTValues.getString(R.string.GoalView__of_ld, "" + Math.round(val) , "" + Math.round(val));
		}
		return s;
	}
	/**
	 * Zero or a negative value shows mValueEmptyStr; otherwise the value is rounded, so 42.6 shows
	 * "43".
	 */
	private String getNumericMealsStr(float val){
		String s = "";
		if(val <= 0){
			s = mValueEmptyStr;
		}
		else{
			s += Math.round(val);
		}
		return s;
	}


}
