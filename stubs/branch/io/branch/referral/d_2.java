package io.branch.referral;

/** Stand-in for Branch's error type of link creation (minified name io.branch.referral.d_2); links are built locally, so none arises. */
public class d_2 {
    private d_2() {
    }
}
