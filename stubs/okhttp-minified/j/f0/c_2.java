package j.f0;

import java.io.Closeable;

/** Stand-in for OkHttp's internal Util (minified name j.f0.c_2): hands on to okhttp3.internal.Util. */
public final class c_2 {
    private c_2() {
    }

    /** Closes the closeable, ignoring null and any failure. */
    public static void a(Closeable closeable) {
        okhttp3.internal.Util.closeQuietly(closeable);
    }
}
