/*
 * Switches the callback's fragment to its error view; PageLoadCallback.onError runs it on the UI
 * thread.
 */
package ro.dornevik.main;

class ShowErrorTask implements Runnable {
    final PageLoadCallback pageLoadCallback;

    ShowErrorTask(PageLoadCallback pageLoadCallback) {
        this.pageLoadCallback = pageLoadCallback;
    }

    @Override
    public void run() {
        pageLoadCallback.fragment.showError404();
    }
}
