/*
 * Signs requests with HMAC-SHA256 over the method name and the url without scheme or query. The
 * Base64 result, with "=" padding removed, is sent in an Authorization header, and an
 * HTTP_CHANNEL_UID header is added when that setting is non-empty. The token is returned so
 * ApiRequest knows a signature was made.
 */
package ro.dornevik.main.helpers.network;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Headers;

import ro.dornevik.main.EVAppController;

public class HmacAuthProvider extends AuthProvider {
    protected String secret;
    private String paramName;

    public HmacAuthProvider(String secret, String paramName) {
        this.secret = secret;
        this.paramName = paramName;
    }

    @Override
    public String getKeyName() {
        return paramName;
    }

    /**
     * The secret parameter lets subclasses sign with a derived key. Existing headers are kept and
     * the rebuilt set replaces request.headers; because add appends, signing the same request
     * twice yields two Authorization headers.
     */
    protected String sign(ApiRequest request, String secret) {
        String token = computeSignature(request.url, request.method, secret);

        Headers.Builder builder;
        if (request.headers == null) {
            builder = new Headers.Builder();
            builder.add("Authorization", AuthProvider.tokenHeader(token));
        } else {
            builder = request.headers.newBuilder();
            builder.add("Authorization", AuthProvider.tokenHeader(token));
        }

        String channelUid = EVAppController.getInstance().getAppSettings().getEmptyValue();
        if (!channelUid.isEmpty())
            builder.add("HTTP_CHANNEL_UID", channelUid);

        request.headers = builder.build();
        return token;
    }

    protected static String computeSignature(String url, HttpClient.HttpMethod method, String secret) {
        String s;
        switch (method) {
            case POST:
                s = "POST";
                break;
            case PUT:
                s = "PUT";
                break;
            case DELETE:
                s = "DELETE";
                break;
            default:
                s = "GET";

        }
        // append the url path without scheme and query
        s += ((url.contains("?")) ? url.split("\\?")[0] : url).split("\\//")[1];

        // If Mac creation or init throws, hmac stays empty and an empty token is returned.
        byte[] hmac = new byte[0];

        SecretKeySpec key = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            hmac = mac.doFinal(s.getBytes());
            hmac = Base64.encode(hmac, android.util.Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        // The Base64 output is ASCII, so decoding it with the platform charset gives the same
        // characters.
        return new String(hmac).replace("=", "");
    }

    @Override
    public String sign(ApiRequest request) {
        return sign(request, secret);
    }
}
