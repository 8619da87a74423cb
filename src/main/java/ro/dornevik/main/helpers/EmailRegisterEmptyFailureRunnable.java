/*
 * Reports a failed email registration to the caller's LoginCallback with an empty message, once
 * EmailRegisterResponse posts it to the main thread.
 */
package ro.dornevik.main.helpers;

class EmailRegisterEmptyFailureRunnable implements Runnable {
    final EmailRegisterResponse emailLoginResponse;
    EmailRegisterEmptyFailureRunnable(EmailRegisterResponse emailLoginResponse) {
        this.emailLoginResponse = emailLoginResponse;
    }

    @Override
    public void run() {
        emailLoginResponse.listener.onResult(false, "");
    }
}
