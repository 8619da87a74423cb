package j;

/** Stand-in for OkHttp's Request (minified name j.z): hands on to okhttp3.Request. */
public final class z {
    final okhttp3.Request real;

    private z(okhttp3.Request real) {
        this.real = real;
    }

    /** Stand-in for Request.Builder (minified name j.z.a). */
    public static final class a {
        private final okhttp3.Request.Builder real = new okhttp3.Request.Builder();

        /** Sets the url. */
        public a b(String url) {
            real.url(url);
            return this;
        }

        /** GET. */
        public a c() {
            real.get();
            return this;
        }

        /** POST with the body. */
        public a b(a0 body) {
            real.post(a0.toOkHttp(body));
            return this;
        }

        /** PUT with the body. */
        public a c(a0 body) {
            real.put(a0.toOkHttp(body));
            return this;
        }

        /** DELETE with the body. */
        public a a(a0 body) {
            real.delete(a0.toOkHttp(body));
            return this;
        }

        /** DELETE without a body. */
        public a b() {
            real.delete();
            return this;
        }

        /** Replaces the headers. */
        public a a(s headers) {
            real.headers(headers.real);
            return this;
        }

        public z a() {
            return new z(real.build());
        }
    }
}
