/*
 * Receives the result of one ratings page request and routes it to the fragment. A no-item reply
 * shows the empty view, page data goes through PageLoadedRunnable, an error message shows the 404
 * view and a failure shows the no-connection view, each posted to the activity's UI thread.
 */
package ro.dornevik.main.controllers.ratings;

import android.app.Activity;

import org.json.JSONObject;

import ro.dornevik.main.helpers.network.ApiRequest;

class RatingsCallback implements ApiRequest.ResponseListener {

    final RatingsFragment fragment;
    /**
     * The page this request asked for; page 1 makes the reply replace the list rather than extend
     * it.
     */
    final int page;


    RatingsCallback(RatingsFragment fragment, int pageNr) {
        this.fragment = fragment;
        this.page = pageNr;
    }

    @Override
    public void onResponse(JSONObject response, boolean isNoItem) {
        if (isNoItem) {
            fragment.showNoItems();
        } else {
            Activity activity = fragment.getActivity();
            // The reply is dropped when the fragment is detached or its activity is closing, since
            // there is no screen to update.
            if (activity == null || activity.isFinishing()) { return; }

            activity.runOnUiThread(new PageLoadedRunnable(this, response));
        }
    }

    @Override
    public void onError(String message) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ShowErrorRunnable(this));
        }
    }

    @Override
    public void onFailure() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ShowNoConnectionRunnable(this));
        }
    }
}
