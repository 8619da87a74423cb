/*
 * A signer that leaves requests unchanged and returns "", so ApiRequest logs no access_token
 * placeholder.
 */
package ro.dornevik.main.helpers.network;

public class NoAuthProvider extends AuthProvider {

    @Override
    public String getKeyName() {
        return "";
    }

    @Override
    public String sign(ApiRequest request) {
        return "";
    }
}
