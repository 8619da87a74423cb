package j;

/** Stand-in for OkHttp's Headers (minified name j.s): hands on to okhttp3.Headers. */
public final class s {
    final okhttp3.Headers real;

    private s(okhttp3.Headers real) {
        this.real = real;
    }

    /** A builder holding these headers. */
    public a a() {
        return new a(real.newBuilder());
    }

    /** Stand-in for Headers.Builder (minified name j.s.a). */
    public static final class a {
        private final okhttp3.Headers.Builder real;

        public a() {
            this(new okhttp3.Headers.Builder());
        }

        private a(okhttp3.Headers.Builder real) {
            this.real = real;
        }

        /** Adds a header. */
        public a a(String name, String value) {
            real.add(name, value);
            return this;
        }

        public s a() {
            return new s(real.build());
        }
    }
}
