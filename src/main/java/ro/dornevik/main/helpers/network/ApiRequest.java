/*
 * Wraps one HTTP call to the API. RequestBuilder collects the method, url, body, listener and auth
 * flag, build makes the request, and submit registers it with EVAppController.addHttpCall without
 * calling execute itself. For authenticated requests, execute first lets the configured auth
 * provider sign the request, then sends the real URL through HttpClient while logging a masked
 * copy. Responses are parsed as JSON and routed to the ResponseListener as a failure, an error or
 * a response with an emptiness flag. A 403 on an authenticated request logs the user out and
 * relaunches the app instead.
 */
package ro.dornevik.main.helpers.network;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.toolbox.ICHttpException;

public class ApiRequest {
    private static final String TAG = "b";

    /**
     * These are package-private so auth providers in this package can read the url and method and
     * replace the headers while signing.
     */
    String url;
    HttpClient.HttpMethod method;
    Headers headers;
    private RequestBody body;

    private CompleteListener completeListener;
    private ResponseListener listener;
    private boolean authenticated;
    /**
     * This is set by execute; until then cancel does nothing and isFinished reports true.
     */
    private Call call;

    private ApiRequest(RequestBuilder builder) {
        this.listener = builder.listener;
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.body = builder.body;
        this.authenticated = builder.authenticated;
    }

    public void cancel() {
        if (call != null)
            call.cancel();
    }

    /**
     * Signing must come before HttpClient.send because providers replace this.headers, which send
     * reads. The signature is computed from this.url, before apv is added.
     */
    public void execute() {
        String url = this.url;
        String sign = "";
        if (authenticated) {
            sign = EVAppController.getInstance().getAppSettings().getAuthTokenProvider().sign(this);
            url += (url.contains("?") ? "&" : "?") + "apv=" + DeviceInfo.getAppVersionCode(EVAppController.getInstance());
        }

        // the request itself is sent to this url; the parameters below only go into logs and crash reports
        final String requestUrl;
        // Only requestUrl carries the real user token; url gets "***" so logs and crash reports
        // never hold it. With key name "k": requestUrl ends "?apv=12&k=<token>" and url ends
        // "?apv=12&k=***".
        if (authenticated && EVAppController.getInstance().getSessionManager().isLoggedIn()) { // append claim
            String claim = (url.contains("?") ? "&" : "?") + EVAppController.getInstance().getAppSettings().getAuthTokenProvider().getKeyName() + "=";
            requestUrl = url + claim + EVAppController.getInstance().getSessionManager().getFacebookUserToken();
            url += claim + "***";
        } else {
            requestUrl = url;
        }

        // sign is empty when the request is not authenticated or when the provider returns "", and
        // then no placeholder is added.
        if (!sign.isEmpty()) {
            if (url.contains("?"))
                url += "&";
            else
                url += "?";

            // the token travels in the Authorization header, so only a placeholder is logged
            url += "access_token=***";
        }

        // channel_uid goes only into the logged url; requestUrl was fixed above and never receives
        // it.
        String channelUid = EVAppController.getInstance().getAppSettings().getEmptyValue();
        if (!channelUid.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + "channel_uid=" + channelUid;
        }

        Logger.info(TAG, url);
        // A final copy is kept so the callback can put the logged url into crash reports.
        final String fullUrl = url;
        call = HttpClient.send(method, requestUrl, headers, body, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // only show exceptions for not canceled requests
                if (ApiRequest.this.call != null) {
                    String message;
                    // A failure counts as a cancel when the call's flag is set or the exception
                    // message is "Canceled". In that case the listener is not told and
                    // removeHttpCall is not called.
                    if (!ApiRequest.this.call.isCanceled() && (e.getMessage() == null || !e.getMessage().equals("Canceled"))) {
                        message = "request failed with exception: " + e.toString();

                        if (ApiRequest.this.listener != null)
                            ApiRequest.this.listener.onFailure();

                        // avoid showing exception for no inet connection
                        if (EVAppController.getInstance().isNetworkAvailable() && EVAppController.getInstance().getAppSettings().isFabricEnabled()) {
                            String message1 = "No Internet Error:" + e.toString() + ", Url:" + fullUrl;
                            Crashlytics.logException(new Exception(message1));
                        }

                        EVAppController.getInstance().removeHttpCall(ApiRequest.this);
                    } else {
                        message = "request canceled";
                    }

                    Logger.error(TAG, message);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.info(TAG, "response code:" + response.code());

                // This block runs on OkHttp's callback thread. The toast is posted to the main
                // looper because toasts need it, and FLAG_ACTIVITY_NEW_TASK is required to start
                // an activity from the application context. The early return skips the listener,
                // the complete listener and removeHttpCall.
                if (response.code() == 403 && authenticated) {
                    final EVAppController controller = EVAppController.getInstance();
                    // A response body can be read only once, so the string is kept here for the
                    // parse below.
                    String bodyString = response.body().string();
                    controller.cancelAllHttpCalls();
                    controller.getSessionManager().logOut2();

                    try {
                        JSONObject jsonResponse = new JSONObject(bodyString);
                        // optString returns "" when "message" is absent or not usable, so no toast
                        // is shown in that case.
                        final String message = jsonResponse.optString("message");

                        if (message != null && !message.isEmpty()) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(controller, message, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = controller.getPackageManager().getLaunchIntentForPackage(controller.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    controller.startActivity(intent);

                    return;
                }

                JSONObject jsonResponse;
                try {
                    jsonResponse = new JSONObject(response.body().string());
                    Iterator<String> iterator = jsonResponse.keys();
                    boolean isEmptyResponse = true;
                    // The scan stops at the first key, other than total_pages, holding a non-empty
                    // array or object, an Integer or a String. Example:
                    // {"items":[],"total_pages":3} stays empty, {"items":[1]} does not, and
                    // {"ok":true} stays empty because Boolean, Long and Double values do not
                    // count.
                    while (iterator.hasNext() && isEmptyResponse) {
                        String key = iterator.next();
                        Object value = jsonResponse.opt(key);

                        if (key.equals("total_pages")) continue;

                        if (value instanceof JSONArray && ((JSONArray) value).length() > 0 ||
                                value instanceof JSONObject && ((JSONObject) value).length() > 0 ||
                                value instanceof Integer || value instanceof String)
                            isEmptyResponse = false;

                    }

                    // optString turns both a numeric 0 and the string "0" into "0", so total_pages
                    // of zero marks the response empty even when other keys hold data.
                    if (isEmptyResponse || jsonResponse.optString("total_pages").compareToIgnoreCase("0") == 0 || jsonResponse.length() <= 0) {
                        String message = "code: " + response.code() + ", empty response";
                        Logger.error(TAG, message);

                        if (ApiRequest.this.listener != null)
                            ApiRequest.this.listener.onResponse(jsonResponse, true);
                    } else {
                        Logger.debug(TAG, jsonResponse.toString());

                        if (ApiRequest.this.listener != null)
                            ApiRequest.this.listener.onResponse(jsonResponse, false);
                    }

                    // This runs only after a body parsed as a JSON object, never on the catch path
                    // or the 403 path.
                    if (completeListener != null)
                        completeListener.onComplete();

                } catch (JSONException | IOException e) {
                    // This path is reached for bodies that are not a JSON object, such as an empty
                    // body or a JSON array. A 2xx status is reported as an empty response with a
                    // new JSONObject; any other status goes to onError with code and reason, and
                    // to crash reporting when enabled.
                    if (response.isSuccessful()) {
                        String message = "code: " + response.code() + ", empty response";
                        Logger.error(TAG, message);
                        if (ApiRequest.this.listener != null)
                            ApiRequest.this.listener.onResponse(new JSONObject(), true);
                    } else {
                        String message = "code: " + response.code() + ", message: " + response.message();
                        Logger.error(TAG, message);
                        if (ApiRequest.this.listener != null)
                            ApiRequest.this.listener.onError(message);

                        if (EVAppController.getInstance().getAppSettings().isFabricEnabled())
                            Crashlytics.logException(new ICHttpException(response, fullUrl));
                    }
                }

                EVAppController.getInstance().removeHttpCall(ApiRequest.this);
            }
        });
    }

    public boolean isFinished() {
        // This is also true before execute has set call, so a request that was never sent counts
        // as finished.
        return call == null || call.isCanceled();
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public ApiRequest submit() {
        EVAppController.getInstance().addHttpCall(this);

        return this;
    }

    public static class RequestBuilder {
        private HttpClient.HttpMethod method;
        private Headers headers;
        private RequestBody body;
        private String url;
        /**
         * Requests stay unauthenticated unless requireAuth is called.
         */
        private boolean authenticated = false;
        private ResponseListener listener;

        private RequestBuilder(HttpClient.HttpMethod method, String url) {
            this.method = method;
            this.url = url;
        }

        /**
         * setBody is private, so only post and put attach a body; get and delete always build with
         * none.
         */
        private RequestBuilder setBody(RequestBody body) {
            this.body = body;

            return this;
        }

        public static RequestBuilder get(String url) {
            return new RequestBuilder(HttpClient.HttpMethod.GET, url);
        }

        public static RequestBuilder delete(String url) {
            return new RequestBuilder(HttpClient.HttpMethod.DELETE, url);
        }

        public static RequestBuilder post(String url, RequestBody body) {
            RequestBuilder builder = new RequestBuilder(HttpClient.HttpMethod.POST, url);
            builder.setBody(body);

            return builder;
        }

        public static RequestBuilder put(String url, RequestBody body) {
            RequestBuilder builder = new RequestBuilder(HttpClient.HttpMethod.PUT, url);
            builder.setBody(body);

            return builder;
        }

        /**
         * The endpoint overloads resolve the path through ApiUrls.getUrl, which also adds the base
         * url, lang and device_id.
         */
        public static RequestBuilder post(ApiUrls.PathProvider endpoint, RequestBody body) {
            return post(ApiUrls.getUrl(endpoint), body);
        }

        public static RequestBuilder put(ApiUrls.PathProvider endpoint, RequestBody body) {
            return put(ApiUrls.getUrl(endpoint), body);
        }

        public static RequestBuilder get(ApiUrls.PathProvider endpoint) {
            return ApiRequest.RequestBuilder.get(ApiUrls.getUrl(endpoint));
        }

        public RequestBuilder requireAuth() {
            this.authenticated = true;

            return this;
        }

        public RequestBuilder setListener(ResponseListener listener) {
            this.listener = listener;

            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }

    /**
     * onFailure covers transport failures that are not cancels, onError covers non-2xx replies
     * whose body is not a JSON object, and onResponse covers parsed bodies. All run on OkHttp's
     * background thread.
     */
    public interface ResponseListener {
        void onFailure();
        void onError(String message);
        void onResponse(JSONObject response, boolean isResponseEmpty);
    }

    public interface CompleteListener {
        void onComplete();
    }

    /**
     * Builds a form-encoded body with one field per map entry, in the HashMap's iteration order,
     * which is unspecified.
     */
    public static RequestBody toHeaders(HashMap<String, String> params) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for(Map.Entry<String, String> entry : params.entrySet())
            formBodyBuilder.add(entry.getKey(), entry.getValue());

        return formBodyBuilder.build();
    }
}
