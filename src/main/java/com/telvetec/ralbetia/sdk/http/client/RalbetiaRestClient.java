/*
 * Builds REST URLs and JSON requests for the SDK's server, sends them asynchronously through
 * OkHttp clients picked by read timeout, and turns each outcome into calls on a
 * RalbetiaRestClientCallback on the main thread. initialize must run first, because createUrl and
 * getDirectOnServer read the static server URL, version name, group and territory it sets.
 * Otherwise the text "null" ends up in the URL. The get and post methods build a URL, attach an
 * Authorization header through one of the two request builders, and enqueue the call with a
 * RalbetiaJsonHttpResponseHandler. That handler reads the body on the network thread and routes
 * success, server errors and authentication errors to the callback.
 */
package com.telvetec.ralbetia.sdk.http.client;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.telvetec.ralbetia.sdk.RalbetiaSDK;
import com.telvetec.ralbetia.sdk.R;
import com.telvetec.ralbetia.sdk.User;
import com.telvetec.ralbetia.sdk.http.json.model.JSONPopup;
import com.telvetec.ralbetia.sdk.http.json.model.error.JSONError;
import com.telvetec.ralbetia.sdk.utility.JSONUtils;
import com.telvetec.ralbetia.sdk.utility.SDKLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RalbetiaRestClient {

    private final static String LOG_TAG = RalbetiaRestClient.class.getSimpleName();
    /**
     * Set by initialize and read on every createUrl call; changing them affects only requests
     * built afterwards.
     */
    private static String sServerUrl, sAppVersionName, sGroup;
    /**
     * Default client with a 15000 ms read timeout, used whenever a caller passes a null timeout
     * and used as the template for every other cached client.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder().readTimeout(15000, TimeUnit.MILLISECONDS).build();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static String sServerTerritory = null;
    /**
     * Clients cached by read timeout in milliseconds, so repeated requests with the same timeout
     * reuse one client instead of building a new one each time.
     */
    private static Map<Long,OkHttpClient> sClients = new HashMap<>();
    static {
        // Seeds the cache with the default client, so an explicit 15000L timeout returns sClient
        // itself rather than an identical copy.
        sClients.put((long) sClient.readTimeoutMillis(), sClient);
    }

    /**
     * The group is read from the current user type at this moment, so a later change of user type
     * is not reflected in URLs until initialize runs again.
     */
    public static void initialize(String serverUrl, String serverTerritory, String appVersionName) {
        sServerUrl = serverUrl;
        sAppVersionName = appVersionName;
        sServerTerritory = serverTerritory;
        sGroup = RalbetiaSDK.getUserType().getServerGroup();
    }

    /**
     * Clears any earlier territory so createUrl leaves out the territory parameter.
     */
    public static void initialize(String serverUrl, String appVersionName) {
        sServerTerritory = null;
        sServerUrl = serverUrl;
        sAppVersionName = appVersionName;
        sGroup = RalbetiaSDK.getUserType().getServerGroup();
    }

    public static String getServerUrl() {
        return sServerUrl;
    }

    public static void setServerUrl(String serverUrl) {
        SDKLog.w(LOG_TAG, "Server url changed from " + sServerUrl + " to " + serverUrl);
        sServerUrl = serverUrl;
    }

    public static void setServerTerritory(String territory) {
        SDKLog.w(LOG_TAG, "Server territory changed from " + sServerTerritory + " to " + territory);
        sServerTerritory = territory;
    }
    /**
     * Assembles base, API path and common query parameters in a fixed order. For example, with
     * version "v1.7", path "rides", version name "2.0", group "g" and language "en", the result is
     * S/api/v1.7/rides?app_version=android:2.0&user_group=g&language=en&device_os=..., where S is
     * the server URL. Caller parameters follow in map iteration order.
     */
    static String createUrl(String path, String version, Map<String, ?> params) {
        String request = sServerUrl + "/api/" + version + "/" + path;

        request += "?app_version=android:" + sAppVersionName;

        request += "&user_group=" + sGroup;

        if (sServerTerritory != null) {
            request += "&territory=" + sServerTerritory;
        }

        request += "&language=" + Locale.getDefault().getLanguage();

        // Driver requests also carry the build ID after an underscore. Other user types send only
        // the model and OS release.
        if (RalbetiaSDK.getUserType() == User.Type.DRIVER) {
            request += "&device_os=" + Build.MODEL + ":" + Build.VERSION.RELEASE + "_" + Build.ID;
        } else {
            request += "&device_os=" + Build.MODEL + ":" + Build.VERSION.RELEASE;
        }

        // A null map adds nothing. Each value is appended through string concatenation without URL
        // encoding; only spaces are escaped below, so a null value becomes the text "null".
        if (params != null) {
            for (String key : params.keySet()) {
                request += "&" + key + "=" + params.get(key);
            }
        }
        // If there are spaces in the url
        // we replace them with "%20" so that the call can be completed
        request = request.replace(" ", "%20");

        return request;
    }
    /**
     * Returns the default client for a null timeout. Otherwise it returns the cached client for
     * that timeout, or builds one from sClient.newBuilder() and caches it. Such a client shares
     * the default client's connection pool and dispatcher. Example: a first call with 30000L
     * builds and stores a client, and a second call with 30000L returns that same instance.
     */
    private static OkHttpClient getHttpClient(Long readTimeout) {
        OkHttpClient client;
        if(readTimeout == null) {
            client = sClient;
        } else {
            if (sClients.containsKey(readTimeout)) {
                client = sClients.get(readTimeout);
            } else {
                client = sClient.newBuilder().readTimeout(readTimeout, TimeUnit.MILLISECONDS).build();
                sClients.put(readTimeout, client);
            }
        }
        return client;
    }

    /**
     * Chooses the token. When a User instance exists, its token wins, and any leftover temporary
     * login token is cleared as a side effect. Without a user, a non-empty temporary login token
     * is used. When neither gives a token, the request carries no Authorization header, but it
     * always gets the JSON Content-Type.
     */
    private static Request.Builder createRequest(String url) {
        Request.Builder request = new Request.Builder().url(url);
        String token = null;
        if (User.getInstance() != null) {
            if (User.getLoginTempToken() != null) {
                User.clearLoginTempToken();
            }
            token = User.getInstance().getToken();
        } else {
            if (!TextUtils.isEmpty(User.getLoginTempToken())) {
                token = User.getLoginTempToken();
            }
        }
        if (!TextUtils.isEmpty(token)) {
            request.addHeader("Authorization", "Token " + token);
        }
        request.addHeader("Content-Type", "application/json");
        return request;
    }

    /**
     * Builds an HTTP Basic header from "login:password" encoded as UTF-8 and then as Base64.
     * NO_WRAP keeps the encoded value on one line, as a header value must be.
     */
    private static Request.Builder createBasicHTTPAuthRequest(String validHostname, String hostLogin, String hostPassword) {
        Request.Builder request = new Request.Builder().url(validHostname);
        String token = null;
        try {
            token = Base64.encodeToString((hostLogin + ":" + hostPassword).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {e.printStackTrace();}
        request.addHeader("Authorization", "Basic " + token);
        request.addHeader("Content-Type", "application/json");
        return request;
    }

    public static String getServerTerritory() {
        return sServerTerritory;
    }

    /**
     * Appends the request string straight to the server URL, skipping the /api/version path and
     * all common query parameters. The caller must therefore supply the leading slash and any
     * query.
     */
    static void getDirectOnServer(String request, final RalbetiaRestClientCallback callback, Long readTimeout) {
        OkHttpClient client = getHttpClient(readTimeout);
        String url = sServerUrl + request;
        SDKLog.d(LOG_TAG, "_GET " + request + ". URL : " + url);
        Request r = createRequest(url).build();
        client.newCall(r).enqueue(new RalbetiaJsonHttpResponseHandler(callback));
    }

    /**
     * Uses the default API version "v1.7".
     */
    static void get(String request, Map<String, ?> params, final RalbetiaRestClientCallback callback, Long readTimeout) {
        get(request, "v1.7", params, callback, readTimeout);
    }

    static void get(String request, String version, Map<String, ?> params, final RalbetiaRestClientCallback callback, Long readTimeout) {
        OkHttpClient client = getHttpClient(readTimeout);
        String url = createUrl(request, version, params);
        SDKLog.d(LOG_TAG, "_GET " + request + " with params: " + params + ". TERRITORY : "
                + sServerTerritory + ". URL : " + url);
        Request r = createRequest(url).build();
        client.newCall(r).enqueue(new RalbetiaJsonHttpResponseHandler(callback));
    }

    static void post(String request, Map<String, ?> request_params, final Map<String, ?> body_params, final RalbetiaRestClientCallback callback, Long readTimeout) {
        post(request, "v1.7", request_params, body_params, callback, readTimeout);
    }

    /**
     * Passing a JSONArray body selects the array overload of post, which wraps the array under
     * "nodes".
     */
    static void postArray(String request, Map<String, ?> request_params, final JSONArray body_params, final RalbetiaRestClientCallback callback, Long readTimeout) {
        post(request, "v1.7", request_params, body_params, callback, readTimeout);
    }

    /**
     * Copies the body map into a JSONObject. If a put fails, the body stays empty, and a null map
     * also sends an empty body with the JSON media type.
     */
    static void post(String request, String version, Map<String, ?> request_params, final Map<String, ?> body_params, final RalbetiaRestClientCallback callback, Long readTimeout) {
        OkHttpClient client = getHttpClient(readTimeout);
        String url = createUrl(request, version, request_params);
        String body = "";
        if (body_params != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                for (String key : body_params.keySet()) {
                    jsonObject.put(key, body_params.get(key));
                }
                body = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // hiddenKeysBody masks sensitive values only in this log line; the request below still
        // sends the unmasked body.
        SDKLog.d(LOG_TAG, "_POST " + request + " with body " + hiddenKeysBody(body) +". TERRITORY : "
                + sServerTerritory + ". URL : " + url);

        RequestBody r_body = RequestBody.create(JSON, body);
        Request r = createRequest(url).post(r_body).build();
        client.newCall(r).enqueue(new RalbetiaJsonHttpResponseHandler(callback));
    }

    /**
     * Sends the array as {"nodes": [...]}. Unlike the map variant, this body is not logged.
     */
    static void post(String request, String version, Map<String, ?> request_params, final JSONArray body_params, final RalbetiaRestClientCallback callback, Long readTimeout) {
        OkHttpClient client = getHttpClient(readTimeout);
        String url = createUrl(request, version, request_params);
        String body = "";
        if (body_params != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                body = jsonObject.put("nodes", body_params).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RequestBody r_body = RequestBody.create(JSON, body);
        Request r = createRequest(url).post(r_body).build();
        client.newCall(r).enqueue(new RalbetiaJsonHttpResponseHandler(callback));
    }

    /**
     * Posts to validHostname as a complete URL, with no createUrl parameters and no user token;
     * only the Basic credentials authenticate it.
     */
    static void postWithBasicHTTPAuth(String validHostname, String hostLogin, String hostPassword, Map<String, ?> body_params, Long readTimeout, final RalbetiaRestClientCallback callback) {
        OkHttpClient client = getHttpClient(readTimeout);
        String body = "";
        if (body_params != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                for (String key : body_params.keySet()) {
                    jsonObject.put(key, body_params.get(key));
                }
                body = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RequestBody r_body = RequestBody.create(JSON, body);
        Request r = createBasicHTTPAuthRequest(validHostname, hostLogin, hostPassword).post(r_body).build();
        client.newCall(r).enqueue(new RalbetiaJsonHttpResponseHandler(callback));
    }

    /**
     * Returns a parsed copy of the body for logging, or null for an empty body. Nested objects are
     * masked recursively. Wherever a key listed in HiddenKeys is present, a string value becomes
     * asterisks of the same length (for example "abcd" becomes "****"). When JSONUtils.getString
     * gives null, the value becomes its type name between asterisks, such as "***Integer***".
     */
    static JSONObject hiddenKeysBody(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        JSONObject json = JSONUtils.newJSONObject(body);
        Iterator<String> iterator = json.keys();
        if (iterator == null) {
            return json;
        }
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.opt(key);
            // The nested object is re-serialized and masked by recursion, and the masked copy
            // replaces it in this object.
            if (value instanceof JSONObject) {
                JSONUtils.putObject(json, key, hiddenKeysBody(value.toString()));
            } else {
                for (RalbetiaRestClientRequest.HiddenKeys hiddenKeys : RalbetiaRestClientRequest.HiddenKeys.values()) {
                    if (json.has(hiddenKeys.value)) {
                        String paramValue = JSONUtils.getString(json, hiddenKeys.value, null);
                        String hiddenValue;
                        if (paramValue == null) {
                            hiddenValue = "***" + json.opt(hiddenKeys.value).getClass().getSimpleName() + "***";
                        } else {
                            hiddenValue = "";
                            for (int i = 0; i < paramValue.length(); i++) {
                                hiddenValue += "*";
                            }
                        }
                        JSONUtils.putString(json, hiddenKeys.value, hiddenValue);
                    }
                }
            }
        }
        return json;
    }
    /**
     * Adapts OkHttp's Callback to RalbetiaRestClientCallback. OkHttp calls it on a background
     * thread, so every callback invocation is posted to the main looper. A null callback means the
     * result is only logged.
     */
    private static class RalbetiaJsonHttpResponseHandler implements Callback {
        private final RalbetiaRestClientCallback callback;

        public RalbetiaJsonHttpResponseHandler(RalbetiaRestClientCallback callback) {
            this.callback = callback;
        }

        /**
         * Also called from onResponse when reading the body fails, so those read errors reach the
         * caller through the same failure path.
         */
        @Override
        public void onFailure(Call call, final IOException e) {
            SDKLog.d(LOG_TAG, "____REST ON_FAILURE (with JSONObject) : " + e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // An unresolvable host is reported as NO_INTERNET. Other I/O errors embed the
                    // exception message as the error id, or "3001" when the message is null.
                    // Without a callback the failure is only logged.
                    if (callback == null) {
                        return;
                    }
                    if (e instanceof UnknownHostException) {
                        callback.onFailed(RalbetiaRestErrorCode.NO_INTERNET,
                                RalbetiaSDK.getContext().getString(R.string.message_internet_error_default), null);
                    } else {
                        String errorId = "3001";
                        if (e.getMessage() != null) {
                            errorId = e.getMessage();
                        }
                        callback.onFailed(RalbetiaRestErrorCode.UNKNOWN,
                                RalbetiaSDK.getContext().getString(R.string.message_error_default, errorId), null);
                    }
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read here on the OkHttp thread, before posting. string() consumes and
            // closes it, so it can be read only once. A connection lost while reading it is
            // reported as a failure.
            final String body;
            try {
                body = response.body().string();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
            // Copied into a final local so the runnable posted to the main thread can use it after
            // the response is gone.
            final int code = response.code();
            SDKLog.d(LOG_TAG, "____REST ON_RESPONSE : http code: " + code + ", body: " + body);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // An object body is used as is, and a top-level array is wrapped as
                        // {"array": [...]}. Any other body, such as an empty string or plain text,
                        // leaves an empty object.
                        JSONObject response = new JSONObject();
                        try {
                            response = new JSONObject(body);
                        } catch (JSONException e) {
                            try {
                                response = new JSONObject();
                                response.put("array", new JSONArray(body));
                            } catch (JSONException error) {
                                error.printStackTrace();
                            }
                        }

                        // Any 2xx status counts as success, with a popup only when the "popup"
                        // field is present and not null. For example, a 204 with an empty body
                        // gives onSuccess({}, null).
                        if (code >= 200 && code < 300) {
                            JSONPopup popup = null;
                            if (response.has("popup") && !response.isNull("popup")) {
                                popup = new JSONPopup(response.optJSONObject("popup"));
                            }
                            callback.onSuccess(response, popup);
                        } else if (500 <= code && code < 600) {
                            // Any 5xx status ignores the body and reports the status code in the
                            // message; for example, 503 produces message_error_default with "503".
                            callback.onFailed(RalbetiaRestErrorCode.INTERNAL_SERVER_ERROR, RalbetiaSDK.getContext().getString(R.string.message_error_default, code + ""), null);
                        } else {
                            // All other statuses, such as 4xx, are parsed into a JSONError when
                            // the body produced any fields.
                            if (response.length() > 0) {
                                JSONError error = new JSONError(response);
                                String message = error.getJSONErrorDetail().getMessage();
                                RalbetiaRestErrorCode errorCode = error.getJSONErrorDetail().getCode();
                                // The three token-related codes (102, 103, 104) go to
                                // onAuthenticationFailed instead of onFailed, so callers can
                                // handle a lost session separately.
                                if (errorCode == RalbetiaRestErrorCode.AUTH_ERROR_INVALID_TOKEN ||
                                        errorCode == RalbetiaRestErrorCode.AUTH_ERROR_NO_ACTIVE_USER ||
                                        errorCode == RalbetiaRestErrorCode.AUTH_ERROR_NO_TOKEN) {
                                    callback.onAuthenticationFailed(error);
                                } else {
                                    callback.onFailed(errorCode, message, error);
                                }
                            } else {
                                // Error response without any parsable body
                                callback.onFailed(RalbetiaRestErrorCode.UNKNOWN, "NO ERROR MESSAGE", new JSONError(""));
                            }
                        }
                    }
                }
            });
        }
    }

}
