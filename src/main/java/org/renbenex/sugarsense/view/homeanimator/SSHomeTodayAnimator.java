/*
 * Switches the home screen into today mode. It first closes the calendar picker through the
 * inherited animateMenuOut. From that callback it resets the title and icon colours and shows the
 * today panels and article content. It also hides the historic panels. When not forced, it slides
 * the bottom panel in and moves the meter from a computed offset, then refreshes the meter with no
 * range and updates the fragment UI.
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

public class SSHomeTodayAnimator extends SSHomeMenuAnimator {

	public SSHomeTodayAnimator(SSHomeFragment fragment) {
		super(fragment);
	}

	@Override
	public void run(final boolean forceUpdate) {
		animateMenuOut(new MHCallback() {

			@Override
			public void done() {
				animateSelf(forceUpdate);
			}
		});
	}

	private void animateSelf(boolean forceUpdate) {
		homeFragment.titleTv.setTextColor(MTValues
				.getColor(R.color.default_text_color));
		homeFragment.titleTv.setText(MTValues.getString(R.string.DAHome_Today));

		homeFragment.titleIcn.setSVGColor(MTValues
				.getColor(R.color.default_text_color));

		homeFragment.bgReadingNumberTv.setVisibility(View.GONE);
		homeFragment.mTopPortion.setVisibility(View.VISIBLE);
		homeFragment.generateArticleContent();
		homeFragment.mHistoricTopPortion.setVisibility(View.GONE);

		homeFragment.mHistoricContainer.setVisibility(View.GONE);
		WindowManager wm = (WindowManager) homeFragment.getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int widthScreen = display.getWidth();

		// Uses a fixed 270 dp meter width converted to pixels, not a measured width.
		float originalWidth = MTViewUtil.getDensityDependentPixelsWithDensity(270);

		if (!forceUpdate) {
			MTViewUtil
					.slideInFromBottom(homeFragment.getActivity(),
							homeFragment.mBottomPortion);
			// The offsets place the meter in the left half of the screen. Take a 360 px screen
			// where the helper maps each dp value to the same pixel count. The first argument is
			// -(360 - 270) / 2 - 20 = -65. The second is 270 / 2 - (360 / 2 - 20) / 2 - 25 = 135 -
			// 80 - 25 = 30. Note that widthScreen / 2 is integer division.
			MTViewUtil.animateFromAtoB(
					homeFragment.bgRangeMeterView,
					
							-(widthScreen - originalWidth)
							/ 2
							- MTViewUtil.getDensityDependentPixelsWithDensity(20),
					MTViewUtil.getDensityDependentPixelsWithDensity(270)
							/ 2
							- (widthScreen / 2 - MTViewUtil
									.getDensityDependentPixelsWithDensity(20))
							/ 2
							- MTViewUtil
									.getDensityDependentPixelsWithDensity(25),
					0, 0);
		}
		// Today mode passes a null range.
		homeFragment.bgRangeMeterView.updateMode(SSHomeFragment.HOME_MODE.TODAY, null,
				forceUpdate);
		homeFragment.updateUI();

	}
}
