/*
 * Registers this device with the backend and keeps the server's record up to date. register builds
 * a map of app, OS, hardware, push and location-tag fields and hashes its string form with MD5. It
 * compares that hash with the bytes saved after the last success, and a match reports success with
 * no request. Otherwise sendRegistration POSTs a new device or PUTs to the stored device id.
 * RegistrationResponseHandler then saves the returned id and hash, or schedules up to three
 * attempts in all, counted in attemptCount. The static updateLanguage and registerWithRetry send
 * separate authenticated updates for the user language and for the push fields only.
 */
package ro.dornevik.main.toolbox;

import android.location.Location;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.onesignal.m1;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.data.AppPreferences;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.network.ApiEndpoint;
import ro.dornevik.main.helpers.network.ApiRequest;

public class DeviceRegistrar {
    /**
     * Taken from the controller when the registrar is built; buildParams and addPushFieldsToMap
     * read the push token from it.
     */
    private AppPreferences settings = EVAppController.getInstance().getSettings();
    private DeviceInfo deviceInfo = DeviceInfo.getInstance();
    /**
     * Package-private so RegistrationResponseHandler can read it. register resets it to 0 and each
     * sendRegistration adds one; the handler stops retrying once it reaches 3.
     */
    int attemptCount;
    private RegistrationListener callback;

    public DeviceRegistrar(RegistrationListener callback) {
        this.callback = callback;
    }

    /**
     * register hashes this map's toString, so adding, removing or renaming a key here changes the
     * hash and forces a fresh request even when the device data is unchanged.
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", buildDeviceId());
        params.put("device[app_version]", DeviceInfo.getAppVersionName(EVAppController.getInstance().getApplicationContext()));
        params.put("device[apv]", String.valueOf(DeviceInfo.getAppVersionCode(EVAppController.getInstance().getApplicationContext())));
        params.put("device[os]", deviceInfo.getPlatform());
        params.put("device[is_production]", "true");
        params.put("device[device_model]", deviceInfo.getDeviceModel());
        params.put("device[os_version]", deviceInfo.getOsVersion());
        params.put("device[carrier_name]", deviceInfo.getNetworkOperator());
        params.put("device[model]", Build.BRAND);
        params.put("device[name]", Build.MODEL);
        params.put("device[build_version]", String.valueOf(Build.VERSION.SDK_INT));
        params.put("device[device_type]", deviceInfo.getDeviceType());
        // Reflects whether notifications are enabled, but addPushFieldsToMap overwrites it with
        // "true" whenever a push token is stored.
        params.put("device[has_push]", !NotificationManagerCompat.from(EVAppController.getInstance()).areNotificationsEnabled() ? "false" : "true");
        params.put("device[location_tag_id]", String.valueOf(EVAppController.getInstance().getAppSettings().getSelectedLocationTagId()));
        // The push fields, including device[onesignal_id], go into this map only when a Firebase
        // token exists; the static addPushFields used by registerWithRetry adds the onesignal
        // field without that condition.
        if (settings.getFirebasePushToken() != null) {
            addPushFieldsToMap(params);
        }
        return params;
    }

    /**
     * Android id plus package name, for example "abc123_ro.dornevik.main".
     */
    private String buildDeviceId() {
        return deviceInfo.getAndroidId() + "_" + EVAppController.getInstance().getApplicationContext().getPackageName();
    }

    /**
     * Does nothing when no user is logged in. Otherwise it sends one authenticated POST carrying
     * only the resolved language. No listener is set, so success and failure are both ignored.
     */
    public static void updateLanguage() {
        if (!EVAppController.getInstance().getSessionManager().isLoggedIn()) {
            return;
        }
        ApiEndpoint endpoint = ApiEndpoint.forRegisterSettings();
        FormBody.Builder body = new FormBody.Builder();
        body.add("user_settings[lang]", EVAppController.getInstance().getSettings().resolveUserLanguage());

        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.post(endpoint, body.build());
        builder.requireAuth();
        builder.build().submit();
    }

    /**
     * Resets the attempt counter, so each call gets its own three tries no matter how earlier
     * registrations ended.
     */
    public void register() {
        attemptCount = 0;
        final HashMap<String, String> params = buildParams();
        // The hash is taken before the location fields are added below, so it never covers
        // location; a device that only moved still matches the stored hash and sends nothing.
        byte[] hash = md5(params.toString());
        byte[] mdk = EVAppController.getInstance().getSettings().getDeviceRegisterMd5Bytes();

        // Nothing changed since the last successful registration
        if (mdk != null && Arrays.equals(mdk, hash)) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            // Location is sent only when no stored hash exists; an update after a changed hash
            // omits the has_location, lat and long fields.
            if (mdk == null) {
                Location location = EVAppController.getInstance().getLocationTracker().getLastLocation();
                if (location == null) {
                    // The client has no location yet
                    params.put("device[has_location]", "false");
                } else {
                    params.put("device[has_location]", "true");
                    params.put("device[lat]", location.getLatitude() + "");
                    params.put("device[long]", location.getLongitude() + "");
                }
            }

            sendRegistration(params, hash, callback);
        }
    }

    /**
     * Package-private and final so RetryOnError and RetryOnOffline can resend the same map and
     * hash; each call counts as one attempt.
     */
    final void sendRegistration(HashMap<String, String> params, byte[] hash, RegistrationListener callback) {
        attemptCount++;
        RequestBody payload = ApiRequest.toHeaders(params);

        ApiRequest.RequestBuilder builder;
        String usersDeviceId = EVAppController.getInstance().getSettings().getUsersDeviceId();
        // An empty stored id means the server has no record yet, so the request POSTs to the
        // devices collection; with an id such as "42" it PUTs to that device instead.
        if (usersDeviceId.isEmpty()) {
            builder = ApiRequest.RequestBuilder.post(ApiEndpoint.forDevices(), payload);
        } else {
            builder = ApiRequest.RequestBuilder.put(ApiEndpoint.forDevice(usersDeviceId), payload);
        }
        builder.requireAuth();
        // The handler receives this registrar so it can read attemptCount and call
        // sendRegistration again.
        builder.setListener(new RegistrationResponseHandler(this, hash, callback, params));
        builder.build().submit();
    }

    /**
     * Form-body variant used by registerWithRetry. has_push and push_token are added only with a
     * stored token, while device[onesignal_id] is added whenever the m1 chain returns a non-null
     * value.
     */
    private static FormBody.Builder addPushFields(FormBody.Builder body) {
        String pushToken = EVAppController.getInstance().getSettings().getFirebasePushToken();
        if (pushToken != null) {
            body.add("device[has_push]", "true");
            body.add("device[push_token]", pushToken);
        }

        String oneSignalId = m1.z().a().b();
        if (oneSignalId != null) {
            body.add("device[onesignal_id]", oneSignalId);
        }
        return body;
    }

    /**
     * Map variant for buildParams; it mutates and returns the same map it receives.
     */
    private HashMap<String, String> addPushFieldsToMap(HashMap<String, String> body) {
        String pushToken = settings.getFirebasePushToken();
        if (pushToken != null) {
            body.put("device[has_push]", "true");
            body.put("device[push_token]", pushToken);
        }

        String oneSignalId = m1.z().a().b();
        if (oneSignalId != null) {
            body.put("device[onesignal_id]", oneSignalId);
        }
        return body;
    }

    /**
     * Sends only the push fields as a PUT to the stored device. It needs a saved device id and a
     * positive count. maxRetries is the total number of requests: with 3, an error or failure
     * schedules a retry with 2 after 3 s, then one with 1, and that last one stops.
     */
    public static void registerWithRetry(final int maxRetries) {
        String deviceId = EVAppController.getInstance().getSettings().getUsersDeviceId();
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }

        if (maxRetries <= 0) {
            return;
        }

        ApiEndpoint endpoint = ApiEndpoint.forDevice(deviceId);

        FormBody.Builder body = new FormBody.Builder();
        addPushFields(body);

        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.put(endpoint, body.build());
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean wasCachedResponse) {
            }

            @Override
            public void onError(String message) {
                Logger.error("ERROR registering device", message);
                // When maxRetries is 1, this request was the last allowed attempt, so nothing is
                // scheduled.
                if (maxRetries > 1) {
                    ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            registerWithRetry(maxRetries - 1);
                        }
                    };
                    service.schedule(task, 3000, TimeUnit.MILLISECONDS);
                    // ScheduledThreadPoolExecutor by default still runs a delayed task that is
                    // already queued after shutdown, so the retry fires and the single thread then
                    // ends.
                    service.shutdown();
                }
            }

            @Override
            public void onFailure() {
                Logger.error("ERROR registering device", "no internet connection");
                if (maxRetries > 1) {
                    ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            registerWithRetry(maxRetries - 1);
                        }
                    };
                    service.schedule(task, 3000, TimeUnit.MILLISECONDS);
                    service.shutdown();
                }
            }
        });

        builder.build().submit();
    }

    /**
     * Digests the UTF-8 bytes into 16 bytes. Returns null if either exception occurs; register
     * then can never match a stored hash and always sends.
     */
    private byte[] md5(String s) {
        try {
            byte[] bytes = s.getBytes("UTF-8");
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(bytes);
            return hash;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * onSuccess follows a hash match or a code 200 response. onError follows a non-200 response or
     * three failed errors. onNoConnection follows three connection failures.
     */
    public static interface RegistrationListener {
        void onSuccess();

        void onError(String message);

        void onNoConnection();
    }
}
