package j;

import java.io.IOException;

/**
 * Stand-in for OkHttp's RequestBody (minified name j.a0). A subclass is sent through the real
 * client as an okhttp3.RequestBody that writes with its a(k.d_2) to a sink over the real one.
 */
public abstract class a0 {
    /** Content length, or -1 when unknown. */
    public long a() {
        return -1;
    }

    /** Content type. */
    public abstract v b();

    /** Writes the body to the sink. */
    public abstract void a(k.d_2 sink) throws IOException;

    okhttp3.RequestBody toOkHttp() {
        return new okhttp3.RequestBody() {
            @Override
            public okhttp3.MediaType contentType() {
                v type = b();
                return type == null ? null : type.real;
            }

            @Override
            public long contentLength() {
                return a();
            }

            @Override
            public void writeTo(okio.BufferedSink sink) throws IOException {
                a(new k.d_2(sink));
            }
        };
    }

    static okhttp3.RequestBody toOkHttp(a0 body) {
        return body == null ? null : body.toOkHttp();
    }
}
