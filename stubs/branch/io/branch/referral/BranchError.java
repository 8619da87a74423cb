package io.branch.referral;

/** Stand-in for Branch's BranchError: a failed session, with its message (sessions here read a local Uri and do not fail). */
public class BranchError {
    private final String message;

    BranchError(String message) {
        this.message = message;
    }

    /** The message. */
    public String a() {
        return message;
    }
}
