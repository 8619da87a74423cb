/*
 * Shows the offline home list through a HomeAdapter and turns its taps into navigation on
 * EVOfflineActivity. HomeCallbacks is the adapter's route back. Each of its methods fetches the
 * activity, casts it to EVOfflineActivity, skips the tap if the activity is gone or finishing, and
 * calls a handleDisconnect() method; the place and event taps also log analytics. The
 * shouldShowHint flag is one AtomicBoolean shared with the adapter: onCreate creates or restores
 * it, onCreateView hands it over, and onSaveInstanceState stores whatever value it holds at that
 * moment.
 */
package ro.dornevik.main.controllers.offline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.offline.home.HomeAdapter;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Place2;

public class OfflineHomeFragment extends Fragment
{
    /**
     * Shared by reference with HomeAdapter, so any change made through the adapter's reference is
     * what gets saved.
     */
    private AtomicBoolean shouldShowHint;

    private HomeCallbacks callbacks;

    private RecyclerView recyclerView;

    /**
     * Every method casts the host to EVOfflineActivity, so this fragment works only under that
     * activity; a different host would fail the cast.
     */
    public class HomeCallbacks
    {
        public void onPlaceTap(Place2 item)
        {
            EVOfflineActivity activity = (EVOfflineActivity) OfflineHomeFragment.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.handleDisconnect().showInfoFragment(item);
                // Logged only after the navigation call, with null in place of an organizer id for
                // places.
                AnalyticsTracker.trackAction(AnalyticsCategory.PROFILE, AnalyticsAction.TAP, item.getId(), null);
            }
        }

        public void onAddTap()
        {
            EVOfflineActivity activity = (EVOfflineActivity) OfflineHomeFragment.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.handleDisconnect().showDefaultFragment();
            }
        }

        public void onViewAll()
        {
            EVOfflineActivity activity = (EVOfflineActivity) OfflineHomeFragment.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.handleDisconnect().showSecondaryFragment();
            }
        }

        public void onEventTap(Event item)
        {
            EVOfflineActivity activity = (EVOfflineActivity) OfflineHomeFragment.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.handleDisconnect().showDetailFragment(item);
                // The organizer id is sent when the event has an organizer, otherwise null.
                AnalyticsTracker.trackAction(AnalyticsCategory.EVENT, AnalyticsAction.TAP, item.getId(), item.getOrganizer() == null ? null : item.getOrganizer().getId());
            }
        }

        public void onBack()
        {
            EVOfflineActivity activity = (EVOfflineActivity) OfflineHomeFragment.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
                // Back on this screen retries the connection rather than popping a screen.
                activity.handleDisconnect().retryConnection();
            }
        }
    }

    public static OfflineHomeFragment newInstance()
    {
        return new OfflineHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The hint defaults to shown on first creation; after recreation the saved value is used.
        if(savedInstanceState == null)
            shouldShowHint = new AtomicBoolean(true);
        else
            shouldShowHint = new AtomicBoolean(savedInstanceState.getBoolean("shouldShowHint"));
        // Created in onCreate so it already exists when onCreateView passes it to the adapter.
        callbacks = new HomeCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_offline_home, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);


        EVOfflineActivity activity = (EVOfflineActivity) getActivity();
        // No adapter or layout manager is attached when the activity is gone or finishing, leaving
        // the list empty.
        if (activity != null && !activity.isFinishing())
        {
            HomeAdapter adapter = new HomeAdapter(getContext(), callbacks, shouldShowHint);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, OrientationHelper.VERTICAL, false));
        }

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the flag's current value under the key that onCreate reads back.
        outState.putBoolean("shouldShowHint", shouldShowHint.get());
    }
}
