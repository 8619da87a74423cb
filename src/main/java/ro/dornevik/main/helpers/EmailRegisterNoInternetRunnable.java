/*
 * Reports a failed email registration to the LoginCallback using the app's standard no-internet
 * string, which is looked up through the response's stored Context when the runnable runs on the
 * main thread.
 */
package ro.dornevik.main.helpers;

import com.dornevik.android.tablesoccer.R;

class EmailRegisterNoInternetRunnable implements Runnable {
    final EmailRegisterResponse emailLoginResponse;
    EmailRegisterNoInternetRunnable(EmailRegisterResponse emailLoginResponse) {
        this.emailLoginResponse = emailLoginResponse;
    }

    @Override
    public void run() {
        emailLoginResponse.listener.onResult(false, emailLoginResponse.context.getResources().getString(R.string.standard_no_internet_message));
    }
}
