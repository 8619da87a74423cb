/*
 * Applies a loaded page on the UI thread: it updates the paging counters, then replaces the list
 * for page 1 or appends to it otherwise.
 */
package ro.dornevik.main;

import org.json.JSONObject;

class PageLoadedTask implements Runnable {
    final PageLoadCallback pageLoadCallback;
    final JSONObject response;

    PageLoadedTask(PageLoadCallback loadCallback, JSONObject response) {
        pageLoadCallback = loadCallback;
        this.response = response;
    }

    @Override
    public void run() {
        pageLoadCallback.fragment.totalPages = response.optInt("total_pages");
        pageLoadCallback.fragment.nextPageNr++;
        pageLoadCallback.fragment.loadingPage = false;
        // Loading page 3 of 3 leaves nextPageNr at 4, so the flag turns false; a missing
        // total_pages reads as 0.
        pageLoadCallback.fragment.hasMorePages.set(pageLoadCallback.fragment.nextPageNr <= pageLoadCallback.fragment.totalPages);

        if (pageLoadCallback.page == 1) {
            pageLoadCallback.fragment.setRatings(response);
        } else {
            pageLoadCallback.fragment.appendRatings(response);
        }
    }
}
