/*
 * Shows the fragment's not-found view when a subscriber page request reports an error.
 */
package ro.dornevik.main.controllers.profile;

class ShowNotFoundRunnable implements Runnable {
    final SubscribersLoadCallback callback;

    ShowNotFoundRunnable(SubscribersLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showNotFoundView();
    }
}
