/*
 * Switches the home screen into historic mode for the fragment's selected range. It first closes
 * the calendar picker through the inherited animateMenuOut. From that callback it hides the today
 * panels, shows the historic panels and refreshes the averages for the range. When not forced, it
 * slides the historic content in and moves the meter back to its resting position, then refreshes
 * the meter and the historic content.
 */
package org.renbenex.sugarsense.view.homeanimator;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.fragments.SSHomeFragment;
import org.renbenex.sugarsense.model.SSHomeDataItem;

public class SSHomeHistoricAnimator extends SSHomeMenuAnimator {
	SSHomeDataItem dataItem;

	public SSHomeHistoricAnimator(SSHomeFragment fragment) {
		super(fragment);
	}

	@Override
	public void run(final boolean forceUpdate) {
		// animateMenuOut may start its fades and then call the callback at once, so animateSelf
		// can run while the picker is still fading out.
		animateMenuOut(new MHCallback() {

			@Override
			public void done() {
				animateSelf(forceUpdate);
			}
		});
	}

	private void animateSelf(boolean forceUpdate) {
		// Reads the meter's width before any visibility changes below.
		float originalWidth = homeFragment.meterView.getWidth();
		homeFragment.titleTv.setTextColor(MTValues
				.getColor(R.color.default_text_color));
		homeFragment.titleTv.setText(homeFragment.mRange.toString());
		homeFragment.bgReadingNumberTv.setVisibility(View.VISIBLE);
		homeFragment.mTopPortion.setVisibility(View.GONE);
		homeFragment.mBottomPortion.setVisibility(View.GONE);
		homeFragment.contentContainerOne.setVisibility(View.GONE);
		homeFragment.contentContainerTwo.setVisibility(View.GONE);
		homeFragment.mHistoricTopPortion.setVisibility(View.VISIBLE);
		// Start animation
		homeFragment.avgSteps.updateRange(homeFragment.mRange);
		homeFragment.avgCarbs.updateRange(homeFragment.mRange);

		homeFragment.mHistoricContainer.setVisibility(View.VISIBLE);
		WindowManager wm = (WindowManager) homeFragment.getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int widthScreen = display.getWidth();

		// A forced update refreshes the content in place, without the slide-in or meter move.
		if (!forceUpdate) {

			MTViewUtil
					.slideInFromRight(homeFragment.getActivity(),
							homeFragment.mHistoricContainer);
			// The start offset is half the free width beside the meter. For example, a 1080 px
			// screen and a 600 px meter give (1080 - 600) / 2 = 240.
			MTViewUtil.animateFromAtoB(homeFragment.bgRangeMeterView, (widthScreen - originalWidth) / 2, 0, 0, 0);
		}
		// Historic mode passes the selected range, unlike today mode, which passes null.
		homeFragment.bgRangeMeterView.updateMode(SSHomeFragment.HOME_MODE.HISTORIC,
				homeFragment.mRange, forceUpdate);
		homeFragment.updateHistoricContent();
	}
}
