/*
 * Resends the stored payload after a connection failure, through sendRegistration, which also
 * counts the attempt.
 */
package ro.dornevik.main.toolbox;

class RetryOnOffline implements Runnable {
    final RegistrationResponseHandler handler;

    RetryOnOffline(RegistrationResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.registrar.sendRegistration(this.handler.map, this.handler.hash, this.handler.listener);
    }
}
