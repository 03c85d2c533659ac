/*
 * Sends every server call through one path: the public wrappers choose the method, body and flags,
 * and send builds a Volley request whose reply is parsed as a JSON object and passed to the
 * callback on success. All calls share one RequestQueue, which is rebuilt only when the
 * application context changes. When a progress dialog is requested, it is closed on both success
 * and failure before anything else runs. Multipart uploads build their body by hand and then go
 * through the same send path.
 */
package com.app.konabra.Volley;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.app.konabra.Helper.Callback;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.Helper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls to its server, over Volley. The *Headers calls send the stored token; the calls
 * without NoProgress show a progress dialog while they run. A reply that is not 2xx calls no
 * onSuccess: the server's message is shown in a toast.
 */
public class ApiCall {
    private static final String JSON = "application/json; charset=utf-8";
    /**
     * Shared by all calls; queueContext records which application context built it.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    public static void PostMethod(Activity activity, String url, JSONObject body, VolleyCallback callback) {
        send(activity, Request.Method.POST, url, bytes(body), JSON, false, true, callback);
    }

    public static void PostMethodHeaders(Activity activity, String url, JSONObject body, VolleyCallback callback) {
        send(activity, Request.Method.POST, url, bytes(body), JSON, true, true, callback);
    }

    public static void PostMethodHeadersNoProgress(Activity activity, String url, JSONObject body, VolleyCallback callback) {
        send(activity, Request.Method.POST, url, bytes(body), JSON, true, false, callback);
    }

    public static void getMethodHeaders(Activity activity, String url, VolleyCallback callback) {
        send(activity, Request.Method.GET, url, null, JSON, true, true, callback);
    }

    public static void getMethodHeadersNoProgress(Activity activity, String url, VolleyCallback callback) {
        send(activity, Request.Method.GET, url, null, JSON, true, false, callback);
    }

    /**
     * Posts the fields and the picture (as "picture") in one multipart/form-data body.
     */
    public static void multiPartRegisterHeaders(Activity activity, String url, Map<String, String> params, File file, VolleyCallback callback) {
        // Each field becomes a part such as --konabra<millis>\r\nContent-Disposition: form-data;
        // name="first_name"\r\n\r\nAmma\r\n; the picture part follows the fields, and the closing
        // --boundary-- ends the body.
        String boundary = "konabra" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            // The picture is always labelled image/jpeg, whatever the file holds; file must not be
            // null.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"picture\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(file.toPath()));
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // If the file cannot be read, only a toast appears: no request is sent and the
            // callback never runs.
            Utils.toast(activity, e.getMessage());
            return;
        }
        send(activity, Request.Method.POST, url, body.toByteArray(), "multipart/form-data; boundary=" + boundary, true, true, callback);
    }

    /**
     * Reverse geocoding: the reply's results[0].formatted_address names the place at lat, lng.
     */
    public static void getCompleteAddressString(Activity activity, double lat, double lng, Callback callback) {
        // No token and no dialog; the method reference passes the parsed reply straight to
        // callback.onSuccess.
        send(activity, Request.Method.GET, UrlHelper.GEOCODE + "?latlng=" + lat + "," + lng, null, JSON, false, false, callback::onSuccess);
    }

    private static byte[] bytes(JSONObject body) {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static RequestQueue queue(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilding the queue on a new application context keeps it from outliving the
        // Application it was made with, as happens between Robolectric tests.
        if (queue == null || queueContext != app) {
            queue = Volley.newRequestQueue(app);
            queueContext = app;
        }
        return queue;
    }

    private static void send(final Activity activity, int method, String url, final byte[] body, final String contentType,
                             boolean auth, boolean progress, final VolleyCallback callback) {
        // The user cannot cancel the dialog, so it stays open until the reply or the error closes
        // it.
        final ProgressDialog dialog = progress ? ProgressDialog.show(activity, null, "Please wait...", true, false) : null;
        final Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        if (auth) {
            headers.put("Authorization", "Bearer " + new SharedHelper(activity).getToken());
        }
        // Volley calls this error listener for timeouts, non-2xx replies and parse failures alike.
        Request<JSONObject> request = new Request<JSONObject>(method, url, error -> {
            dismiss(dialog);
            Utils.toast(activity, errorMessage(error));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return contentType;
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The charset comes from the Content-Type header and falls back to UTF-8.
                    String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // A reply that is not a JSON object, such as an array or an empty body, ends
                    // here and reaches the error listener instead of the callback.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                // Delivery runs on the main thread; closing the dialog first lets the callback
                // open another call's dialog.
                dismiss(dialog);
                callback.onSuccess(response);
            }
        };
        // No caching, so each call reaches the server.
        request.setShouldCache(false);
        // A 30-second timeout with zero retries: a POST is sent once, and a timeout shows "Unable
        // to reach the server" when Volley gives no message.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        queue(activity).add(request);
    }

    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static String errorMessage(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                JSONObject reply = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                // A body like {"message":"Promocode Invalid"} shows that text; without a message
                // field the error field is used, or an empty string if neither is present.
                return reply.has("message") ? reply.optString("message") : reply.optString("error");
            } catch (JSONException e) {
                // A body that is not JSON, such as an HTML 500 page, shows "Error 500".
                return "Error " + error.networkResponse.statusCode;
            }
        }
        return error.getMessage() != null ? error.getMessage() : "Unable to reach the server";
    }
}
