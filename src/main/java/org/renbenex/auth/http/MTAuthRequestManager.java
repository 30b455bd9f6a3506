/*
 * Builds and sends the authentication HTTP requests. Each endpoint method builds either a
 * parameter map or a JSON body, makes an https URL with urlForSuffix (or MTC.url for account
 * info), and passes both to one of the two makeRequest overloads, which return the raw response
 * string. Both overloads print the URL's cookies, open a new MTHttpConnection for each call and
 * attach the headers that MTAccountManager supplies at that moment. Parameter-map requests start
 * from MTAccountManager.getInstance().getRequestParams() and add their own fields. Any
 * MHHapiException from the connection goes straight to the caller.
 */
package org.renbenex.auth.http;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.util.MTHttpUtil;

@Instrumented
public class MTAuthRequestManager
{
	/**
	 * Parameter variant: the map goes out as request parameters and the body argument is null.
	 * Headers are read from the account manager on every call, so they match the account state at
	 * the moment the request is sent.
	 */
	public String makeRequest(String url, String requestMethod, Map<String, String> params) throws MHHapiException
    {
        MTHttpUtil.printCookies(url);
        MTHttpConnection connection = new MTHttpConnection();

        return connection.doRequest(url, requestMethod, params, MTAccountManager.getInstance().getRequestHeaders(), null);
    }


    /**
     * Body variant: passes an empty parameter map and the given string as the body. The JSON-built
     * requests below (login, sign-up) use this overload; the map-based ones use the other.
     */
    public String makeRequest(String url, String requestMethod, String body) throws MHHapiException
    {
        MTHttpUtil.printCookies(url);
        MTHttpConnection connection = new MTHttpConnection();

        return connection.doRequest(url, requestMethod, new HashMap(), MTAccountManager.getInstance().getRequestHeaders(), body);
    }


    /**
     * Uses the domain's hostname; domain must be non-null because its getter is called directly.
     */
    public String requestAccount(final MTDomain domain) throws MHHapiException
    {
        return requestAccount(domain.getHostname());
    }


    public String requestAccount(final String hostname) throws MHHapiException
    {
        // Unlike the other endpoints, the full URL comes from MTC.url and not from urlForSuffix,
        // and this is the only GET request here.
        return makeRequest(MTC.url.getGetAccountInfoUrl(hostname), "GET", MTAccountManager.getInstance().getRequestParams());
    }


    public String loginWithSecretAndAppID(final String baseUrl, final String userId, final String secret, final String appId) throws MHHapiException
    {
        // The put calls that follow replace any entry with the same key that the common parameters
        // already hold. The debug lines log the user id and app id but not the secret.
        Map<String, String> params = MTAccountManager.getInstance().getRequestParams();
        params.put("user_id", userId);
        params.put("secret", secret);
        params.put("application_id", appId);

        final String url = urlForSuffix(baseUrl, MTC.url.SUFFIX_LOGIN_WITH_SECRET_SEAMLESS);
        MTDebug.log("Login With Seamless Secret URL: " + url);
        MTDebug.log("user_id:" + userId + " appID: " + appId);

        return makeRequest(url, "POST", params);
    }


    public String loginWithSecret(final String baseUrl, final String userId, final String secret) throws MHHapiException
    {
        Map<String, String> params = MTAccountManager.getInstance().getRequestParams();
        params.put("user_id", userId);
        params.put("secret", secret);

        final String url = urlForSuffix(baseUrl, MTC.url.SUFFIX_LOGIN_WITH_SECRET);
        MTDebug.log("Login With Secret URL: " + url);
        MTDebug.log("user_id:" + userId);

        return makeRequest(url, "POST", params);
    }


    public String loginWithUsernamePassword(final String baseUrl, final String username, final String password) throws MHHapiException
    {
        // The body has the shape {"user":{"login":username,"password":password}}, and it is sent
        // as the request body rather than as parameters.
        final JSONObject jsonUserObject = new JSONObject();
        final JSONObject jsonCredentialsObject = new JSONObject();

        try
        {
            jsonCredentialsObject.put("login", username);
            jsonCredentialsObject.put("password", password);
            jsonUserObject.put("user", jsonCredentialsObject);
        }
        catch (final JSONException e)
        {

        }

        final String url = urlForSuffix(baseUrl, MTC.url.SUFFIX_LOGIN);
        return makeRequest(url, "POST", jsonUserObject.toString());
    }


    /**
     * Sign-up uses the same nested "user" object as login and sends the password twice, as
     * password and password_confirmation, so the two values always match.
     */
    public String signUp(final String baseUrl, final String username, final String email, final String password) throws MHHapiException
    {
        final JSONObject jsonUserObject = new JSONObject();
        final JSONObject jsonCredentialsObject = new JSONObject();

        try
        {
            jsonCredentialsObject.put("login", username);
            jsonCredentialsObject.put("password", password);
            jsonCredentialsObject.put("password_confirmation", password);
            jsonCredentialsObject.put("email", email);
            jsonUserObject.put("user", jsonCredentialsObject);
        }
        catch (final JSONException e)
        {

        }

        final String url = urlForSuffix(baseUrl, MTC.url.SUFFIX_SIGNUP);
        return makeRequest(url, "POST", jsonUserObject.toString());
    }


    public String checkUsername(final String baseUrl, final String username) throws MHHapiException
    {
        final Map<String, String> checkParams = MTAccountManager.getInstance().getRequestParams();
        // Adds username to the common parameters. Reading the availability result from the
        // response string is left to the caller.
        checkParams.put("username", username);

        final String url = urlForSuffix(baseUrl, MTC.url.SUFFIX_CHECK_USERNAME);
        return makeRequest(url, "POST", checkParams);
    }


    public String resetPassword(final String baseUrl, final String email) throws MHHapiException
    {
        final Map<String, String> resetPWParams = MTAccountManager.getInstance().getRequestParams();
        // The value goes under the key email_or_login, so the server receives it the same way
        // whether it holds an email address or a login name.
        resetPWParams.put("email_or_login", email);

        final String url = urlForSuffix(baseUrl, MTC.url.SUFFIX_RESET_PASSWORD);
        return makeRequest(url, "POST", resetPWParams);
    }


    public String createAnonymousUser(final String baseUrl) throws MHHapiException
    {

        MTDebug.log("Request " + MTC.url.SUFFIX_ANONYMOUS_CREATE);
        // Sends only the common request parameters, with no user fields.
        return makeRequest(urlForSuffix(baseUrl, MTC.url.SUFFIX_ANONYMOUS_CREATE), "POST", MTAccountManager.getInstance().getRequestParams());
    }


    public String urlForSuffix(final String baseUrl, final String suffix)
    {
        final String url = "https://" + baseUrl + suffix;

        return url;
    }


    public String mergeAnonymousUser(final MTUser oldUser, final String baseUrl) throws MHHapiException
    {
        // The anonymous account being merged is identified by its id and secret. oldUser must be
        // non-null.
        final Map<String, String> params = MTAccountManager.getInstance().getRequestParams();
        params.put("user_id", oldUser.getId());
        params.put("secret", oldUser.getSecret());

        return makeRequest(urlForSuffix(baseUrl, MTC.url.SUFFIX_ANONYMOUS_MERGE), "POST", params);
    }


    public String logout(final String baseUrl) throws MHHapiException
    {
        // Posts only the common parameters to the logout suffix.
        return makeRequest(urlForSuffix(baseUrl, MTC.url.SUFFIX_LOGOUT), "POST", MTAccountManager.getInstance().getRequestParams());
    }

}
