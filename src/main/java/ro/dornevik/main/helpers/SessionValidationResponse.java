/*
 * Handles the result of the validation request started by SessionManager.validateSession. If the
 * session is invalid, its token is replaced by the one returned, or, when none comes back and the
 * activity is live, the session is cleared. After that the completion runnable runs. All three
 * callbacks set validationCall back to null so a new validation can start.
 */
package ro.dornevik.main.helpers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import ro.dornevik.main.helpers.network.ApiRequest;

/**
 * Response listener for the session validation call.
 *
 */
class SessionValidationResponse implements ApiRequest.ResponseListener {


    final SessionManager session;
    final Runnable runnable;
    final Activity activity;

    SessionValidationResponse(SessionManager session, Activity activity, Runnable runnable){

        this.session = session;
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void onResponse(JSONObject object, boolean wasRefreshed ) {
        // A missing is_valid reads as false, so such a body counts as invalid. A refreshed
        // response skips this check.
        if (!wasRefreshed && object.optBoolean("is_valid") == false) {
            String userToken = object.optString("user_token");
            if (userToken == null || userToken.isEmpty()) {
                if (activity != null && !activity.isFinishing())
                    session.clearSession();
            } else {
                session.setFacebookUserToken(userToken);
            }
        }

        if (runnable != null)
            runnable.run();

        // This is set to null only after the runnable runs, so a validateSession call made from
        // inside the runnable returns early.
        session.validationCall = null;

    }
    @Override
    public void onFailure() {
        session.validationCall = null;
        // A failure retries at once, with no delay, and each retry raises validationAttempts.
        session.validateSession(runnable, activity);
    }
    @Override
    public void onError(String result) {
        session.validationCall = null;
        // Counting from startSessionValidation, attempts 1 and 2 each schedule a retry after 5000
        // ms. At attempt 3 the session is cleared and the runnable runs, but only if the activity
        // is still live.
        if (session.validationAttempts < 3) {
            new Handler(Looper.getMainLooper())
                    .postDelayed(
                        new RetryValidationRunnable(this),
                        5000);
        } else if (activity != null && !activity.isFinishing()) {
            session.clearSession();

            if (runnable != null)
                runnable.run();
        }
    }
}
