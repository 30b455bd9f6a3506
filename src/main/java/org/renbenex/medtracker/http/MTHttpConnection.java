/*
 * Adds cookies to each request opened through the base connection and stores the cookies each
 * response sets. open asks the shared CookieManager for cookies that match the request URL,
 * appends the device guid cookie when there is one, and joins them into one Cookie header.
 * onResponse feeds the response headers back into the same manager, so cookies set by one response
 * go out on later requests to that host.
 */
package org.renbenex.medtracker.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

/**
 * The app's HTTP connection: an MHHttpConnection that sends the cookies kept by MTCookieManager,
 * plus the device's guid cookie, and keeps the cookies the server sets.
 */
public class MTHttpConnection extends MHHttpConnection {

    /** Name of the cookie that carries the device's guid (MTValues.getGuidCookieForHttp). */
    public static final String GUID_COOKIE = "guid";

    @Override
    protected HttpURLConnection open(String url, String method, List<NameValuePair> headers)
            throws IOException {
        HttpURLConnection connection = super.open(url, method, headers);
        List<String> cookies = new ArrayList<String>();
        try {
            // The map's Cookie entry holds the matching cookies as name=value strings. A URL that
            // is not a valid URI skips the stored cookies but still sends the guid.
            Map<String, List<String>> stored = MTCookieManager.getCookieManager()
                    .get(connection.getURL().toURI(), connection.getRequestProperties());
            List<String> cookieHeaders = stored.get("Cookie");
            if (cookieHeaders != null) {
                cookies.addAll(cookieHeaders);
            }
        } catch (URISyntaxException e) {
            MTDebug.log("No cookies for " + url);
        }
        String guid = MTValues.getGuidCookieForHttp();
        if (guid != null && guid.length() > 0) {
            cookies.add(GUID_COOKIE + "=" + guid);
        }
        if (!cookies.isEmpty()) {
            // Joined with "; ": a stored "a=1" plus guid "xyz" gives "a=1; guid=xyz".
            // setRequestProperty replaces any Cookie header already set on the connection.
            StringBuilder header = new StringBuilder();
            for (String cookie : cookies) {
                if (header.length() > 0) {
                    header.append("; ");
                }
                header.append(cookie);
            }
            connection.setRequestProperty("Cookie", header.toString());
        }
        return connection;
    }

    @Override
    protected void onResponse(HttpURLConnection connection) {
        try {
            URI uri = connection.getURL().toURI();
            // Set-Cookie headers of the response are stored against this URL; a failure here is
            // only logged.
            MTCookieManager.getCookieManager().put(uri, connection.getHeaderFields());
        } catch (URISyntaxException | IOException e) {
            MTDebug.log("Cookies not kept: " + e.getMessage());
        }
    }
}
