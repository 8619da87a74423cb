/*
 * Base for request signers: sign may add headers and returns a token, and getKeyName names the
 * user-token url parameter.
 */
package ro.dornevik.main.helpers.network;

abstract public class AuthProvider {
    public abstract String sign(ApiRequest request);
    public abstract String getKeyName();

    protected static String tokenHeader(String token) {
        return "Token token=\"" + token + "\"";
    }
}
