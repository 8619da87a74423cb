/*
 * Shows a user's event subscriptions in a two-column grid, paged by BaseListFragment from
 * /users/<id>/subscriptions.json?type=event. Parsed items are filtered to Event instances. The
 * first page replaces the events list and later pages append to it, and EventListAdapter wraps
 * that list with the shared edit-mode and more-pages flags. The adapter's callbacks either delete
 * an event's entity on the server and drop it locally, or open the event's action. The list is
 * saved to and restored from the instance state bundle.
 */
package ro.dornevik.main.controllers.profile;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.EntityRequests;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.helpers.parsers.EventListParser;
import ro.dornevik.main.profile.adapter.EventListAdapter;

/**
 * Lists the events a user is subscribed to, page by page; the owner can remove subscriptions.
 */
public class EventsFragment extends BaseListFragment {

    /**
     * Null until the first page arrives or a saved list is restored; isListEmpty treats null as
     * empty.
     */
    private ArrayList<Event> events;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Returns the listener handed to each new adapter.
     */
    private EventListAdapter.EventActionListener createErrorListeners() {
        return new EventListAdapter.EventActionListener() {
            @Override
            public void onEventClick(Event event) {
                // Deletes the entity as EVENT_GROUP on the server and removes it locally without
                // waiting for a reply; emptying the list ends edit mode, and updateRefreshState
                // then hides the buttons.
                EntityRequests.deleteEntity(event.getId(), EntityTypes.EntityType.EVENT_GROUP);

                events.remove(event);
                if (events.isEmpty()) {
                    getEditMode().set(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateRefreshState();

                if (isOwnProfile()) {
                    EVAppController.getInstance().getSettings().setProfileEdited(true);
                }
            }

            @Override
            public void onEventSaveToggle(Event event) {
                // Opens the event's action unless the fragment is detached or its activity is
                // closing.
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.openAction(event.getAction());
                }
            }
        };
    }

    @Override
    protected String getUrl() {
        // This URL already has a query, so loadPage appends &page=N.
        String relativeUrl = "/users/" + getUser().getId() + "/subscriptions.json?type=event";
        return ApiUrls.getInstance().buildUrl(relativeUrl);
    }

    @Override
    protected boolean isListEmpty() {
        return events == null || events.isEmpty();
    }

    @Override
    protected void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before onActivityCreated checks isListEmpty, so a non-empty saved list is
            // shown without a new request.
            events = (ArrayList<Event>) savedInstanceState.getSerializable("events");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("events", events);
    }

    public static EventsFragment newInstance(UserProfile user, String title) {
        // A user is required because getUrl reads its id.
        if (user == null) {
            throw new IllegalArgumentException("cannot instantiate Fragment with missing or null arguments");
        }

        EventsFragment fragment = new EventsFragment();
        fragment.setArguments(createArguments(user, title));
        return fragment;
    }

    @Override
    protected void onPageLoaded(JSONObject object, boolean failed) {
        if (failed) {
            return;
        }

        EventListParser parser = new EventListParser(object, null);
        List parsedContent = parser.getItems();

        // A new list replaces the old one; createLayoutManager then builds the adapter over it.
        events = new ArrayList<Event>();
        // Only Event items are kept, so a page of 10 parsed items with 2 of another type adds 8.
        for (Object item : parsedContent) {
            if (item instanceof Event) {
                events.add((Event) item);
            }
        }
    }

    @Override
    protected void onMorePageLoaded(RecyclerView recyclerView, JSONObject object, boolean failed) {
        EventListParser parser = new EventListParser(object, null);
        List parsedContent = parser.getItems();

        // Appends into the list the adapter already holds, with the same Event filter, then
        // redraws.
        for (Object item : parsedContent) {
            if (item instanceof Event) {
                events.add((Event) item);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(RecyclerView recyclerView) {
        adapter = new EventListAdapter(getContext(), events, getEditMode(), getHasMorePages(), createErrorListeners());
        recyclerView.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // view types 1 and 2 take the whole row
                return viewType != 1 && viewType != 2 ? 1 : 2;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        // Cleared first because this runs on every reload and restore, which would otherwise stack
        // scroll listeners.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(createScrollListener(layoutManager));

        return layoutManager;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
