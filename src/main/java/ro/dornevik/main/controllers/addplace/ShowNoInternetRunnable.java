/*
 * Switches the subscribers fragment to its no-internet view; SubscribersPageCallback posts it on
 * network failures.
 */
package ro.dornevik.main.controllers.addplace;

class ShowNoInternetRunnable implements Runnable {

    final SubscribersPageCallback callback;

    ShowNoInternetRunnable(SubscribersPageCallback c) {
        callback = c;
    }

    @Override
    public void run() {
        callback.fragment.showNoInternetState();
    }
}
