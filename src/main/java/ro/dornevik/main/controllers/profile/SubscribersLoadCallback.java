/*
 * Receives the outcome of one subscriber page request and forwards it to the fragment on the UI
 * thread: success goes through ApplyPageRunnable, errors show the not-found view and failures the
 * offline view. It keeps the page number it was created for, so the first page and later pages are
 * handled differently.
 */
package ro.dornevik.main.controllers.profile;

import android.app.Activity;

import org.json.JSONObject;

import ro.dornevik.main.helpers.network.ApiRequest;

class SubscribersLoadCallback implements ApiRequest.ResponseListener {
    final SubscribersFragment fragment;
    final int pageNr;

    SubscribersLoadCallback(SubscribersFragment fragment, int pageNr) {
        this.fragment = fragment;
        this.pageNr = pageNr;
    }

    @Override
    public void onResponse(JSONObject response, boolean noItems) {
        Activity activity = fragment.getActivity();
        // A response is dropped when the fragment has no activity or its activity is finishing, so
        // no views are touched then.
        if (activity == null || activity.isFinishing()) return;

        activity.runOnUiThread(new ApplyPageRunnable(this, response, noItems));
    }

    @Override
    public void onError(String error) {
        Activity activity = fragment.getActivity();
        if (activity == null) return;

        activity.runOnUiThread(new ShowNotFoundRunnable(this));
    }

    @Override
    public void onFailure() {
        Activity activity = fragment.getActivity();
        if (activity == null) return;

        activity.runOnUiThread(new ShowOfflineRunnable(this));
    }
}
