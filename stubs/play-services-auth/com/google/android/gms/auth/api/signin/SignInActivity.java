package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Play services' sign-in screen: answers GoogleSignInApi's sign-in intent at once,
 * with no UI, with the test identity the intent carries (RESULT_OK, the intent as data).
 */
public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
