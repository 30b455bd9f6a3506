package org.renbenex.medtracker.util;

import android.webkit.CookieManager;

import java.net.HttpCookie;
import java.net.URI;

import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTCookieManager;
import org.renbenex.medtracker.http.MTHttpConnection;

/**
 * Cookie helpers between the app's HTTP requests and its web views.
 */
public class MTHttpUtil {

    /**
     * Hands the cookies the app holds for the host (a bare host[:port]), and the device's guid
     * cookie, to the web views, so pages on that host see the same session.
     */
    public static void setCookies(String host) {
        CookieManager webCookies = CookieManager.getInstance();
        webCookies.setAcceptCookie(true);
        String url = "https://" + host;
        for (HttpCookie cookie : MTCookieManager.getCookies(host)) {
            webCookies.setCookie(url, cookie.getName() + "=" + cookie.getValue());
        }
        String guid = MTValues.getGuidCookieForHttp();
        if (guid != null && guid.length() > 0) {
            webCookies.setCookie(url, MTHttpConnection.GUID_COOKIE + "=" + guid);
        }
        webCookies.flush();
    }

    /**
     * Logs the cookies the app holds for the URL's host.
     */
    public static void printCookies(String url) {
        try {
            URI uri = URI.create(url);
            String host = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
            MTDebug.log("Cookies for " + host + ": " + MTCookieManager.getCookies(host));
        } catch (IllegalArgumentException e) {
            MTDebug.log("No cookies for " + url);
        }
    }

    /**
     * Forgets every cookie of the domain's host, in the app and in the web views.
     */
    public static void deleteCookies(MTDomain domain) {
        if (domain == null || domain.getHostname() == null) {
            return;
        }
        String url = "https://" + domain.getHostname();
        CookieManager webCookies = CookieManager.getInstance();
        for (HttpCookie cookie : MTCookieManager.getCookies(domain.getHostname())) {
            webCookies.setCookie(url, cookie.getName() + "=; Max-Age=0");
        }
        webCookies.flush();
        MTCookieManager.deleteCookies(domain.getHostname());
    }
}
