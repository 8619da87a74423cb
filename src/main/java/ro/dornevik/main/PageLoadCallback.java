/*
 * Receives the result of one reviews-page request for a ReviewsFragment and hands the follow-up to
 * PageLoadedTask, ShowErrorTask or ShowNoInternetTask on the UI thread; each of these reads
 * fragment and page back from this object.
 */
package ro.dornevik.main;

import android.app.Activity;

import org.json.JSONObject;

import ro.dornevik.main.helpers.network.ApiRequest;

class PageLoadCallback implements ApiRequest.ResponseListener {
    final ReviewsFragment fragment;
    final int page;

    PageLoadCallback(ReviewsFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(JSONObject response, boolean fromCache) {
        // A cached response is not shown: the fragment switches to its no-items view instead.
        if (fromCache) {
            fragment.showNoItems();
        } else {
            EVMainActivity activity = (EVMainActivity) fragment.getActivity();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.runOnUiThread(new PageLoadedTask(this, response));
        }
    }

    @Override
    public void onError(String message) {
        Activity activity = fragment.getActivity();

        if (activity != null) {
            activity.runOnUiThread(new ShowErrorTask(this));
        }
    }

    @Override
    public void onFailure() {
        Activity activity = fragment.getActivity();

        if (activity != null) {
            activity.runOnUiThread(new ShowNoInternetTask(this));
        }
    }
}
