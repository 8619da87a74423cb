/*
 * Shows a user's subscribed places in a two-column grid by overriding hooks of BaseListFragment.
 * onPageLoaded builds the places list from a first response, onMorePageLoaded appends to it, and
 * createLayoutManager wires the adapter, the grid spans and the scroll listener. The edit-mode and
 * more-pages objects from the base class are shared with the adapter. The list is saved and
 * restored across recreation. Deleting a place through the adapter callback removes it on the
 * server and locally, and adjusts edit mode and the owner's subscription count.
 */
package ro.dornevik.main.controllers.profile;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.profile.adapter.PlaceListAdapter;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.EntityRequests;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.parsers.PlaceListParser;
import ro.dornevik.main.helpers.network.ApiUrls;

public class PlacesFragment extends BaseListFragment {

    private ArrayList<Place2> places;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * A null user is rejected. The user and description go into fragment arguments through
     * createArguments, so they survive recreation.
     */
    public static PlacesFragment newInstance(UserProfile user, String description) {
        if (user == null) {
            throw new IllegalArgumentException("cannot instantiate Fragment with missing or null arguments");
        }
        PlacesFragment fragment = new PlacesFragment();
        fragment.setArguments(createArguments(user, description));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            places = (ArrayList<Place2>) savedInstanceState.getSerializable("places");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("places", places);
    }

    @Override
    protected void onPageLoaded(JSONObject response, boolean isEmpty) {
        // An empty response leaves places unchanged, which is null on a fresh start and therefore
        // reported empty by isListEmpty. A non-empty response starts a new list and keeps only the
        // Place2 items.
        if (!isEmpty) {
            final PlaceListParser parser = new PlaceListParser(response);
            places = new ArrayList<>();
            for (final Object object : parser.getItems()) {
                if (object instanceof Place2) {
                    places.add((Place2) object);
                }
            }
        }
    }

    @Override
    protected void onMorePageLoaded(RecyclerView recyclerView, JSONObject response, boolean isEmpty) {
        // Appends into the same list object the adapter holds, so notifyDataSetChanged is enough
        // to show the new items.
        final PlaceListParser parser = new PlaceListParser(response);
        for (final Object object : parser.getItems()) {
            if (object instanceof Place2) {
                places.add((Place2) object);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(RecyclerView recyclerView) {
        // The adapter keeps the places reference passed here. Because onPageLoaded assigns a new
        // list, the adapter sees that data only if it is built after that assignment.
        adapter = new PlaceListAdapter(getContext(), getUser(), places, getEditMode(),
                getHasMorePages(), createErrorListeners());
        recyclerView.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final int viewType = adapter.getItemViewType(position);
                // View types 1 and 2 span both columns; every other type takes one column.
                if (viewType == 1 || viewType == 2) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Clearing first keeps repeated calls from adding duplicate scroll listeners.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(createScrollListener(layoutManager));

        return layoutManager;
    }

    private PlaceListAdapter.PlaceActionListener createErrorListeners() {
        return new PlaceListAdapter.PlaceActionListener() {

            @Override
            public void onPlaceClick(final Place2 place) {
                // The place is deleted on the server and removed locally without waiting for the
                // response. When the last place goes, edit mode is switched off.
                EntityRequests.deleteEntity(place.getId(), EntityTypes.EntityType.PLACE);
                places.remove(place);
                if (places.isEmpty()) {
                    getEditMode().set(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                updateRefreshState();

                if(isOwnProfile()) {
                    EVAppController.getInstance().getSettings().setProfileEdited(true);
                }
                final UserProfile user = getUser();
                if(user != null) {
                    // Decrements the owner's subscription count with a floor of 0, so 3 becomes 2
                    // and 0 stays 0.
                    user.setActiveProfileSubscriptionsCount(
                            user.getActiveProfileSubscriptionsCount() > 0 ? user.getActiveProfileSubscriptionsCount() - 1 : 0);
                }
            }

            @Override
            public void onPlaceSaveToggle(Place2 place) {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Opens the place's action through the activity only while the activity is
                    // alive.
                    activity.openAction(place.getAction());
                }
            }
        };
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean isListEmpty() {
        // Null counts as empty, which covers the case where no non-empty page has been loaded yet.
        return places == null || places.isEmpty();
    }

    @Override
    protected void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getUrl() {
        // Requests only subscriptions of type place.
        String url = "/users/" + getUser().getId() + "/subscriptions.json?type=place";
        return ApiUrls.getInstance().buildUrl(url);
    }
}
