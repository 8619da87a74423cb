/*
 * Reports a registration result on the main thread. Success means exactly code 201, and only then
 * is the body stored through applyEmailProfile, which leaves the user signed in with email state
 * 5.
 */
package ro.dornevik.main.helpers;

import org.json.JSONObject;

class EmailRegisterResultRunnable implements Runnable {

    final EmailRegisterResponse emailLoginResponse;
    final int code;
    final String message;
    final JSONObject object;

    EmailRegisterResultRunnable(EmailRegisterResponse emailLoginResponse, int code, String message, JSONObject object) {
        this.emailLoginResponse = emailLoginResponse;
        this.code = code;
        this.message = message;
        this.object = object;
    }

    @Override
    public void run() {
        // The callback runs before the profile is applied, so code inside onResult still reads the
        // previous session fields.
        emailLoginResponse.listener.onResult(code == 201, message);
        if (code == 201)
            emailLoginResponse.session.applyEmailProfile(object);


    }
}
