/*
 * Switches the ratings fragment to its 404 error view when RatingsCallback reports an error.
 */
package ro.dornevik.main.controllers.ratings;

class ShowErrorRunnable implements Runnable {

    final RatingsCallback callback;

    ShowErrorRunnable(RatingsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showError404();
    }
}
