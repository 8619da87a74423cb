package j;

/** Stand-in for OkHttp's MediaType (minified name j.v): hands on to okhttp3.MediaType. */
public final class v {
    final okhttp3.MediaType real;

    private v(okhttp3.MediaType real) {
        this.real = real;
    }

    static v of(okhttp3.MediaType real) {
        return real == null ? null : new v(real);
    }

    /** Parses a type such as "image/jpeg"; null when it is not one. */
    public static v b(String type) {
        return of(okhttp3.MediaType.parse(type));
    }

    @Override
    public String toString() {
        return real.toString();
    }
}
