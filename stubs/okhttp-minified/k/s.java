package k;

import java.io.Closeable;
import java.io.IOException;

/** Stand-in for Okio's Source (minified name k.s): hands on to okio.Source. */
public final class s implements Closeable {
    private final okio.Source real;

    s(okio.Source real) {
        this.real = real;
    }

    /** Reads up to byteCount bytes into the buffer; -1 at the end. */
    public long b(c sink, long byteCount) throws IOException {
        return real.read(sink.real, byteCount);
    }

    @Override
    public void close() throws IOException {
        real.close();
    }
}
