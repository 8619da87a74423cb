/*
 * Reports a failed email registration to the LoginCallback with the error text from the request,
 * once EmailRegisterResponse posts it to the main thread.
 */
package ro.dornevik.main.helpers;

class EmailRegisterErrorRunnable implements Runnable {

    final EmailRegisterResponse emailLoginResponse;
    final String message;

    EmailRegisterErrorRunnable(EmailRegisterResponse emailLoginResponse, String message) {
        this.emailLoginResponse = emailLoginResponse;
        this.message = message;
    }

    @Override
    public void run() {
        emailLoginResponse.listener.onResult(false, message);
    }
}
