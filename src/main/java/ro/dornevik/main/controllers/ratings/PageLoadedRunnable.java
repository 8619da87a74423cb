/*
 * Applies one successfully loaded ratings page to the fragment on the UI thread. It stores the
 * page total, advances the next page number and refreshes hasMore, then replaces the list for page
 * 1 or appends to it for later pages.
 */
package ro.dornevik.main.controllers.ratings;

import org.json.JSONObject;

class PageLoadedRunnable implements Runnable {

    final RatingsCallback callback;
    final JSONObject response;

    PageLoadedRunnable(RatingsCallback callback, JSONObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.fragment.noOfPages = response.optInt("total_pages");
        callback.fragment.nextPageNr++;
        // Example: after page 3 of 3 loads, nextPageNr becomes 4, so hasMore is false and the
        // scroll listener stops asking for pages.
        callback.fragment.hasMore.set(callback.fragment.nextPageNr <= callback.fragment.noOfPages);

        if (callback.page == 1) {
            callback.fragment.setRatings(response);
        } else {
            callback.fragment.appendRatings(response);
        }
        callback.fragment.loadingMore = false;
    }
}
