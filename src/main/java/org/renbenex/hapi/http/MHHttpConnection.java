/*
 * Sends one blocking HTTP request and returns the response text. doRequest decides where
 * parameters go from the method and whether a body is given. doMultiPartPost builds a multipart
 * body in memory. Both open the connection through open(), write any payload, then read through
 * readResponse(), which maps error statuses to MHHapiException. Each request uses its own
 * connection, which is disconnected afterwards. Subclasses can override open() and onResponse().
 */
package org.renbenex.hapi.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.renbenex.hapi.MHHapiException;

/**
 * A blocking HTTP(S) request over HttpURLConnection. Run it off the main thread.
 * <p>
 * Parameters go in the query string for GET, and form-encoded in the body for POST and PUT when
 * no body is given; with a body they go in the query string. The response text is returned,
 * also for an error status that carries a JSON answer; a failed connection or any other error
 * status throws MHHapiException.
 */
public class MHHttpConnection {

    /** Error code of a request that could not be sent or read. */
    public static final int ERROR_CONNECTION = 5001;

    /**
     * Applied separately to connecting and to each read, 30 seconds each.
     */
    private static final int TIMEOUT_MS = 30000;
    private static final String CHARSET = "UTF-8";

    /**
     * One file of a multipart post: the form field name and the path of the file to send.
     */
    public static class MultiPartPostPart {
        private final String mFieldName;
        private final String mFilePath;

        public MultiPartPostPart(String fieldName, String filePath) {
            mFieldName = fieldName;
            mFilePath = filePath;
        }

        public String getFieldName() {
            return mFieldName;
        }

        public String getFilePath() {
            return mFilePath;
        }
    }

    public String doRequest(String url, String method, Map<String, String> params,
            List<NameValuePair> headers, String body) throws MHHapiException {
        String query = encodeParams(params);
        // DELETE, like GET, never sends a body, so a body argument is ignored and its parameters
        // go in the query string.
        boolean hasBody = !"GET".equalsIgnoreCase(method) && !"DELETE".equalsIgnoreCase(method);
        byte[] payload = null;
        String contentType = null;
        // Example: a POST with params {a=1} and body "{}" sends the JSON body to url?a=1. The same
        // POST with a null body sends "a=1" as a form body and clears the query, so the URL stays
        // unchanged.
        if (hasBody && body != null) {
            payload = toBytes(body);
            contentType = "application/json; charset=" + CHARSET;
        } else if (hasBody) {
            payload = toBytes(query);
            contentType = "application/x-www-form-urlencoded; charset=" + CHARSET;
            query = "";
        }
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }

        HttpURLConnection connection = null;
        try {
            connection = open(url, method, headers);
            if (payload != null) {
                // open() has already added the caller's headers, so a caller-supplied Content-Type
                // takes precedence over the default.
                if (!hasHeader(headers, "Content-Type")) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                // The body has to be written before readResponse, because getResponseCode sends
                // the request.
                writeBody(connection, payload);
            }
            return readResponse(connection);
        } catch (IOException e) {
            // Timeouts, unreachable hosts and failed reads or writes all become code 5001. A
            // status error thrown by readResponse passes through with its own code.
            throw MHHapiException.getHapiException(e, ERROR_CONNECTION);
        } finally {
            // Runs on success and on every exception, including status errors.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void writeBody(HttpURLConnection connection, byte[] payload) throws IOException {
        connection.setDoOutput(true);
        // The length must be fixed before getOutputStream. The body is then sent with a
        // Content-Length header instead of being chunked or buffered by the connection.
        connection.setFixedLengthStreamingMode(payload.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(payload);
        } finally {
            out.close();
        }
    }

    /**
     * Posts the parameters as form fields and each part's file as a file field, in one
     * multipart/form-data request.
     */
    public String doMultiPartPost(String url, List<NameValuePair> headers, Map<String, String> params,
            List<MultiPartPostPart> parts) throws MHHapiException {
        // A fresh random boundary per request: the prefix plus 32 hex digits of a UUID.
        String boundary = "----MHBoundary" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection connection = null;
        try {
            // The whole body, file contents included, is assembled before the connection opens. A
            // missing file therefore fails with ERROR_CONNECTION before anything is sent.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // A null value is sent as an empty field.
                    body.write(toBytes("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                            + (param.getValue() == null ? "" : param.getValue()) + "\r\n"));
                }
            }
            if (parts != null) {
                for (MultiPartPostPart part : parts) {
                    File file = new File(part.getFilePath());
                    body.write(toBytes("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + part.getFieldName()
                            + "\"; filename=\"" + file.getName() + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n"));
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, body);
                    } finally {
                        in.close();
                    }
                    body.write(toBytes("\r\n"));
                }
            }
            // The closing boundary ends with "--", marking the last part.
            body.write(toBytes("--" + boundary + "--\r\n"));
            byte[] payload = body.toByteArray();

            connection = open(url, "POST", headers);
            // setRequestProperty replaces any Content-Type the caller passed, because the boundary
            // must match the body.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            writeBody(connection, payload);
            return readResponse(connection);
        } catch (IOException e) {
            throw MHHapiException.getHapiException(e, ERROR_CONNECTION);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    protected HttpURLConnection open(String url, String method, List<NameValuePair> headers)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Upper-cased, so "post" works too. doRequest's GET/DELETE check is also case-insensitive.
        connection.setRequestMethod(method.toUpperCase());
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        if (headers != null) {
            for (NameValuePair header : headers) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
        }
        return connection;
    }

    /**
     * Called with each response before its text is read, for subclasses that keep cookies.
     */
    protected void onResponse(HttpURLConnection connection) {
    }

    private String readResponse(HttpURLConnection connection) throws IOException, MHHapiException {
        // Reading the status sends the request if it has not been sent yet. onResponse sees the
        // connection before the body is read.
        int status = connection.getResponseCode();
        onResponse(connection);
        // For status 400 and above the error stream is read. It can be null when there is no body,
        // leaving the text empty.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String text = "";
        if (in != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                text = out.toString(CHARSET);
            } finally {
                in.close();
            }
        }
        if (status >= 400) {
            String trimmed = text.trim();
            // An error answer starting with "{" or "[" is returned to the caller as text for
            // parsing. Anything else, including an empty body, throws with the HTTP status as the
            // code, e.g. 404 with an HTML page gives code 404.
            if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) {
                throw new MHHapiException("HTTP " + status + " from " + connection.getURL(), status, null);
            }
        }
        return text;
    }

    private static boolean hasHeader(List<NameValuePair> headers, String name) {
        if (headers != null) {
            for (NameValuePair header : headers) {
                // Header names compare case-insensitively, so "content-type" also counts.
                if (header.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String encodeParams(Map<String, String> params) throws MHHapiException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Form encoding in the map's iteration order: {q="a b", n=null} gives "q=a+b&n=".
                sb.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            throw MHHapiException.getHapiException(e, ERROR_CONNECTION);
        }
        return sb.toString();
    }

    private static byte[] toBytes(String text) throws MHHapiException {
        try {
            return text.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw MHHapiException.getHapiException(e, ERROR_CONNECTION);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies until end of stream. Neither stream is closed here; callers close them.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
