package k;

import java.io.File;
import java.io.FileNotFoundException;

/** Stand-in for Okio's factory class Okio (minified name k.l_2): hands on to okio.Okio. */
public final class l_2 {
    private l_2() {
    }

    /** A source reading the file. */
    public static s a(File file) throws FileNotFoundException {
        return new s(okio.Okio.source(file));
    }
}
