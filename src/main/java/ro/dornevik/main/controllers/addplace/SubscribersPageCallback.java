/*
 * Receives the reply to one subscribers page request and passes it to the fragment on the UI
 * thread: a response becomes a PageLoadedRunnable, an error the not-found view, a failure the
 * no-internet view. Responses are dropped once the activity is gone or finishing, while errors and
 * failures only need an attached activity.
 */
package ro.dornevik.main.controllers.addplace;

import android.app.Activity;

import org.json.JSONObject;

import ro.dornevik.main.helpers.network.ApiRequest;

class SubscribersPageCallback implements ApiRequest.ResponseListener {
    final SubscribersFragment fragment;
    /**
     * The page this request asked for; PageLoadedRunnable replaces the list for page 1 and appends
     * for any other page.
     */
    final int pageNr;
    SubscribersPageCallback(SubscribersFragment f, int page) {
        fragment = f;
        pageNr = page;
    }

    @Override
    public void onResponse(final JSONObject response, final boolean flag) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return ;
        }
        activity.runOnUiThread(new PageLoadedRunnable(this, response, flag));
    }

    @Override
    public void onError(String message) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ShowNotFoundRunnable(this));
        }
    }

    @Override
    public void onFailure() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ShowNoInternetRunnable(this));
        }
    }
}
