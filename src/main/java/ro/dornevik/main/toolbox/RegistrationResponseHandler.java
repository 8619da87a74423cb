/*
 * Handles the reply to one device registration request. It keeps the parameter map, hash, listener
 * and registrar so it can resend the same payload later. Code 200 saves the returned device id and
 * the hash for later change detection. Errors and connection failures are retried after 3 s
 * through RetryOnError or RetryOnOffline until the registrar's attemptCount reaches 3; after that
 * the listener is told.
 */
package ro.dornevik.main.toolbox;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.network.ApiRequest;

class RegistrationResponseHandler implements ApiRequest.ResponseListener {
    final HashMap map;
    final byte[] hash;
    final DeviceRegistrar.RegistrationListener listener;
    final DeviceRegistrar registrar;

    RegistrationResponseHandler(DeviceRegistrar registrar, byte[] hash, DeviceRegistrar.RegistrationListener listener, HashMap map) {
        this.registrar = registrar;
        this.hash = hash;
        this.listener = listener;
        this.map = map;
    }

    @Override
    public void onResponse(JSONObject response, boolean wasCachedResponse) {
        // Success depends on the JSON "code" field, not the HTTP layer; a missing field reads as 0
        // and counts as an error.
        if (response != null && response.optInt("code") == 200) {
            // optString falls back to null when device_id is absent. The hash is saved only here,
            // so register skips the next call only after a 200 reply.
            EVAppController.getInstance().getSettings().setUsersDeviceId(response.optString("device_id", null));
            EVAppController.getInstance().getSettings().setDeviceRegisterMd5(hash);
            if (listener != null) {
                listener.onSuccess();
            }
        } else if (listener != null) {
            // A non-200 reply is not retried and reports an empty message.
            listener.onError("");
        }
    }

    @Override
    public void onError(String message) {
        Logger.error("ERROR setting download", "device registration call");
        // After the first send attemptCount is 1, so retries follow attempts 1 and 2, and the
        // third failed error goes to the listener.
        if (registrar.attemptCount < 3) {
            ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
            RetryOnError task = new RetryOnError(this);
            service.schedule(task, 3000, TimeUnit.MILLISECONDS);
            service.shutdown();
        } else if (listener != null) {
            listener.onError(message);
        }
    }

    @Override
    public void onFailure() {
        if (registrar.attemptCount < 3) {
            ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
            RetryOnOffline task = new RetryOnOffline(this);
            service.schedule(task, 3000, TimeUnit.MILLISECONDS);
            // The delayed task still runs after shutdown under the executor's default policy, and
            // the thread then ends.
            service.shutdown();
        } else if (listener != null) {
            listener.onNoConnection();
        }
    }
}
