/*
 * Receives the result of the email login request sent by SessionManager.loginWithEmail and passes
 * it to the caller's LoginCallback. Each of the three callbacks wraps its result in a runnable and
 * posts it to a Handler on the main looper, so the callback and any profile write run on the UI
 * thread. A normal response carries its code, message and body into EmailLoginResultRunnable. A
 * refreshed response, a failure or an error reports failure.
 */
package ro.dornevik.main.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import ro.dornevik.main.helpers.network.ApiRequest;

/**
 * Response listener for the email login call.
 *
 */
class EmailLoginResponse implements ApiRequest.ResponseListener {


    final SessionManager.LoginCallback listener;
    final Context context;
    final SessionManager session;
    EmailLoginResponse(SessionManager session, SessionManager.LoginCallback listener, Context context){
        this.session = session;
        this.listener = listener;
        this.context = context;
    }


    @Override
    public void onResponse(JSONObject object, boolean wasRefreshed) {
        Logger.error("response", String.valueOf(object.optInt("code")));
        if (!wasRefreshed){
            // optInt and optString give 0 and an empty string for missing keys, so a body without
            // a code is later treated as a failure.
            int code = object.optInt("code");
            String message = object.optString("message");

            Runnable r = new EmailLoginResultRunnable(this, code, message, object);
            // Post to UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(r);


        } else {

            // Post to UI thread.
            new Handler(Looper.getMainLooper()).post(new EmailLoginEmptyFailureRunnable(this));
        }
    }



    @Override
    public void onFailure() {
        Runnable r = new EmailLoginNoInternetRunnable(this);

        // Post to UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    @Override
    public void onError(String result) {
        Runnable r = new EmailLoginErrorRunnable(this,result);

        // Post to UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }
}
