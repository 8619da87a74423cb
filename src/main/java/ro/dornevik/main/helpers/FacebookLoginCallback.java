/*
 * Handles the Facebook SDK's login result for SessionManager. On success, if email permission was
 * granted, it requests the user's Graph profile and hands the result to
 * FacebookProfileRequestCallback, which goes on to open the server session. Without that
 * permission it shows a dialog whose OK button asks for the read permissions again through
 * RequestEmailPermissionClickListener. A cancel is only logged, and an authorization error logs
 * out of Facebook if an access token is held.
 */
package ro.dornevik.main.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.dornevik.android.tablesoccer.R;
import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.data.AppPreferences;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    final SessionManager session;
    final Activity activity;

    FacebookLoginCallback(SessionManager session, Activity activity) {
        this.session = session;
        this.activity = activity;
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        AppPreferences settings = EVAppController.getInstance().getSettings();

        // Nothing at all happens on success unless the app settings hold a non-empty device id.
        if (settings.getUsersDeviceId() != null && !settings.getUsersDeviceId().isEmpty()) {
            if (EVAppController.getInstance().getSettings().getUsersDeviceId() == null)
                Logger.error(SessionManager.TAG, "Facebook access token received");


            // Only the permissions this login result lists as recently granted are checked for
            // email.
            boolean hasEmailPermission = loginResult.getRecentlyGrantedPermissions().contains("email");
            if (hasEmailPermission) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new FacebookProfileRequestCallback(this, loginResult));
                Bundle parameters = new Bundle();
                // The fields parameter limits the /me response to these five fields. The email
                // among them is what FacebookProfileRequestCallback checks.
                parameters.putString("fields", "id,name,email,first_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();
            } else {
                // Need to get the user's e-mail.
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.facebook_please_provide_email)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(android.R.string.ok, new RequestEmailPermissionClickListener(this))
                        .create()
                        .show();


            }
        }
    }

    @Override
    public void onCancel() {

        Logger.info("Facebook login", "onCancel");

    }

    @Override
    public void onError(FacebookException error) {
        // Any other exception type is ignored.
        if (error instanceof FacebookAuthorizationException) {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
        }
    }
}
