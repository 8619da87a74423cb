/*
 * Reports a failed email login to the LoginCallback with the error text from the request, once
 * EmailLoginResponse posts it to the main thread.
 */
package ro.dornevik.main.helpers;

class EmailLoginErrorRunnable implements Runnable {

    final EmailLoginResponse emailLoginResponse;
    final String message;

    EmailLoginErrorRunnable(EmailLoginResponse emailLoginResponse, String message) {
        this.emailLoginResponse = emailLoginResponse;
        this.message = message;
    }

    @Override
    public void run() {
        emailLoginResponse.listener.onResult(false, message);
    }
}
