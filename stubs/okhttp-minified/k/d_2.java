package k;

import java.io.IOException;

/** Stand-in for Okio's BufferedSink (minified name k.d_2): hands on to okio.BufferedSink. */
public final class d_2 {
    private final okio.BufferedSink real;
    private c buffer;

    public d_2(okio.BufferedSink real) {
        this.real = real;
    }

    /** The sink's own buffer. */
    public c a() {
        if (buffer == null)
            buffer = new c(real.buffer());
        return buffer;
    }

    /** The real sink, for bodies that hand on to OkHttp's own. */
    public okio.BufferedSink okio() {
        return real;
    }

    public void flush() throws IOException {
        real.flush();
    }
}
