/*
 * Reports an email login result on the main thread and stores the body as the email profile.
 * Success means exactly code 201, and the profile is stored only then.
 */
package ro.dornevik.main.helpers;

import org.json.JSONObject;

class EmailLoginResultRunnable implements Runnable {

    final EmailLoginResponse emailLoginResponse;
    final int code;
    final String message;
    final JSONObject object;

    EmailLoginResultRunnable(EmailLoginResponse emailLoginResponse, int code, String message, JSONObject object) {
        this.emailLoginResponse = emailLoginResponse;
        this.code = code;
        this.message = message;
        this.object = object;
    }

    @Override
    public void run() {
        // The callback runs before applyEmailProfile, so code inside onResult still reads the
        // previous session fields and state.
        emailLoginResponse.listener.onResult(code == 201, message);
        if (code == 201)
            emailLoginResponse.session.applyEmailProfile(object);


    }
}
