/*
 * Shows a dialog asking the user to provide an email over the activity held by the Facebook login
 * callback. Its only button, OK, just dismisses the dialog. FacebookProfileRequestCallback posts
 * this runnable to a content view when the Graph profile has no email.
 */
package ro.dornevik.main.helpers;

import android.app.AlertDialog;

import com.dornevik.android.tablesoccer.R;

class EmailRequiredDialogRunnable implements Runnable {
    final FacebookProfileRequestCallback facebookProfileRequestCallback;
    EmailRequiredDialogRunnable(FacebookProfileRequestCallback facebookProfileRequestCallback) {
        this.facebookProfileRequestCallback = facebookProfileRequestCallback;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(facebookProfileRequestCallback.callback.activity)
                .setMessage(R.string.facebook_please_provide_email)
                .setNegativeButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
