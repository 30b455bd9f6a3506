/*
 * Builds the header of a data entry screen. It shows a title and an SVG icon tinted with the given
 * colour, and an optional close button that finishes the activity passed to the constructor.
 * setUpIconAndTitle looks up its child views each time it is called.
 */
package org.renbenex.medtracker.view.dataentry;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@Instrumented
public class MTDataEntryHeaderView extends MTRelativeLayout {

  /**
   * The activity is kept only so the close button can finish it.
   */
  private Activity mActivity;

  public MTDataEntryHeaderView(Context context, Activity activity) {
    super(context);
    mActivity = activity;
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.data_entry_header;
  }

  /**
   * svgIcon and color go straight to MTSVGImageView, and showCloseButton decides whether the close
   * button is shown and wired.
   */
  public void setUpIconAndTitle(int svgIcon, int color, String title, boolean showCloseButton) {
    TextView titleTxt = (TextView) findViewById(R.id.header_title);
    titleTxt.setText(title);

    MTSVGImageView icon = (MTSVGImageView) findViewById(R.id.header_icon);
    icon.setSVG(svgIcon);
    icon.setSVGColor(color);

    TextView closeButton = (TextView) findViewById(R.id.header_close_btn);
    if (showCloseButton) {
      closeButton.setVisibility(View.VISIBLE);
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mActivity.finish();
        }
      });
    } else {
      // INVISIBLE rather than GONE keeps the button's space, so the title and icon do not shift.
      closeButton.setVisibility(View.INVISIBLE);
    }
  }
}
