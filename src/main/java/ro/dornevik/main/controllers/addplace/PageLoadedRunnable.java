package ro.dornevik.main.controllers.addplace;

import org.json.JSONObject;

/**
 * this runnable is executed on the activity ui thread and based on the parameters that are different it shows the
 * right state in the ui
 */
class PageLoadedRunnable implements Runnable {

    final SubscribersPageCallback callback;
    final JSONObject response;
    final boolean flag;

    PageLoadedRunnable(SubscribersPageCallback c, JSONObject resp, boolean f) {
        callback = c;
        response = resp;
        flag = f;
    }

    /**
     * Runs on the UI thread. nextPage advances even on an empty result. For example, after page 2
     * of 3, nextPage becomes 3 and 3 <= 3 keeps paging on. A missing total_pages reads as 0, which
     * ends paging.
     */
    @Override
    public void run() {
        // increase page nr
        callback.fragment.nextPage = callback.fragment.nextPage + 1;
        // the page is loaded, so the next one can be requested
        callback.fragment.loadingMore = false;
        callback.fragment.totalPages = response.optInt("total_pages");

        callback.fragment.hasMorePages.set(callback.fragment.nextPage <= callback.fragment.totalPages);

        // A true flag shows the empty state rather than an error page.
        if (flag) {
            // show the no item found page
            callback.fragment.showEmptyState();

        } else {
            // check page nr
            if (callback.pageNr == 1) {
                callback.fragment.showFirstPage(response);
            } else {
                callback.fragment.appendSubscribers(response);
            }
        }
    }
}
