/*
 * Runs session validation again with the completion runnable and activity stored in the response.
 * SessionValidationResponse schedules it after an error.
 */
package ro.dornevik.main.helpers;

class RetryValidationRunnable implements Runnable {
    final SessionValidationResponse sessionValidationResponse;
    RetryValidationRunnable(SessionValidationResponse sessionValidationResponse) {
        this.sessionValidationResponse = sessionValidationResponse;
    }

    @Override
    public void run() {
        sessionValidationResponse.session.validateSession(sessionValidationResponse.runnable, sessionValidationResponse.activity);
    }
}
