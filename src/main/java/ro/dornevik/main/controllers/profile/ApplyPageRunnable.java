/*
 * Applies one successfully loaded subscriber page to the fragment on the UI thread, updating its
 * paging counters before choosing how to show the page.
 */
package ro.dornevik.main.controllers.profile;

import org.json.JSONObject;

class ApplyPageRunnable implements Runnable {
    final SubscribersLoadCallback callback;
    final JSONObject page;
    final boolean empty;

    ApplyPageRunnable(SubscribersLoadCallback callback, JSONObject page, boolean empty) {
        this.callback = callback;
        this.page = page;
        this.empty = empty;
    }

    @Override
    public void run() {
        callback.fragment.nextPageNr++;
        callback.fragment.isLoading = false;
        callback.fragment.noOfPages = this.page.optInt("total_pages");
        // More pages remain while the next page number does not pass the total. For example, after
        // page 3 of 3 the counter is 4, so loading stops; a missing total_pages reads as 0.
        callback.fragment.hasMorePages.set(callback.fragment.nextPageNr <= callback.fragment.noOfPages);

        // An empty first page shows the no-items view, while an empty later page just returns to
        // the list.
        if (empty) {
            if (callback.pageNr == 1) callback.fragment.showNoItemsView();
            else callback.fragment.showListView();
            return;
        }

        if (callback.pageNr == 1) callback.fragment.applyFirstPage(this.page);
        else callback.fragment.appendPage(this.page);
    }
}
