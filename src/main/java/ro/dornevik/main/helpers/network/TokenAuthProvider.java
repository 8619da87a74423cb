/*
 * Adds an Authorization header carrying a fixed token, keeping any existing headers, and returns
 * that token as the signature.
 */
package ro.dornevik.main.helpers.network;

import okhttp3.Headers;

public class TokenAuthProvider extends AuthProvider {
    private String paramName;
    private String token;

    /**
     * Both branches end with request.headers replaced. ApiRequest then treats the request as
     * signed whenever the returned token is non-empty.
     */
    private String applyToken(ApiRequest request) {
        Headers.Builder builder;
        if (request.headers == null) {
            builder = new Headers.Builder();
            builder.add("Authorization", AuthProvider.tokenHeader(token));
            request.headers = builder.build();
        } else {
            builder = request.headers.newBuilder();
            builder.add("Authorization", AuthProvider.tokenHeader(token));
            request.headers = builder.build();
        }

        return token;
    }

    @Override
    public String sign(ApiRequest request) {
        return applyToken(request);
    }

    @Override
    public String getKeyName() {
        return paramName;
    }

    public String getToken() {
        return token;
    }
}
