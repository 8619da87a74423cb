/*
 * Resends the stored payload after an error reply, through sendRegistration, which also counts the
 * attempt.
 */
package ro.dornevik.main.toolbox;

class RetryOnError implements Runnable {
    final RegistrationResponseHandler handler;

    RetryOnError(RegistrationResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.registrar.sendRegistration(this.handler.map, this.handler.hash, this.handler.listener);
    }
}
