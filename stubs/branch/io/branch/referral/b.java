package io.branch.referral;

/** Stand-in for Branch's SDK entry class under its minified name io.branch.referral.b. */
public final class b {
    private b() {
    }

    /** The SDK instance, once it has been started. */
    public static Branch o() {
        return Branch.b(null);
    }

    /** Stand-in for Branch's link-created callback (minified name io.branch.referral.b.d_2). */
    public interface d_2 {
        void a(String url, io.branch.referral.d_2 error);
    }
}
