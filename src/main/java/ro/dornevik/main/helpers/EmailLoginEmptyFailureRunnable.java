/*
 * Reports a failed email login to the caller's LoginCallback with an empty message, once
 * EmailLoginResponse posts it to the main thread.
 */
package ro.dornevik.main.helpers;

class EmailLoginEmptyFailureRunnable implements Runnable {
    final EmailLoginResponse emailLoginResponse;
    EmailLoginEmptyFailureRunnable(EmailLoginResponse emailLoginResponse) {
        this.emailLoginResponse = emailLoginResponse;
    }

    @Override
    public void run() {
        emailLoginResponse.listener.onResult(false, "");
    }
}
