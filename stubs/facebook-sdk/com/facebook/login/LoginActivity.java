package com.facebook.login;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's login screen: answers LoginManager's login intent at once, with
 * no UI, with the test identity and permissions the intent carries (RESULT_OK, the intent as data).
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
