/*
 * An HMAC signer whose key is the stored device id followed by the shared secret, or the secret
 * alone when no device id is stored.
 */
package ro.dornevik.main.helpers.network;

import ro.dornevik.main.EVAppController;

public class DeviceHmacAuthProvider extends HmacAuthProvider {

    public DeviceHmacAuthProvider(String secret, String paramName) {
        super(secret, paramName);
    }

    @Override
    public String sign(ApiRequest request) {
        String deviceToken = EVAppController.getInstance().getSettings().getUsersDeviceId();
        return sign(request, deviceToken.isEmpty() ? secret : deviceToken + secret);
    }
}
