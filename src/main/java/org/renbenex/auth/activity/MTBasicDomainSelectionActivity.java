package org.renbenex.auth.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.brand.MTBrandButton;

/**
 * This class displays the basic domain selection buttons as its content.
 */
@Instrumented
public class MTBasicDomainSelectionActivity extends MTAuthDomainSelectionActivity {

  /**
   * Holds the list last shown. Its size decides whether populateDomains rebuilds the buttons. It
   * starts empty, so the first non-empty list always builds.
   */
  private List<MTDomain> mDomains = new ArrayList<MTDomain>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setTitle(MTValues.getString(R.string.Android_Category_Login));
  }

  @Override
  public void onDomainsAvailable(List<MTDomain> domains) {

    MTDebug.log("onDomainsAvailable ");
    // A null or empty list is only logged. populateDomains then leaves the buttons already shown
    // in place.
    if (domains == null || domains.size() == 0) {
      MTDebug.log("No domains available: ");
    }

    populateDomains(domains);
  }

  public void populateDomains(List<MTDomain> domains) {
    // Buttons are rebuilt only when the new list is non-empty and its size differs from the shown
    // one. A list of the same size is not re-rendered, even if its entries differ.
    if ((domains != null) && (domains.size() != 0)
        && (mDomains.size() != domains.size())) {
      // The caller's list is kept by reference, not copied.
      mDomains = domains;
      LinearLayout domainsListLayout = (LinearLayout) this
          .findViewById(R.id.ll_domains);
      domainsListLayout.removeAllViews();
      int domainsCount = domains.size();
      // Domains are added last-first, so the last domain becomes child 0 of the layout.
      for (int i = domainsCount - 1; i >= 0; i--) { // reverse
        MTDomain currentDomain = domains.get(i);
        MTDebug.log("add domain item " + currentDomain.getHostname());
        MTDebug.log("domain logo url " + currentDomain.getLogoUrl());
        View domainView = buttonForDomain(this, currentDomain, this);
        domainsListLayout.addView(domainView);
      }
      // animateIn walks the layout's current children, so it must run after every button has been
      // added.
      animateIn();
    }
  }

  /**
   * Animates the views of the list into view.
   */
  @SuppressLint("InlinedApi")
  public void animateIn() {
    LinearLayout domainsListLayout = (LinearLayout) this
        .findViewById(R.id.ll_domains);

    // Hide all the items
    for (int i = 0; i < domainsListLayout.getChildCount(); i++) {
      // Every button starts invisible so none shows before its own delayed animation begins.
      domainsListLayout.getChildAt(i).setAlpha(0);
    }

    // Animate them in from bottom to top
    long delay = 0;
    for (int i = 0; i < domainsListLayout.getChildCount(); i++) {
      View domainButton = domainsListLayout.getChildAt(i);
      animateButtonIn(domainButton, delay);
      // Each child starts 40 ms after the one before. Adding the fixed 600 ms start delay, child 0
      // starts at 600 ms and child 3 at 720 ms.
      delay += 40;
    }
  }

  /**
   * Animates a single button into view.
   * 
   * @param view the button
   * @param delay extra delay before the animation starts
   */
  protected static void animateButtonIn(final View view, long delay) {
    // Distance the button slides up from
    int measuredHeight = MTViewUtil.getDensityDependentPixels(60);

    // Setup the animation
    AnimatorSet animSet = new AnimatorSet();
    // The button starts twice the slide distance below its resting place and ends at 0. With 60 dp
    // that is 120 dp.
    ObjectAnimator transAnim = ObjectAnimator.ofFloat(view, "translationY",
        measuredHeight * 2, 0);
    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
    animSet.playTogether(transAnim, alphaAnim);
    animSet.setDuration(600);
    animSet.setInterpolator(new DecelerateInterpolator(2.0f));
    // The 600 ms added here applies to every button on top of its stagger delay.
    animSet.setStartDelay(delay + 600);
    animSet.start();
  }

  /**
   * Generates a button for a domain login option and wires up appropriate click
   * listeners.
   * 
   * @param context context to setup in
   * @param domain domain that will be logged into
   * @param activity activity that the button will be added to
   * @return the view
   */
  protected static View buttonForDomain(Context context,
      final MTDomain domain, final MTBasicDomainSelectionActivity activity) {
    LayoutInflater inflater = LayoutInflater.from(context);
    final MTBrandButton domainView = (MTBrandButton) inflater.inflate(
        R.layout.list_item_domains, null);
    // The button text is the localized login prefix followed by the domain name.
    String title = MTValues.getString(R.string.Android_Category_Login_with_)
        + domain.getName();
    domainView.setText(title);
    final MTBasicDomainSelectionActivity that = activity;

    View.OnClickListener domainSelectionListener = new View.OnClickListener() {
      @Override
    	public void onClick(View v) {
        // Each button logs in with the domain captured when the button was built.
        that.login(domain);
      }
    };
    ViewInstrumentation.setOnClickListener(domainView, domainSelectionListener);
    return domainView;
  }
}
