/*
 * Passes the result of SessionManager.requestPasswordReset to the caller's LoginCallback, posting
 * each outcome through a Handler on the main looper. Unlike the login and registration listeners,
 * it changes no session state. A normal response reports success only for code 201, together with
 * the server's message. A refreshed response reports failure with an empty message, a failure uses
 * the no-internet string, and an error passes its text through.
 */
package ro.dornevik.main.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import ro.dornevik.main.helpers.network.ApiRequest;

/**
 * Response listener for the password reset call.
 *
 */
final class PasswordResetResponse implements ApiRequest.ResponseListener {


    final SessionManager.LoginCallback listener;
    final Context context;
    PasswordResetResponse(SessionManager.LoginCallback listener, Context context){

        this.listener = listener;
        this.context = context;
    }


    @Override
    public void onResponse(JSONObject object, boolean wasRefreshed) {
        Logger.error("response", object.toString());
        if (!wasRefreshed){
            // Declared final so the anonymous runnable can capture them. For example, code 200
            // reports failure with that message, and a missing code reads as 0.
            final int code = object.optInt("code");
            final String message = object.optString("message");

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    listener.onResult(code == 201, message);
                }
            };

            // Post to UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(r);


        } else {

            Runnable r  = new Runnable() {

                public void run() {
                    listener.onResult(false, "");
                }
            };

            // Post to UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(r);
        }
    }



    @Override
    public void onFailure() {
        Runnable r = new PasswordResetNoInternetRunnable(this);

        // Post to UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    @Override
    public void onError(final String result) {
        Runnable r  = new Runnable() {

            public void run() {
                listener.onResult(false, result);
            }
        };
        // Post to UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }
}
