package j;

import java.util.concurrent.TimeUnit;

/** Stand-in for OkHttp's OkHttpClient (minified name j.w): hands on to okhttp3.OkHttpClient. */
public class w {
    private final okhttp3.OkHttpClient real;

    public w() {
        this(new okhttp3.OkHttpClient());
    }

    private w(okhttp3.OkHttpClient real) {
        this.real = real;
    }

    /** A call for the request. */
    public e_2 a(z request) {
        return new e_2(real.newCall(request.real));
    }

    /** Stand-in for OkHttpClient.Builder (minified name j.w.b). */
    public static final class b {
        private final okhttp3.OkHttpClient.Builder real = new okhttp3.OkHttpClient.Builder();

        /** Connect timeout. */
        public b a(long timeout, TimeUnit unit) {
            real.connectTimeout(timeout, unit);
            return this;
        }

        /** Read timeout. */
        public b b(long timeout, TimeUnit unit) {
            real.readTimeout(timeout, unit);
            return this;
        }

        /** Write timeout. */
        public b c(long timeout, TimeUnit unit) {
            real.writeTimeout(timeout, unit);
            return this;
        }

        public w a() {
            return new w(real.build());
        }
    }
}
