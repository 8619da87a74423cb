/*
 * Holds one shared OkHttpClient, created lazily with 60 s connect and read timeouts and a 120 s
 * write timeout. send turns a method, url, headers and body into an enqueued asynchronous request
 * and returns the Call so callers can cancel it. The callback runs on OkHttp's dispatcher threads.
 */
package ro.dornevik.main.helpers.network;

import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpClient extends OkHttpClient {
    /**
     * The field is volatile for the double-checked locking below; every send shares this one
     * client and its connection pool.
     */
    private static volatile OkHttpClient instance;

    public static OkHttpClient getClient() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null)
                    instance = buildClient();
            }
        }

        return instance;
    }

    private static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.writeTimeout(120L, TimeUnit.SECONDS);

        return builder.build();
    }

    public static okhttp3.Call send(HttpMethod method, String url, Headers headers, RequestBody requestPayload,
                                    okhttp3.Callback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // OkHttp rejects a null body for POST and PUT, so callers must supply one. DELETE sends a
        // body only when it is given, and GET always ignores the payload.
        switch (method) {
            case GET:
                builder.get();
                break;
            case POST:
                builder.post(requestPayload);
                break;
            case PUT:
                builder.put(requestPayload);
                break;
            case DELETE:
                if (requestPayload != null)
                    builder.delete(requestPayload);
                else
                    builder.delete();
                break;
            default:
                builder.get();

        }

        // builder.headers replaces the whole header set, and null leaves none set.
        if (headers != null)
            builder.headers(headers);

        Request request = builder.build();

        okhttp3.Call call = getClient().newCall(request);
        call.enqueue(callback);

        return call;
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
