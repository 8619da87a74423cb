/*
 * Repeats reverse geocoding of the stored location once the no-internet dialog is dismissed,
 * reaching the fragment through NoInternetRetry.
 */
package ro.dornevik.main.controllers.incidents;

class RetryGeocodeAfterNoInternet implements Runnable {
    final NoInternetRetry retry;

    RetryGeocodeAfterNoInternet(NoInternetRetry retry) {
        this.retry = retry;
    }

    @Override
    public void run() {
        this.retry.callback.fragment.reverseGeocode(this.retry.callback.location);
    }
}
