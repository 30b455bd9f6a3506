/*
 * Shows and hides the home tooltips. It is separate from the menu animators but drives the same
 * fragment background and title views. In both methods, isVisible describes the current state, so
 * true hides and false shows. runWhatsNew only toggles visibility with no animation. run shows the
 * tooltip by dimming the background, sliding the tooltip in from the top and turning the title and
 * icon white. It hides it by reversing those steps: fading the background, shrinking the tooltip
 * and hiding both views when the shrink ends.
 */
package org.renbenex.sugarsense.view.homeanimator;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.activity.SSMainActivity;
import org.renbenex.sugarsense.fragments.SSHomeFragment;

public class SSHomeTooltipAnimator {
	protected SSHomeFragment homeFragment;

	public SSHomeTooltipAnimator(SSHomeFragment fragment) {
		homeFragment = fragment;
	}

	public void runWhatsNew(boolean isVisible) {
		if (isVisible) {
			// true means the tooltip is showing, so this call hides it together with the
			// background.
			homeFragment.whatsNewTooltip.setVisibility(View.GONE);
			homeFragment.homeBackground.setVisibility(View.GONE);
		} else {
			homeFragment.whatsNewTooltip.setVisibility(View.VISIBLE);
			homeFragment.homeBackground.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The lint warning is suppressed because the ObjectAnimator use is guarded by the Lollipop
	 * version check.
	 */
	@SuppressLint("NewApi")
	public void run(boolean isVisible) {
		if (isVisible) {
			if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
				// Fades from 0.5, the level the show branch fades up to.
				ObjectAnimator anim = ObjectAnimator.ofFloat(
						homeFragment.homeBackground, "alpha", 0.5f, 0f);
				anim.setDuration(400);
				anim.start();
			}

			// Scales both axes from full size to zero. The pivot sits at the tooltip's horizontal
			// centre and 50 dp from its top, so it collapses toward that point.
			ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f,
					0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.ABSOLUTE,
					MTViewUtil.getDensityDependentPixelsWithDensity(50));
			animation.setDuration(400);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// hide tooltip
					homeFragment.homeTooltip.setVisibility(View.GONE);
					// Both views are hidden only after the 400 ms shrink. Below Lollipop the
					// background stays at its current opacity until then.
					homeFragment.homeBackground.setVisibility(View.GONE);

				}
			});
			homeFragment.homeTooltip.startAnimation(animation);

			// Returns the title icon and text from white to the normal text colour, matching the
			// show branch in reverse.
			MTViewUtil.animateSvgRGB(homeFragment.titleIcn, Color.WHITE,
					MTValues.getColor(R.color.default_text_color));
			MTViewUtil.animateTextRGB(homeFragment.titleTv, Color.WHITE,
					MTValues.getColor(R.color.default_text_color));

			((SSMainActivity) homeFragment.getActivity()).showHomeBtn();

		} else {
			((SSMainActivity) homeFragment.getActivity()).hideHomeBtn();

			// Show tooltip
			homeFragment.homeBackground.setBackgroundColor(MTValues
					.getColor(R.color.black_translucent));
			// The translucent colour is set before the view is shown, so the dimmed background
			// appears without flashing another colour.
			homeFragment.homeBackground.setVisibility(View.VISIBLE);

			if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
				// Fade in background
				ObjectAnimator anim = ObjectAnimator.ofFloat(
						homeFragment.homeBackground, "alpha", 0f, 0.5f);
				anim.setDuration(400);
				anim.start();
			}
			// The tooltip slides in while the background fades and the title colours change.
			MTViewUtil.slideInTop(homeFragment.getActivity(),
					homeFragment.homeTooltip);

			// animate colors
			MTViewUtil
					.animateSvgRGB(homeFragment.titleIcn,
							MTValues.getColor(R.color.default_text_color),
							Color.WHITE);
			MTViewUtil
					.animateTextRGB(homeFragment.titleTv,
							MTValues.getColor(R.color.default_text_color),
							Color.WHITE);
		}
	}

}
