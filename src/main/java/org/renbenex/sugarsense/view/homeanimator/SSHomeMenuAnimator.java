/*
 * Base home animator that opens and closes the calendar picker overlay on the home fragment.
 * run(false) opens the overlay. It scrolls to the top, shows the tinted background, picker and
 * cancel button, turns the title and icons white and replays the list's layout animation.
 * run(true) and the subclasses call animateMenuOut. That method sets the cancel button for the
 * current mode. If the picker is showing, it reverses the colours, fades the list and background,
 * and hides them. Each fade lasts 400 ms and runs only on Lollipop or later; older systems switch
 * visibility at once.
 */
package org.renbenex.sugarsense.view.homeanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.activity.SSMainActivity;
import org.renbenex.sugarsense.fragments.SSHomeFragment;

public class SSHomeMenuAnimator {

	protected SSHomeFragment homeFragment;

	public SSHomeMenuAnimator(SSHomeFragment fragment) {
		homeFragment = fragment;
	}

	public void run(boolean isVisible) {
		if (isVisible) {
			animateMenuOut(null);
		} else {
			// Scrolls to the top so the overlay opens over the top of the content.
			homeFragment.mParallaxScrollView.smoothScrollToTop();
			homeFragment.homeBackground.setBackgroundColor(MTValues
					.getColor(R.color.black_translucent));
			homeFragment.calendarPickView.setVisibility(View.VISIBLE);
			homeFragment.cancelBtn.setVisibility(View.VISIBLE);
			homeFragment.bgReadingNumberTv.setVisibility(View.INVISIBLE);
			homeFragment.homeBackground.setVisibility(View.VISIBLE);

			// Below Lollipop the background appears at full opacity without a fade.
			if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
				// Fade in background
				ObjectAnimator anim = ObjectAnimator.ofFloat(
						homeFragment.homeBackground, "alpha", 0f, 1f);
				anim.setDuration(400);
				anim.start();
			}

			// animate colors
			MTViewUtil.animateSvgRGB(homeFragment.cancelBtn,
					MTValues.getColor(R.color.default_text_color), Color.WHITE);
			MTViewUtil
					.animateSvgRGB(homeFragment.titleIcn,
							MTValues.getColor(R.color.default_text_color),
							Color.WHITE);
			MTViewUtil
					.animateTextRGB(homeFragment.titleTv,
							MTValues.getColor(R.color.default_text_color),
							Color.WHITE);

			// show animation for listview items
			homeFragment.homeCalendarLv.setAlpha(1f);
			// force to resize view
			homeFragment.calendarAdapter.notifyDataSetChanged();
			// The adapter is refreshed first so the layout animation runs over freshly laid-out
			// rows.
			homeFragment.homeCalendarLv.startLayoutAnimation();

			((SSMainActivity) homeFragment.getActivity()).hideHomeBtn();
		}
	}

	protected void animateMenuOut(final MHCallback callback) {
		// In historic mode the cancel button stays visible and returns from white to the normal
		// text colour.
		if (homeFragment.homeMode == SSHomeFragment.HOME_MODE.HISTORIC) {
			homeFragment.cancelBtn.setVisibility(View.VISIBLE);
			
			// animate colors
			MTViewUtil.animateSvgRGB(homeFragment.cancelBtn,
					Color.WHITE, MTValues.getColor(R.color.default_text_color));
			
		} else {
			homeFragment.cancelBtn.setVisibility(View.GONE);
		}
		// With the picker already hidden there is nothing to close, so the callback runs at once.
		if (homeFragment.calendarPickView.getVisibility() != View.VISIBLE) {
			if (callback != null) {
				callback.done();
			}
		} else {
			((SSMainActivity) homeFragment.getActivity()).showHomeBtn();
			// animate colors
			MTViewUtil
					.animateSvgRGB(homeFragment.titleIcn, Color.WHITE,
							MTValues.getColor(R.color.default_text_color));
			MTViewUtil
					.animateTextRGB(homeFragment.titleTv, Color.WHITE,
							MTValues.getColor(R.color.default_text_color));

			if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
				// Animate list view
				ObjectAnimator animListView = ObjectAnimator.ofFloat(
						homeFragment.homeCalendarLv, "alpha", 1f, 0f);
				animListView.setDuration(400);
				animListView.start();

				// Fade out background
				ObjectAnimator anim = ObjectAnimator.ofFloat(
						homeFragment.homeBackground, "alpha", 1f, 0f);
				anim.setDuration(400);
				anim.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// On Lollipop and later the picker and background stay visible until the
						// background fade ends.
						homeFragment.calendarPickView.setVisibility(View.GONE);
						homeFragment.homeBackground.setVisibility(View.GONE);

					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				anim.start();

			} else {
				homeFragment.calendarPickView.setVisibility(View.GONE);
				homeFragment.homeBackground.setVisibility(View.GONE);
			}
			// The callback runs right after the fades start, without waiting for them to finish.
			if (callback != null) {
				callback.done();
			}
		}
	}

}
