/*
 * Shows a city card and, under it, a paged list of places for whichever profile type is selected.
 * onActivityCreated fetches the card when it was not restored, and onContentReady builds a
 * CityProfilesAdapter that shares the selectedProfileType counter with this fragment. Picking a
 * profile in the adapter resets paging and calls updateActionBar, which requests page 1 of places
 * for that type's scope. Each response is dropped if the selection changed in the meantime.
 * onPageLoaded replaces the list on page 1 and appends on later pages, and the card and the
 * selected index are kept across recreation through the saved state bundle.
 */
package ro.dornevik.main.controllers.citycard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.features.cityprofiles.CityProfilesAdapter;
import ro.dornevik.main.controllers.PagedContentFragment;
import ro.dornevik.main.model.PageCard;
import ro.dornevik.main.model.Permission;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.parsers.PlaceListParser;
import ro.dornevik.main.toolbox.ICTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CityCardFragment extends PagedContentFragment {

    private PageCard cityCard;
    private CityProfilesAdapter adapter = null;
    private StickyListHeadersListView stickyListView;
    /**
     * Index into cityCard.getProfileTypes(). The same AtomicInteger object is handed to the
     * adapter, so a set() here is seen there. It is also read from the network callbacks to spot
     * stale responses.
     */
    private AtomicInteger selectedProfileType = new AtomicInteger(0);

    private RelativeLayout callToActionWrapper;
    private ICTextView callToActionButton;
    private ICTextView callToActionText;

    /**
     * Despite its name, this starts a fresh load of page 1 of places for the selected profile
     * type. It replaces listUrl with a PLACES query narrowed by that type's scope.
     */
    private void updateActionBar() {
        // The selected index must lie inside the profile type list, or get() throws.
        Permission mainCategory = cityCard.getProfileTypes().get(selectedProfileType.get());

        listUrl = new ApiQuery(EntityTypes.EntityType.PLACES, null, null);
        listUrl.parseScope(mainCategory.getScope());

        // Page 1 makes onPageLoaded clear the list instead of appending to it.
        pageNr = 1;
        listUrl.setPageNr(pageNr);
        // Snapshot of the selection when the request is sent, compared against the live value once
        // the reply comes back. For example, if the user taps type 2 and then type 3 before the
        // reply for 2 arrives, that reply sees 2 != 3 and is ignored.
        final int requestedType = selectedProfileType.get();
        ApiRequest.RequestBuilder rb = ApiRequest.RequestBuilder.get(listUrl.getUrl());
        rb.requireAuth();
        rb.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean isCached) {
                if (requestedType != selectedProfileType.get()) {
                    return;
                }
                showContent();
                // A missing "total_pages" key gives 0 through optInt.
                totalPages = response.optInt("total_pages");
                // The response can arrive after the fragment has detached. getActivity() is then
                // null and the list is left as it is.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the selection can change
                            // between posting this Runnable and running it.
                            if (requestedType != selectedProfileType.get()) {
                                return;
                            }
                            onPageLoaded(response, pageNr);
                            onNextPageLoaded();
                        }
                    });
                }
            }

            @Override
            public void onError(String code) {
                // A failing request for an old selection must not empty the list of the current
                // one.
                if (requestedType != selectedProfileType.get()) {
                    return;
                }
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (requestedType != selectedProfileType.get()) {
                                return;
                            }
                            // The empty object is passed as page 1, so onPageLoaded clears the
                            // list before the parser sees it, and the adapter is then refreshed.
                            onPageLoaded(new JSONObject(), pageNr);
                            onNextPageLoaded();
                        }
                    });
                }
                // This is set after the Runnable is only posted, so it is already 0 when the
                // Runnable runs.
                totalPages = 0;
            }

            @Override
            public void onFailure() {
                showNoInternet();
            }
        });
        ApiRequest task = rb.build();
        task.submit();
    }
    /**
     * Shows the card's call-to-action block only when the card has one, and hides the wrapper
     * otherwise.
     */
    private void bindCallToAction() {
        if (cityCard.getCallToAction() == null) {
            callToActionWrapper.setVisibility(View.GONE);
        } else {
            callToActionButton.setText(cityCard.getCallToAction().getLabel());
            callToActionText.setText(cityCard.getCallToAction().getDescription());
            callToActionWrapper.setVisibility(View.VISIBLE);
            callToActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click can arrive after the fragment has left its activity, so the host is
                    // checked before the action is opened.
                    EVMainActivity host = (EVMainActivity) getActivity();
                    if (host == null || host.isFinishing()) {
                        return;
                    }
                    host.openAction(cityCard.getCallToAction());
                }
            });
        }
    }
    @Override
    protected boolean hasCustomTitle() {
        return true;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        // Paging starts empty. The first page is requested later by updateActionBar or kept from
        // existing items in onContentReady.
        pageNr = 0;
        totalPages = 0;
        callToActionWrapper = (RelativeLayout) contentView.findViewById(R.id.call_to_action_wrapper);
        callToActionButton = (ICTextView) contentView.findViewById(R.id.call_to_action_button);
        callToActionText = (ICTextView) contentView.findViewById(R.id.call_to_action_text);
        stickyListView = (StickyListHeadersListView) contentView.findViewById(R.id.header_grid_view);
        // The list is made non-focusable and non-clickable, so taps reach the rows only through
        // the adapter's ProfileActionListener.
        stickyListView.setFocusable(false);
        stickyListView.setFocusableInTouchMode(false);
        stickyListView.setClickable(false);

        // cityCard is already set when onCreate restored it. In that case no request is queued and
        // only pending loaders are cleared.
        if (cityCard == null) {
            ApiRequest.RequestBuilder rb = ApiRequest.RequestBuilder.get(
                    new ApiQuery(EntityTypes.EntityType.CITY_CARD, itemFilter, itemId).getUrl()
            );
            rb.requireAuth();
            rb.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject response, boolean isCached) {
                    JSONObject city_card = response.optJSONObject("city_card");
                    // Cached replies are rejected like a missing "city_card" object, so only a
                    // fresh server reply produces a card.
                    if (isCached || city_card == null) {
                        showNoItem();
                        return;
                    }
                    cityCard = new PageCard(city_card);
                }

                @Override
                public void onError(String code) {
                    showError404();
                }

                @Override
                public void onFailure() {
                    showNoInternet();
                }
            });
            ApiRequest task = rb.build();
            // Pending loaders are cleared before this request is queued, so it is the only loader
            // added here.
            clearPendingLoaders();
            addLoader(task);
        } else {
            clearPendingLoaders();
        }

        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));
        // The views, the loader and the background are set up before the base class call.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the same two keys that onSaveInstanceState writes. A missing int key yields 0,
        // the first profile type.
        if (savedInstanceState != null) {
            cityCard = (PageCard) savedInstanceState.getSerializable("city_card");
            selectedProfileType.set(savedInstanceState.getInt("selected_profile_type"));
        }
        // Turned off because onContentReady decides for itself when to show the empty state: only
        // when no card is present. An empty place list still shows the card.
        setShowNoItemAutomatically(false);
    }

    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("city_card", cityCard);
        outState.putInt("selected_profile_type", selectedProfileType.get());
    }

    @Override
    protected void onNextPageLoaded() {
        // The adapter is created in onContentReady, so this must not run before it.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onContentReady() {
        // cityCard stays null when the card request was rejected or failed.
        if (cityCard == null) {
            showNoItem();
            return;
        }

        if (items == null) {
            items = new ArrayList<>();
        }
        // A new adapter needs a live activity. When there is none, nothing is bound.
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The adapter gets the same items list and selection counter that this fragment mutates,
        // so notifyDataSetChanged is enough to show changes.
        adapter = new CityProfilesAdapter(activity, items, cityCard, selectedProfileType, new CityProfilesAdapter.ProfileActionListener() {
            @Override
            public void onPlaceClick(Place2 place) {
                EVMainActivity host = (EVMainActivity) getActivity();
                if (host == null || host.isFinishing()) {
                    return;
                }
                host.openAction(place.getAction());
            }

            @Override
            public void onProfileClick(int placeId, Permission mainCategory) {
                // Paging is reset and the selection updated before the adapter refresh, so the
                // refresh already reflects the new type while its places load.
                pageNr = 1;
                totalPages = 0;
                selectedProfileType.set(placeId);
                adapter.notifyDataSetChanged();
                updateActionBar();
                // The target is derived from the card's section count: with 3 sections the list
                // scrolls to position 4.
                stickyListView.smoothScrollToPosition(cityCard.getSections().size() + 1);
            }
        });

        stickyListView.setAdapter(adapter);
        stickyListView.setOnScrollListener(createScrollListener(7));

        // An empty list means nothing was loaded yet, so page 1 is requested. Otherwise the kept
        // items are shown at once.
        if (items.size() == 0) {
            updateActionBar();
        } else {
            showContent();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onNextPageLoaded();
                }
            });
        }
        bindCallToAction();
    }

    @Override
    protected void onPageLoaded(JSONObject json, int pageIndex) {
        // Page 1 starts the list over, and later pages are appended. For example, after pages 1
        // and 2 the list holds both pages, and a new page 1 drops them both.
        if (pageIndex == 1) {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
        }
        PlaceListParser parser = new PlaceListParser(json);
        items.addAll(parser.getItems());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_city_card;
    }
}
