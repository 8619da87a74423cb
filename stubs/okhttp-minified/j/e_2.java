package j;

import java.io.IOException;

/** Stand-in for OkHttp's Call (minified name j.e_2): hands on to okhttp3.Call. */
public final class e_2 {
    private final okhttp3.Call real;

    e_2(okhttp3.Call real) {
        this.real = real;
    }

    /** Sends the request in the background and reports to the callback. */
    public void a(final f_2 callback) {
        real.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.a(e_2.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                callback.a(e_2.this, new b0(response));
            }
        });
    }

    public void cancel() {
        real.cancel();
    }

    /** True once the call has been cancelled. */
    public boolean h() {
        return real.isCanceled();
    }
}
