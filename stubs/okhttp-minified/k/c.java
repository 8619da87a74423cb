package k;

/** Stand-in for Okio's Buffer (minified, its name never written by the app): hands on to okio.Buffer. */
public final class c {
    final okio.Buffer real;

    c(okio.Buffer real) {
        this.real = real;
    }
}
