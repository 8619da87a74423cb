/*
 * Variant that lists only the logged-in user's incidents. It hides the filter menu and queries by
 * the session's user id with no status filter. While logged out it builds no request, so the base
 * class shows an empty list. A session listener, added in onResume and removed in onStop, reloads
 * the list on every session state change.
 */
package ro.dornevik.main.controllers.incidents;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.models.incidents.IncidentReport;

public class UserIncidentsFragment extends IncidentsMapFragment {

    private SessionManager.SessionStateListener sessionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the options menu, so the status filter popup is never offered.
        setHasOptionsMenu(false);

        this.sessionListener = new SessionManager.SessionStateListener() {
            @Override
            public void onSessionStateChanged(int previousState, SessionManager manager, boolean mode) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // startLoaders touches views, so it is run on the UI thread, and only while the
                // activity is still alive.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLoaders();
                    }
                });
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        EVAppController.getInstance().getSessionManager().addStateListener(this.sessionListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        EVAppController.getInstance().getSessionManager().removeStateListener(this.sessionListener);
    }

    @Override
    protected ApiRequest loadIncidents(final boolean refresh) {
        // Returning null makes the base class show an empty list without any request.
        if (!EVAppController.getInstance().getSessionManager().isLoggedIn()) {
            return null;
        }

        // The session's user id takes the place of itemId in the query.
        ApiQuery query = new ApiQuery(this.contentType, this.itemFilter,
                EVAppController.getInstance().getSessionManager().getFacebookUserId());

        query.setLimit(1000);

        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(query.getUrl());
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean x) {
                incidents = IncidentReport.parseIncidents(response);

                if (refresh) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UserIncidentsFragment.this.onContentReady();
                            UserIncidentsFragment.this.setupRetryButtons();
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                UserIncidentsFragment.this.showError404();
            }

            @Override
            public void onFailure() {
                UserIncidentsFragment.this.showNoInternet();
            }
        });
        return builder.build();
    }

    @Override
    protected boolean onLoaderFinished() {
        return true;
    }
}
