/*
 * Switches the ratings fragment to its no-internet view when RatingsCallback reports a request
 * failure.
 */
package ro.dornevik.main.controllers.ratings;

class ShowNoConnectionRunnable implements Runnable {

    final RatingsCallback callback;

    ShowNoConnectionRunnable(RatingsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showNoInternet();
    }
}
