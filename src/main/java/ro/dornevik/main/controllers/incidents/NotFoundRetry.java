/*
 * Posted after a reverse-geocode error reply; shows the error dialog, whose dismissal repeats the
 * same lookup.
 */
package ro.dornevik.main.controllers.incidents;

class NotFoundRetry implements Runnable {
    final ReverseGeocodeCallback callback;

    NotFoundRetry(ReverseGeocodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.show404Dialog(new RetryGeocode(this));
    }
}
