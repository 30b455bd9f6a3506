package org.renbenex.medtracker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.http.MTWebViewClient;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.MTWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Community forums open in the web view with the URL the code builds; a page that needs an
 * account sends a user without one to sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class UiWebViewTest {

    @Test
    public void forumOpensInTheWebView() {
        MTBaseContainerActivity activity = Robolectric.buildActivity(MTBaseContainerActivity.class).setup().get();
        MTNavigation.navigateToURL(activity, "/forums/type-1", "Type 1", false);
        ShadowLooper.idleMainLooper();
        MTWebView webView = (MTWebView) activity.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && url.endsWith("/forums/type-1"));
    }

    @Test
    public void loginPageSendsAUserWithoutAccountToSignUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MTWebViewClient client = new MTWebViewClient(activity, new TextView(activity), null,
                MTAuthBaseActivity.MTAuthenticationTrigger.viaCommunities);
        WebView webView = new WebView(activity);

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://localhost/forums/topic/1"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://localhost/users/sign_in"));
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertTrue(signUp.getAction(), signUp.getAction().endsWith("." + MTAuthRouter.SUFFIX_SIGN_UP));
        assertEquals(MTAuthBaseActivity.MTAuthenticationTrigger.viaCommunities.value,
                signUp.getExtras().get(MTAuthBaseActivity.EXTRA_TRIGGER));
    }
}
