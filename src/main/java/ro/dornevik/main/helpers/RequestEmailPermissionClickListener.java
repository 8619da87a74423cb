/*
 * When the user taps OK on the email-permission dialog, it starts the Facebook login again with
 * SessionManager's read permissions, that is, the single email permission.
 */
package ro.dornevik.main.helpers;

import android.content.DialogInterface;

import com.facebook.login.LoginManager;

class RequestEmailPermissionClickListener implements DialogInterface.OnClickListener {
    final FacebookLoginCallback facebookLoginCallback;
    RequestEmailPermissionClickListener(FacebookLoginCallback facebookLoginCallback) {
        this.facebookLoginCallback = facebookLoginCallback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoginManager.getInstance().logInWithReadPermissions(facebookLoginCallback.activity, facebookLoginCallback.session.getReadPermissions());
    }
}
