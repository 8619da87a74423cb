package ro.dornevik.main.helpers.network;

import j.s;

/**
 * Sends the stored token in the Authorization header. sign returns the token itself, which execute
 * uses only to decide on the logged placeholder.
 */
public class TokenAuthProvider extends AuthProvider {
    private String paramName;
    private String token;

    /**
     * Keeps any existing headers and adds Authorization. request.headers is replaced in both
     * branches.
     */
    private String applyToken(ApiRequest request) {
        s.a builder;
        if (request.headers == null) {
            builder = new s.a();
            builder.a("Authorization", AuthProvider.tokenHeader(token));
            request.headers = builder.a();
        } else {
            builder = request.headers.a();
            builder.a("Authorization", AuthProvider.tokenHeader(token));
            request.headers = builder.a();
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
