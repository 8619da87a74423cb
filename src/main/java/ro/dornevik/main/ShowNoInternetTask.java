/*
 * Switches the callback's fragment to its no-internet view; PageLoadCallback.onFailure runs it on
 * the UI thread.
 */
package ro.dornevik.main;

class ShowNoInternetTask implements Runnable {
    final PageLoadCallback pageLoadCallback;

    ShowNoInternetTask(PageLoadCallback pageLoadCallback) {
        this.pageLoadCallback = pageLoadCallback;
    }

    @Override
    public void run() {
        pageLoadCallback.fragment.showNoInternet();
    }
}
