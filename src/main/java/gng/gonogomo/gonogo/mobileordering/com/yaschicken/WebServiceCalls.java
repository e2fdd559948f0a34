/*
 * Sends every public call through send, and the calls differ only in HTTP method, form parameters
 * or a JSON body, optional headers and timeout. send builds an anonymous Volley Request<String>
 * that decodes the answer as UTF-8 and passes it, or the error body, to the caller's callback. The
 * request goes on a queue created from the application context on first use. Requests are never
 * cached and never retried, so each call makes exactly one network attempt.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Server calls on one Volley queue. Every callback runs once, on the main thread, with the
 * response body, the error body, or "" when there is none. When the system property api.base is
 * set (e.g. http://127.0.0.1:8099), each URL keeps its path and query and takes that base instead.
 */
public class WebServiceCalls {

    /**
     * Receives raw text; each caller parses it.
     */
    public interface VolleyCallback {
        void onReturn(String result);
    }

    /**
     * Created lazily by the first send and then reused; send is synchronized, so two threads
     * cannot both create it.
     */
    private static RequestQueue queue;

    // form POST
    public static void callToAPI(String url, Map<String, String> params, VolleyCallback callback) {
        // 15-second timeout; params must be non-null, since the form body is built by iterating
        // them.
        send(Request.Method.POST, url, params, null, null, 15000, callback);
    }

    // form POST that waits longer for the answer
    public static void callToAPIWithHold(String url, Map<String, String> params, VolleyCallback callback) {
        // Same as callToAPI but waits up to 60 seconds for the answer.
        send(Request.Method.POST, url, params, null, null, 60000, callback);
    }

    // GET of a full URL that already holds its query
    public static void externalCallToAPI(String url, Map<String, String> params, VolleyCallback callback) {
        // Volley writes getParams only into a POST or PUT body, so for this GET the query has to
        // be part of the URL already.
        send(Request.Method.GET, url, params, null, null, 15000, callback);
    }

    // JSON body POST (every caller passes "POST" as method)
    public static void jsonCallToAPI(String url, String method, JSONObject body, VolleyCallback callback) {
        // The method argument is not read; the request is always a POST. body must be non-null:
        // with params also null, the default getBody would call getParams, which iterates params.
        send(Request.Method.POST, url, null, body, null, 15000, callback);
    }

    /**
     * The given headers replace Volley's defaults entirely rather than adding to them.
     */
    public static void jsonCallToAPIWithHeaders(String url, String method, JSONObject body, HashMap<String, String> headers, VolleyCallback callback) {
        send(Request.Method.POST, url, null, body, headers, 15000, callback);
    }

    // POST whose answer is a JSON array
    public static void jsonCallArrayResponse(String url, JSONObject body, HashMap<String, String> headers, VolleyCallback callback) {
        // The array arrives as plain text like every other answer; the caller parses it.
        send(Request.Method.POST, url, null, body, headers, 15000, callback);
    }

    /**
     * Builds the bearer header from Helpers.jwt for callers to pass in; send never adds it on its
     * own.
     */
    public static Map<String, String> buildHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + Helpers.jwt.getToken());
        return headers;
    }

    private static synchronized void send(int method, String url, final Map<String, String> params, final JSONObject body,
                                          final Map<String, String> headers, int timeoutMs, final VolleyCallback callback) {
        // Read on every call, so setting the property affects requests sent afterwards.
        String base = System.getProperty("api.base");
        if (base != null) {
            // indexOf("://") + 3 skips the scheme and its slashes, so the search finds the slash
            // after the host. With https and a one-letter host, "://" sits at 5, the search starts
            // at 8 and finds the slash at 9. The path and query from there are appended to base.
            // With no slash after the host, base is used alone.
            int pathStart = url.indexOf('/', url.indexOf("://") + 3);
            url = base + (pathStart < 0 ? "" : url.substring(pathStart));
        }

        // No error listener is given, because deliverError below is overridden.
        Request<String> request = new Request<String>(method, url, null) {
            @Override
            protected Map<String, String> getParams() {
                // Null values are left out, because form encoding cannot take a null. For example,
                // a userid missing from the user map is simply not sent.
                Map<String, String> sent = new HashMap<>();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) sent.put(e.getKey(), e.getValue());
                }
                return sent;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Custom headers replace all of Volley's defaults.
                return headers != null ? headers : super.getHeaders();
            }

            @Override
            public String getBodyContentType() {
                // The JSON type is sent only with a JSON body; form calls keep Volley's
                // form-encoded type.
                return body != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body != null ? body.toString().getBytes(StandardCharsets.UTF_8) : super.getBody();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decoded as UTF-8 whatever charset the response headers name.
                return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                callback.onReturn(response);
            }

            @Override
            public void deliverError(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // A failure with no response body, such as a timeout or no connection, yields "".
                // Callers then fail to parse it and take their error path.
                callback.onReturn(response != null && response.data != null ? new String(response.data, StandardCharsets.UTF_8) : "");
            }
        };
        request.setShouldCache(false);
        // Zero retries with a multiplier of 1: one attempt bounded by timeoutMs, so a POST is
        // never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));

        if (queue == null) {
            queue = Volley.newRequestQueue(AppApplication.getContext());
        }
        queue.add(request);
    }
}
