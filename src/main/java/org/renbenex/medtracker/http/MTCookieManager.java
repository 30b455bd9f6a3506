package org.renbenex.medtracker.http;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.util.MTValues;

/**
 * The cookies the app's own HTTP requests receive, kept per host for this run of the app.
 */
public class MTCookieManager {

    private static final CookieManager sCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    static CookieManager getCookieManager() {
        return sCookieManager;
    }

    static URI uriForHost(String host) {
        return URI.create("https://" + host + "/");
    }

    /**
     * The cookies held for a host, given as a bare host[:port].
     */
    public static List<HttpCookie> getCookies(String host) {
        return new ArrayList<HttpCookie>(sCookieManager.getCookieStore().get(uriForHost(host)));
    }

    /**
     * Forgets every cookie of the host.
     */
    public static void deleteCookies(String host) {
        CookieStore store = sCookieManager.getCookieStore();
        URI uri = uriForHost(host);
        for (HttpCookie cookie : new ArrayList<HttpCookie>(store.get(uri))) {
            remove(store, uri, cookie);
        }
    }

    /**
     * Forgets the login cookie (named by R.string.auth_cookie) of the domain's host.
     */
    public static void deleteAuthCookies(MTDomain domain) {
        if (domain == null || domain.getHostname() == null) {
            return;
        }
        CookieStore store = sCookieManager.getCookieStore();
        URI uri = uriForHost(domain.getHostname());
        for (HttpCookie cookie : new ArrayList<HttpCookie>(store.get(uri))) {
            if (cookie.getName().equals(MTValues.getAuthCookie())) {
                remove(store, uri, cookie);
            }
        }
    }

    private static void remove(CookieStore store, URI uri, HttpCookie cookie) {
        if (!store.remove(uri, cookie)) {
            store.remove(null, cookie);
        }
    }
}
