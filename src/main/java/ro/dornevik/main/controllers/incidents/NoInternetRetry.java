/*
 * Posted when a reverse geocode fails to connect; shows the no-internet dialog, whose dismissal
 * repeats the lookup.
 */
package ro.dornevik.main.controllers.incidents;

class NoInternetRetry implements Runnable {
    final ReverseGeocodeCallback callback;

    NoInternetRetry(ReverseGeocodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showNoInternetDialog(new RetryGeocodeAfterNoInternet(this));
    }
}
