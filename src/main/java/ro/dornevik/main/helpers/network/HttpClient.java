package ro.dornevik.main.helpers.network;

import j.a0;
import j.s;
import j.w;
import j.z;

import java.util.concurrent.TimeUnit;

public class HttpClient extends w {
    /**
     * volatile keeps other threads from seeing a partly built client through the unlocked first
     * check.
     */
    private static volatile w instance;

    public static w getClient() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null)
                    instance = buildClient();
            }
        }

        return instance;
    }

    /**
     * Sets three durations: 60, 60 and 120 seconds.
     */
    private static w buildClient() {
        w.b builder = new w.b();
        builder.a(60L, TimeUnit.SECONDS);
        builder.b(60L, TimeUnit.SECONDS);
        builder.c(120L, TimeUnit.SECONDS);

        return builder.a();
    }

    /**
     * POST and PUT pass the payload as given. DELETE uses a different builder call when the
     * payload is null. Unknown methods fall back to the GET branch.
     */
    public static j.e_2 send(HttpMethod method, String url, s headers, a0 requestPayload,
                                    j.f_2 callback) {
        z.a builder = new z.a();
        builder.b(url);
        switch (method) {
            case GET:
                builder.c();
                break;
            case POST:
                builder.b(requestPayload);
                break;
            case PUT:
                builder.c(requestPayload);
                break;
            case DELETE:
                if (requestPayload != null)
                    builder.a(requestPayload);
                else
                    builder.b();
                break;
            default:
                builder.c();

        }

        if (headers != null)
            builder.a(headers);

        z request = builder.a();

        j.e_2 call = getClient().a(request);
        call.a(callback);

        // Returned so ApiRequest can cancel it later.
        return call;
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
