/*
 * Receives the Graph /me result and decides whether a Facebook login can go on. If there is no
 * JSON body, or the body has no email, the session state is set back to 0. When only the email is
 * missing and the activity is still live, the email-required dialog is also posted to the
 * activity's content view. Otherwise the profile and the access token string go to
 * openFacebookServerSession.
 */
package ro.dornevik.main.helpers;

import android.view.View;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import ro.dornevik.main.ICMainActivity;
import ro.dornevik.main.ICSplashscreenActivity;

class FacebookProfileRequestCallback implements GraphRequest.GraphJSONObjectCallback {

    final FacebookLoginCallback callback;
    final LoginResult loginResult;

    FacebookProfileRequestCallback(FacebookLoginCallback callback, LoginResult loginResult) {
        this.callback = callback;
        this.loginResult = loginResult;
    }
    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // The body is read from the GraphResponse, not from the object argument.
        final JSONObject jsonObject = response.getJSONObject();
        if (jsonObject == null) {
            callback.session.setSessionState(0);
        } else if (jsonObject.optString("email").isEmpty()) {
            callback.session.setSessionState(0);
            if (callback.activity != null && !callback.activity.isFinishing()) {

                Runnable r = new EmailRequiredDialogRunnable(this);

                // Only the two known activity types expose a content view. For any other activity,
                // or a null view, no dialog is posted.
                View contentView = null;
                if (callback.activity instanceof ICMainActivity){
                    contentView = ((ICMainActivity) callback.activity).getContentView();
                }else if (callback.activity instanceof ICSplashscreenActivity){
                    contentView = ((ICSplashscreenActivity) callback.activity).getContentFrame();
                }

                if (contentView != null){
                    contentView.post(r);
                }
            }
        } else {

            callback.session.openFacebookServerSession(jsonObject, loginResult.getAccessToken().getToken());
        }
    }
}
