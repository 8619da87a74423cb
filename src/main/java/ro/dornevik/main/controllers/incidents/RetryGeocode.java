/*
 * Repeats reverse geocoding of the stored location once the error dialog from NotFoundRetry is
 * dismissed.
 */
package ro.dornevik.main.controllers.incidents;

class RetryGeocode implements Runnable {
    final NotFoundRetry retry;

    RetryGeocode(NotFoundRetry retry) {
        this.retry = retry;
    }

    @Override
    public void run() {
        this.retry.callback.fragment.reverseGeocode(this.retry.callback.location);
    }
}
