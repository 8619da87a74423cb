package j;

import java.io.IOException;

/** Stand-in for OkHttp's FormBody (minified name j.q): hands on to okhttp3.FormBody. */
public final class q extends a0 {
    private final okhttp3.FormBody real;

    private q(okhttp3.FormBody real) {
        this.real = real;
    }

    @Override
    public long a() {
        return real.contentLength();
    }

    @Override
    public v b() {
        return v.of(real.contentType());
    }

    @Override
    public void a(k.d_2 sink) throws IOException {
        real.writeTo(sink.okio());
    }

    @Override
    okhttp3.RequestBody toOkHttp() {
        return real;
    }

    /** Stand-in for FormBody.Builder (minified name j.q.a). */
    public static final class a {
        private final okhttp3.FormBody.Builder real = new okhttp3.FormBody.Builder();

        /** Adds a field. */
        public a a(String name, String value) {
            real.add(name, value);
            return this;
        }

        public q a() {
            return new q(real.build());
        }
    }
}
