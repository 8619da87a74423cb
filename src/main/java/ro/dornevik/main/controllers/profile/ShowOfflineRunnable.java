/*
 * Shows the fragment's no-internet view when a subscriber page request fails outright.
 */
package ro.dornevik.main.controllers.profile;

class ShowOfflineRunnable implements Runnable {
    final SubscribersLoadCallback callback;

    ShowOfflineRunnable(SubscribersLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showOfflineView();
    }
}
