package j;

import java.io.IOException;

/** Stand-in for OkHttp's ResponseBody (minified, its name never written by the app): hands on to okhttp3.ResponseBody. */
public final class c0 {
    private final okhttp3.ResponseBody real;

    c0(okhttp3.ResponseBody real) {
        this.real = real;
    }

    /** The whole body as text; closes it. */
    public String l() throws IOException {
        return real.string();
    }
}
