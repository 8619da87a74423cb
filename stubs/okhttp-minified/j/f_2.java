package j;

import java.io.IOException;

/** Stand-in for OkHttp's Callback (minified name j.f_2); e_2 adapts it to okhttp3.Callback. */
public interface f_2 {
    /** The call failed. */
    void a(e_2 call, IOException e);

    /** The call got a response. */
    void a(e_2 call, b0 response) throws IOException;
}
