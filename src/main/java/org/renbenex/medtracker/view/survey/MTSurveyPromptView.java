package org.renbenex.medtracker.view.survey;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.survey.MTSurveyPrompt;
import org.renbenex.medtracker.view.MTBannerLayout;

/**
 * Survey Prompt banner view
 *
 */
public abstract class MTSurveyPromptView extends MTBannerLayout {

	/**
	 * -1 means "use the default of 1800". Any other value, including 0, is used as given.
	 */
	private long OVERWRITEDURATION=-1;
	private int OVERWRITEHEIGHT=90;

	public MTSurveyPromptView(Context context, int layoutResId) {
		// The default banner height is 90.
		this(context, layoutResId, 90);
	}

	public MTSurveyPromptView(Context context, int layoutResId, int height) {
		super(context, layoutResId, null);
		OVERWRITEHEIGHT = height;
	}

	@Override
	protected void attachedToWindow() {
		super.attachedToWindow();
		// Installed on every attach. It replaces any touch listener already on the root view.
		setUpPullDownRecognizer();
	}

	public void setDuration(long millSeconds){
		OVERWRITEDURATION = millSeconds;
	}

	@Override
    protected long getDuration() {
		if (OVERWRITEDURATION == -1) {
			return 1800;
		}else {
			return OVERWRITEDURATION;
		}
	}

	@Override
	protected int getBannerHeight() {
		return OVERWRITEHEIGHT;
	}

	@Override
	protected boolean shouldAutoDismiss() {
		// The prompt is not dismissed on a timer.
		return false;
	}

	private MTSurveyPrompt surveyPrompt;
	private String analytic_key;
	private String analytic_value;

	/**
	 * Must be called before a pull completes, because onPull reads the prompt and the analytics
	 * key. A survey id of "42" gives the key "42_banner_action".
	 */
	public void setSurveyPrompt(MTSurveyPrompt sp) {
		surveyPrompt = sp;
		// setup for google analytics
		analytic_key = surveyPrompt.getSurveyId() + "_banner_action";
		analytic_value = "dismissed";
	}

	// User should be able to dismiss the survey by dragging it up
	private void setUpPullDownRecognizer() {
		// if the user is trying to scroll up, then dismiss the survey
		// dismiss the survey and set markDismissed for the current survey.
		// Then next time the survey prompt should not be showing up.

		int mTouchSlop = ViewConfiguration.get(MTApp.getCurrentActivity())
				.getScaledTouchSlop();

		// The listener goes on the root view so that a gesture anywhere in the popup's hierarchy
		// is seen.
		View rootView = mPopupLayout.getRootView();

		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// A gesture is tracked starting from its down event
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A gesture that did not begin with a down event skips interception and is
					// never handled.
					mHandlingTouchEventFromDown = true;
				}

				boolean handled = false;

				// Until a drag starts, events go through interception. After that, move and up
				// events are handled here.
				if (mHandlingTouchEventFromDown && !mIsBeingDragged) {
					handled = onInterceptTouchEvent(event);
				} else {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:

							checkScrollForRefresh(mViewBeingDragged);
							if (mIsBeingDragged) {
								onPullEnded();
							}
							resetTouch();
							break;

						case MotionEvent.ACTION_MOVE: {
							// Get how far the user has moved since the last
							// touch event
							final float y = event.getY();

							if (mIsBeingDragged && y != mLastMotionY) {
								final float yDx = y - mLastMotionY;
								// The pull continues unless the finger moves down by more than the
								// touch slop, and a larger downward move ends it. mLastMotionY
								// advances only on upward moves, so small downward jitter is
								// measured from the highest point reached.
								if (yDx >= -mTouchSlop) {
									onPull(mViewBeingDragged, y);

									// The touch event may have new coordinates
									if (yDx < 0) {
										mLastMotionY = y;
									}
								} else {
									onPullEnded();
									resetTouch();
								}
							}
							break;
						}
					}
				}

				// Return whether we handled the event
				return handled;
			}

			private boolean onInterceptTouchEvent(MotionEvent event) {
				final int action = event.getAction();

				final float x = event.getX();
				final float y = event.getY();

				switch (action) {
					case MotionEvent.ACTION_MOVE:

						// After resetTouch mInitialMotionY is -1, so moves without a new down
						// never start a drag. A down at y 0 also never starts one.
						if (!mIsBeingDragged && mInitialMotionY > 0f) {
							final float dy = y - mInitialMotionY;
							final float dx = x - mInitialMotionX;

							// A mostly downward drag past the touch slop cancels
							// tracking; an upward drag past it starts a pull
							if (dy > dx && dy > mTouchSlop) {
								resetTouch();
							} else if (dy < -mTouchSlop) {
								// Dragging starts only on an upward move of more than the touch
								// slop. With a slop of 8, that means moving from 300 to below 292.
								mIsBeingDragged = true;

								onPullStarted(y);
							}
						}
						break;
					case MotionEvent.ACTION_DOWN:
						// Record where the touch started, so we know when
						// we've scrolled enough
						mInitialMotionX = x;
						mInitialMotionY = y;
						break;
					case MotionEvent.ACTION_UP:
						resetTouch();
						break;
				}

				// Once dragging, the root view consumes the rest of the gesture.
				return mIsBeingDragged;
			}
		});

	}

	//===========================================================
	//================ Touch handling code ======================
	//===========================================================

	private boolean mHandlingTouchEventFromDown;
	private boolean mIsBeingDragged;

	private float mLastMotionY;

	private View mViewBeingDragged;
	private float mPullBeginY;
	private float mInitialMotionX;
	private float mInitialMotionY;

	/**
	 * -1 marks the positions as unset. mHandlingTouchEventFromDown stays true, so later moves go
	 * back to interception but cannot start a drag until a new down occurs.
	 */
	void resetTouch() {
		mIsBeingDragged = false;
		mPullBeginY = mLastMotionY = mInitialMotionY = -1;
	}

	void onPullStarted(float y) {
		MTDebug.log("*** On PullStarted ***");

		mPullBeginY = mLastMotionY = y;
	}

	void onPull(View view, float y) {

		float pxScrollForRefresh = getScrollNeededForRefresh(view);

		final float scrollLength = mPullBeginY - y;
		// The survey is dismissed once the finger has travelled up from the pull start by the
		// threshold. For example, starting at 500 and reaching 480 gives 20, which dismisses.
		if (scrollLength < pxScrollForRefresh) {
			MTDebug.log("*** Not pull enough yet to go to save mode***");

		} else {
			MTDebug.log("*** Dismissing the survey now ***");
			List<Object> eventData = new ArrayList<Object>();
			eventData.add(new GoogleAnalyticsEvent(analytic_key, analytic_value));
			MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SURVEY_PROMPT, eventData);
			// The analytics event is sent and the prompt marked dismissed before the banner hides.
			surveyPrompt.markDismissed();

			hide(BANNER_TYPE.FROM_TOP);
			resetTouch();
		}
	}

	void onPullEnded() {
		MTDebug.log("*** OnPullEnded ***");
	}

	private boolean checkScrollForRefresh(View view) {
		return mIsBeingDragged && view != null
				&& mLastMotionY - mPullBeginY >= getScrollNeededForRefresh(view);
	}

	private float getScrollNeededForRefresh(View view) {
		MTDebug.log("Determine if we have scrolled enough");
		// A fixed 20 px threshold is used; the view argument is ignored.
		float pxFor1px = 20;
		return pxFor1px;
	}

	//===========================================================
	//================ Touch handling code end ==================
	//===========================================================
}
