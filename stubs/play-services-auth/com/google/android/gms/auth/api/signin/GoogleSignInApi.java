package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' GoogleSignInApi. Signs in a local test identity instead of a Google
 * account: the identity comes from the system properties signin.test.email (default
 * tester@example.com) and signin.test.name (default "Test User"). The sign-in intent carries that
 * identity, as far as the client's GoogleSignInOptions ask for it; SignInActivity answers it, and
 * the activity result's data (that intent, with RESULT_OK) gives the signed-in account. Data without an identity, or none,
 * gives a failed result.
 */
public class GoogleSignInApi {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.TEST_IDENTITY_SIGN_IN";
    static final String EXTRA_ID = "signin.id";
    static final String EXTRA_EMAIL = "signin.email";
    static final String EXTRA_NAME = "signin.name";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        }
        String email = System.getProperty("signin.test.email", "tester@example.com");
        String name = System.getProperty("signin.test.name", "Test User");
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_ID, Long.toString((email + "/" + name).hashCode() & 0xffffffffL));
        if (options.email) {
            intent.putExtra(EXTRA_EMAIL, email);
        }
        if (options.profile) {
            intent.putExtra(EXTRA_NAME, name);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_NAME)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }
}
