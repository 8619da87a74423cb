package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager. Signs in a local test identity instead of a
 * Facebook account: the identity comes from the system properties signin.test.email (default
 * tester@example.com; empty for an account without email) and signin.test.name (default "Test
 * User"). A login starts, for result with REQUEST_CODE, an intent carrying that identity and the
 * permissions asked for, which LoginActivity answers; the activity result (RESULT_OK with that
 * intent as data) reaches the callback through the activity's CallbackManager: a new access
 * token granting the permissions asked for, then onSuccess. RESULT_CANCELED gives onCancel, a
 * result without identity onError.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 0xFB00;
    static final String ACTION_LOGIN = "com.facebook.login.TEST_IDENTITY_LOGIN";
    static final String EXTRA_EMAIL = "signin.email";
    static final String EXTRA_NAME = "signin.name";
    static final String EXTRA_PERMISSIONS = "signin.permissions";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                deliverResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_EMAIL, System.getProperty("signin.test.email", "tester@example.com"));
        intent.putExtra(EXTRA_NAME, System.getProperty("signin.test.name", "Test User"));
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void deliverResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        String name = data == null ? null : data.getStringExtra(EXTRA_NAME);
        if (email == null || name == null) {
            callback.onError(new FacebookAuthorizationException("The login returned no identity"));
            return;
        }
        List<String> asked = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        Set<String> granted = asked == null ? new HashSet<String>() : new HashSet<>(asked);
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userIdOf(email, name), name, email, granted);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token, granted));
    }

    /** A stable numeric user id for the identity. */
    private static String userIdOf(String email, String name) {
        return Long.toString((email + "/" + name).hashCode() & 0xffffffffL);
    }
}
