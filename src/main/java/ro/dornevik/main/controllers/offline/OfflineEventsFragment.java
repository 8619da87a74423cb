/*
 * Lists all saved events in a vertical RecyclerView and routes taps to the hosting activity. The
 * events array is read from app settings each time the view is created, so a list rebuilt after a
 * removal shows the current set. Back and item taps first check that the activity is alive. They
 * then branch on EVOfflineActivity, which goes through handleDisconnect(), or EVMainActivity; any
 * other host ignores them.
 */
package ro.dornevik.main.controllers.offline;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.offline.home.EventsAdapter;
import ro.dornevik.main.model.Event;

public class OfflineEventsFragment extends Fragment
{
    private RecyclerView recyclerView;

    /**
     * A snapshot taken from settings in onCreateView; it is not saved to instance state, since
     * each view creation reloads it.
     */
    private Event[] events;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_offline_events, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);

        ImageView backButton = (ImageView) layout.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentActivity activity = getActivity();

                // Skips the tap when the fragment is detached or its activity is finishing.
                if(activity != null && !activity.isFinishing())
                {
                    if(activity instanceof EVOfflineActivity) {
                        ((EVOfflineActivity)activity).handleDisconnect().goBack();
                    }
                    else if(activity instanceof EVMainActivity) {
                        activity.onBackPressed();
                    }
                }
            }
        });

        events = EVAppController.getInstance().getSettings().getSavedEvents();

        Activity activity = getActivity();
        if(activity != null && !activity.isFinishing())
        {
            // With no saved events the list gets a null adapter and shows nothing; the vertical
            // layout manager is still set in both branches.
            if (events.length == 0)
            {
                recyclerView.setAdapter(null);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, OrientationHelper.VERTICAL, false));
            } else
            {
                EventsAdapter.OnEventClickListener clickListener = new EventsAdapter.OnEventClickListener()
                {
                    @Override
                    public void onEventClick(Event event)
                    {
                        FragmentActivity activity = OfflineEventsFragment.this.getActivity();
                        if (activity != null && !activity.isFinishing())
                        {
                            // Offline hosts open the event's detail screen, while the main
                            // activity opens the event on a map instead.
                            if(activity instanceof EVOfflineActivity) {
                                ((EVOfflineActivity) activity).handleDisconnect().showDetailFragment(event);
                            }
                            else if(activity instanceof EVMainActivity) {
                                ((EVMainActivity)activity).getNavigator().openEventMap(event);
                            }
                        }
                    }
                };

                // The adapter receives the same array held in the events field.
                EventsAdapter adapter = new EventsAdapter(getContext(), clickListener, events);
                recyclerView.setAdapter(adapter);

                recyclerView.setLayoutManager(new LinearLayoutManager(activity, OrientationHelper.VERTICAL, false));
            }
        }
        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        FragmentActivity activity = getActivity();
        // Same resume handling as the detail screens: only EVMainActivity gets its action bar
        // refreshed and sliding enabled.
        if(activity != null && !activity.isFinishing() && activity instanceof EVMainActivity)
        {
            EVMainActivity mainActivity = (EVMainActivity) activity;
            mainActivity.updateActionBar();
            mainActivity.setSlidingEnabled2(true);
        }
    }
}
