/*
 * Switches the subscribers fragment to its 404 view; SubscribersPageCallback posts it on API
 * errors.
 */
package ro.dornevik.main.controllers.addplace;

class ShowNotFoundRunnable implements Runnable {
    final SubscribersPageCallback callback;
    ShowNotFoundRunnable(SubscribersPageCallback c) {
        callback = c;
    }
    @Override
    public void run() {
        callback.fragment.showNotFoundState();
    }
}
