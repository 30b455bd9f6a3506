/*
 * Shows one tip passed in the launching intent under "Tip", "WebViewTitle" and "ImageUrl". The
 * tip's message, an optional link that opens through SSNavigation, and the image fill the screen.
 * A "turn off tips" checkbox appears only once enough blood-glucose entries exist, and toggling it
 * updates the tips display preference. The previous button is restyled as an 18 dp close icon, and
 * each creation increments the shared displayed-tips count in SSTipsManager.
 */
package org.renbenex.sugarsense.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.tips.MTTip;
import org.renbenex.medtracker.util.MTAdminControlManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.MTURLSVGImageView;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.navigation.SSNavigation;
import org.renbenex.sugarsense.tips.SSTipsManager;

@Instrumented
public class SSTipsActivity extends MTBaseActivity {

    private TextView tipMessage;
    private TextView tipLinkMessage;
    private MTURLSVGImageView tipImage;
    private CheckBox turnOffCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tips);

        tipMessage = (TextView) findViewById(R.id.tip_message);
        tipLinkMessage = (TextView) findViewById(R.id.tip_weblink);

        // The Tip extra must be present, since renderTip dereferences it without a null check.
        final MTTip tip = (MTTip) getIntent().getSerializableExtra("Tip");
        final String webViewTitle = getIntent().getStringExtra("WebViewTitle");
        String imageUrl = getIntent().getStringExtra("ImageUrl");
        tipImage = (MTURLSVGImageView) findViewById(R.id.tip_image);
        tipImage.setURL(imageUrl);

        renderTip(tip, webViewTitle);

        turnOffCheck = (CheckBox) findViewById(R.id.turn_off_tip);
        initCheckBox();
        setTitle("  " + MTValues.getString(R.string.Android_Category_Helpful_Tip));

        updatePrevBtnImage();

        // Counted on every onCreate, so a recreated activity counts the same tip again.
        SSTipsManager.getInstance().incrementTipsDisplayedCount();

    }

    private void renderTip(final MTTip tip, final String webViewTitle) {
        String tipMessageStr = tip.getTipsContent();
        tipMessage.setText(tipMessageStr);

        String tipLinkStr = tip.getWebLinkDescription();
        // Only a null description hides the link, using INVISIBLE so its space is kept; an empty
        // string still shows a clickable, empty link.
        if (tipLinkStr == null) {
            tipLinkMessage.setVisibility(View.INVISIBLE);
        } else {
            tipLinkMessage.setVisibility(View.VISIBLE);
            tipLinkMessage.setText(tipLinkStr);
            tipLinkMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the tip when the link is clicked, together with the
                    // title taken from the intent.
                    SSNavigation.openTip(SSTipsActivity.this, tip.getWebLinkUrl(), webViewTitle);
                }
            });
        }
    }

    private void initCheckBox() {
        int numBGEnteredCount = SSTipsManager.getInstance().getBGEnteredCount();
        // The checkbox is hidden while the entry count is below the admin threshold: with a
        // threshold of 3, a count of 2 hides it and a count of 3 shows it.
        boolean hideCheck = numBGEnteredCount < MTAdminControlManager.getInstance()
                .getDontShowTipThreadhold();

        turnOffCheck.setVisibility(hideCheck ? View.GONE : View.VISIBLE);

        turnOffCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                turnOffCheck.setText(MTValues.getString(isChecked ?
                        R.string.Android_Category_Turn_off_tips_You_can_reenable_tips_in_setting :
                        R.string.Tips_Turn_off_tips_in_settings));
                // Checked means stop showing tips, hence the negation. Each toggle is stored at
                // once, so unchecking restores display.
                SSTipsManager.getInstance().setShouldDisplayTipBaseOnUserPreference(!isChecked,
                        SSTipsManager.DisplayTipsSource.TIPS_SOURCE);
            }
        });
    }

    private void updatePrevBtnImage() {
        View previousBtn = getPreviousButton();
        // Any other kind of previous button is left as it is.
        if (previousBtn instanceof MTSVGImageView) {
            MTSVGImageView svgPrevBtn = (MTSVGImageView) previousBtn;
            svgPrevBtn.setSVG(R.raw.icn_close);
            ViewGroup.LayoutParams params = svgPrevBtn.getLayoutParams();
            // 18 is converted to pixels for the screen density, giving a square icon.
            params.height = MTViewUtil.getDensityDependentPixels(18);
            params.width = MTViewUtil.getDensityDependentPixels(18);
            svgPrevBtn.setLayoutParams(params);
        }
    }

}
