package j;

/** Stand-in for OkHttp's Response (minified name j.b0): hands on to okhttp3.Response. */
public final class b0 {
    private final okhttp3.Response real;
    private c0 body;

    b0(okhttp3.Response real) {
        this.real = real;
    }

    /** Status code. */
    public int k() {
        return real.code();
    }

    /** The body. */
    public c0 h() {
        if (body == null && real.body() != null)
            body = new c0(real.body());
        return body;
    }

    /** True for a 2xx status. */
    public boolean n() {
        return real.isSuccessful();
    }

    /** Status message. */
    public String o() {
        return real.message();
    }
}
