package ro.dornevik.main.controllers.addplace;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.destination.PlaceListAdapter;
import ro.dornevik.main.controllers.ContentFragment;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.controllers.popups.OrderByPopup;
import ro.dornevik.main.controllers.popups.PlacesFilterPopup;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Promotion;
import ro.dornevik.main.filter.Filter;
import ro.dornevik.main.filter.SearchFilters;
import ro.dornevik.main.filter.SortOption;
import ro.dornevik.main.helpers.EntityTypes.EntityType;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.parsers.PlaceListParser;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.AddEventOrPlaceViewHolder;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.filters.FilterBar;

public class PlacesListFragment extends ContentFragment {

    //List adapter
    private PlaceListAdapter adapter = null;
    private boolean locationTagsEnabled;

    //Featured places
    private ArrayList<Place2> featuredPlaces = new ArrayList<>();

    /**
     * Null until a response with "filter_bar" is parsed or it is restored from saved state.
     */
    private SearchFilters filterBarData;

    //Current request
    private ApiRequest currentRequest;
    /**
     * Saved with the instance state. It decides whether onActivityCreated sends the first request
     * again.
     */
    private boolean contentDownloaded;
    private FilterBar filterBarView;

    private ListView listView;
    private ICLinearLayoutManager.SavedState scrollState = new ICLinearLayoutManager.SavedState();

    /**
     * Holds Promotion and Place2 entries, which is what saveItems expects.
     */
    protected ArrayList<Object> items = new ArrayList<>();
    protected ArrayList<Object> locationTagsItems = new ArrayList<>();

    //Updated content variables
    protected int pageNr;
    protected int noOfPages;
    protected int locationTagsPageNr;
    protected int locationTagsNoOfPages;
    protected ApiQuery listUrl;
    protected AtomicBoolean hasMorePages = new AtomicBoolean();
    protected AtomicBoolean hasMoreLocationTags = new AtomicBoolean();
    private boolean loading = false;

    private void loadLocationTags() {
        // Stays true until a callback clears it, which keeps the scroll listener from starting
        // another request.
        loading = true;
        listUrl.setFieldsPages(true);
        // Asks for the page after the last loaded one, e.g. locationTagsPageNr 2 requests page 3.
        listUrl.setPageNr(locationTagsPageNr + 1);
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(listUrl.buildFullUrl());
        builder.requireAuth();

        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(final JSONObject object, boolean success) {
                if (success) {
                    locationTagsPageNr = locationTagsNoOfPages;
                    if (items.size() == 0) {
                        Activity activity = PlacesListFragment.this.getActivity();
                        if (activity != null) {
                            // View and list updates run through runOnUiThread. If the activity is
                            // gone, the response is not applied.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    showNoItem();
                                    locationTagsPageNr = locationTagsPageNr + 1;
                                    locationTagsNoOfPages = locationTagsPageNr - 1;
                                    hasMoreLocationTags.set(locationTagsPageNr < locationTagsNoOfPages);

                                    //set the default pages
                                    noOfPages = pageNr - 1;
                                    hasMorePages.set(false);
                                    onContentReady();
                                }
                            });
                        }
                    }
                } else {
                    Activity activity = PlacesListFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                locationTagsNoOfPages = object.optInt("total_pages");
                                locationTagsPageNr++;
                                hasMoreLocationTags.set(locationTagsPageNr < locationTagsNoOfPages);
                                parseLocationTags(object, locationTagsPageNr);
                                setupRetryButtons();
                                loading = false;
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String message) {
                showError404();
                loading = false;
            }

            @Override
            public void onFailure() {
                showNoInternet();
                loading = false;
            }
        });

        currentRequest = builder.build();
        currentRequest.submit();
    }

    private void applyFilters() {

        // There is nothing to apply until a filter bar has been parsed or restored.
        if (filterBarData == null) {
            return;
        }

        // Resets the GPS filter and the order first, so a sort that is no longer selected does not
        // leave its old value in the query.
        listUrl.setHasGps(ApiQuery.GpsFilter.NONE);
        listUrl.setOrderSort((String) null);
        SortOption selectedSort = null;

        for (SortOption sort : filterBarData.getSorts()) {
            if (sort.isSelected()) {
                // "closest" (in any case) is sent as a distance GPS filter instead of an order
                // value. Only the first selected sort is used.
                if (sort.getScope().compareToIgnoreCase("closest") == 0) {
                    listUrl.setHasGps(ApiQuery.GpsFilter.BY_DISTANCE);
                } else {
                    try {
                        // UTF-8 is a required charset on every Java platform, so the catch below
                        // is not reached in practice.
                        listUrl.setOrderSort(URLEncoder.encode(sort.getScope(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                selectedSort = sort;
                break;
            }
        }

        if (filterBarView != null) {
            filterBarView.setFilters(filterBarData.getFiltersToDisplay());
            filterBarView.setSelectedSort(selectedSort);
        }

        listUrl.setFilterSort(filterBarData.getFiltersUrlText());
    }

    private void setupFilterBar() {
        View.OnClickListener onFiltersClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The popup is created in a posted runnable, after the current click has been
                // handled. The activity may finish in between, so isFinishing is checked again.
                activity.getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        PlacesFilterPopup popup = new PlacesFilterPopup(filterBarData.getFilters(), getContext(), new PlacesFilterPopup.FilterListener() {
                            @Override
                            public void onFiltersApplied(ArrayList<Filter> filters) {
                                filterBarData.setFilters(filters);
                                applyFilters();
                                // A new filter selection discards the loaded pages and reloads
                                // from page 1.
                                onLoaderFinished();
                            }
                        });
                        popup.showAtLocation(activity.getContentView());
                    }
                });
            }
        };

        View.OnClickListener onOrderClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getContext();
                        if (context != null) {
                            OrderByPopup popup = new OrderByPopup(filterBarData.getSorts(), context, new OrderByPopup.OnOrderAppliedListener() {
                                @Override
                                public void onOrderApplied(ArrayList<SortOption> sorts) {
                                    filterBarData.setSorts(sorts);
                                    applyFilters();
                                    // Same as for filters: a new sort order reloads the list from
                                    // page 1.
                                    onLoaderFinished();
                                }
                            });

                            popup.show(getView());
                        }
                    }
                });
            }
        };

        filterBarView = new FilterBar(getTabsView(), onFiltersClick, onOrderClick);

        // The bar is hidden while the filters or the sorts are missing or empty. parseItems shows
        // it once both arrive.
        if (filterBarData == null || filterBarData.getFilters().isEmpty() || filterBarData.getSorts().isEmpty()) {
            filterBarView.hide();
        } else {
            filterBarView.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        inflateTabs(R.layout.filters_bar);

        setupFilterBar();
        applyFilters();

        listView = contentView.findViewById(R.id.dornevik_list_view);

        final String addLabelText = getResources().getString(R.string.ev_places_add_label);
        RecyclerView.ViewHolder viewHolder = new AddEventOrPlaceViewHolder(getContext(), listView, addLabelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a place requires a session. Without one, the login popup is shown
                // anchored to this fragment's view.
                if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.showFragment(new AddPlaceFragment(), false);
                    }
                } else {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (getView() != null && activity != null) {
                        activity.showLoginPopup(getView());
                    }
                }
            }
        });
        // The header is added here, while the adapter is set later in onContentReady. Older
        // platform versions only accept header views before setAdapter.
        listView.addHeaderView(viewHolder.itemView);

        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));

        // After recreation with a downloaded list, the restored items are shown and no request is
        // sent.
        if (contentDownloaded) {
            onContentReady();
        } else {

            // The first request is treated as page 1, so parseItems also reads the featured places
            // from it.
            pageNr = 1;

            listUrl.setFieldsPages(false);
            ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(listUrl.buildFullUrl());
            builder.requireAuth();

            builder.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(final JSONObject object, boolean success) {
                    if (success) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    parseItems(object, pageNr);
                                    showContent();
                                    showNoItem();
                                    hasMorePages.set(pageNr < noOfPages);
                                }
                            });
                        }

                        //set the default pages
                        noOfPages = 0;
                    } else {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    showContent();
                                    noOfPages = object.optInt("total_pages");
                                    parseItems(object, pageNr);
                                    hasMorePages.set(pageNr < noOfPages);
                                }
                            });
                        }
                    }

                    contentDownloaded = true;
                }

                @Override
                public void onError(String message) {
                    showError404();
                    loading = false;
                }

                @Override
                public void onFailure() {
                    showNoInternet();
                    loading = false;
                }
            });

            addLoader(builder.build());
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        locationTagsEnabled = true;

        if (savedInstanceState == null) {
            // Fresh state is page 0 of 1, so "more pages" holds until the first page has been
            // counted.
            pageNr = 0;
            locationTagsPageNr = 0;
            noOfPages = 1;
            locationTagsNoOfPages = 1;
            listUrl = new ApiQuery(contentType, itemFilter, itemId);
            hasMorePages.set(false);

            String selectedVenuesLabel = itemFilter;
            contentDownloaded = false;
        } else {
            pageNr = savedInstanceState.getInt("page_nr");
            noOfPages = savedInstanceState.getInt("no_of_pages");
            listUrl = (ApiQuery) savedInstanceState.getSerializable("list_url");
            locationTagsPageNr = savedInstanceState.getInt("location_tags_page_nr");
            locationTagsNoOfPages = savedInstanceState.getInt("location_tags_no_of_pages");
            contentDownloaded = savedInstanceState.getBoolean("content_downloaded");

            int arraySize = savedInstanceState.getInt("array_of_objects_size");

            // The lists are replaced only when a positive count was saved. Otherwise they keep
            // their initial empty lists.
            if (arraySize > 0) {
                items = new ArrayList<Object>();
                for (int i = 0; i < arraySize; i++) {
                    items.add((Object) savedInstanceState.getSerializable("array_of_objects_item_" + i));
                }
            }

            arraySize = savedInstanceState.getInt("location_tags_array_of_objects_size");

            if (arraySize > 0) {
                locationTagsItems = new ArrayList<Object>();
                for (int i = 0; i < arraySize; i++) {
                    locationTagsItems.add((Object) savedInstanceState.getSerializable("location_tags_array_of_objects_item_" + i));
                }
            }

            filterBarData = (SearchFilters) savedInstanceState.getSerializable("filterBar");
            featuredPlaces = (ArrayList<Place2>) savedInstanceState.getSerializable("featuredPlaces");
        }

        // Optional argument that narrows the query to a profile network.
        if (getArguments() != null && getArguments().getString("for_profile_network") != null) {
            listUrl.setForProfileNetwork(getArguments().getString("for_profile_network"));
        }

        // Both ad flags are set on every creation, including after a restore.
        listUrl.setHasDornevikAds(true);
        listUrl.setHasAdMobAds(true);
        // Recomputed from the counters on both the fresh and the restored path. On a fresh start
        // this gives 0 < 1 = true, overriding the false set above.
        hasMorePages.set(pageNr < noOfPages);
        hasMoreLocationTags.set(locationTagsPageNr < locationTagsNoOfPages);

        String ofType = listUrl.getOfType();
        if (ofType != null) {

            String[] strArray = ofType.split("\\|");
            Arrays.sort(strArray);
            StringBuilder builder1 = new StringBuilder("");
            for (int i = 0; i < strArray.length; i++) {
                if (i != 0) {
                    builder1.append("|");
                }
                builder1.append(strArray[i]);
            }
            ofType = builder1.toString();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.places_list, menu);

        //Setup map button
        MenuItem mapButton = menu.findItem(R.id.action_show_on_map);
        // The map button is hidden for a filter containing both "taxi" and "company", and for the
        // place categories type.
        if ((itemFilter != null && itemFilter.contains("taxi") && itemFilter.contains("company")) || contentType == EntityType.PLACE_CATEGORIES) {
            mapButton.setVisible(false);
        } else {
            mapButton.setVisible(true);

            EVActionBarButton bigView = (EVActionBarButton) MenuItemCompat.getActionView(mapButton);
            bigView.bind(AppConfig.actionBarButtons.getActionButton13());
            bigView.setAction(new Runnable() {
                public void run() {

                    EVMainActivity activity = (EVMainActivity) getActivity();

                    if (activity == null || activity.isFinishing()) {

                    } else {
                        activity.showFragment(AppConfig.createMapFragment(itemFilter, contentType), false);
                    }
                }
            });
        }

        MenuItem suggestButton = menu.findItem(R.id.action_suggest);
        final EVActionBarButton bigView = (EVActionBarButton) MenuItemCompat.getActionView(suggestButton);

        //Setup button for web submission
        bigView.bind(AppConfig.actionBarButtons.getActionButton5());
        bigView.setAction(new Runnable() {
            public void run() {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    //No visual effect, don't do anything
                } else {
                    // Suggesting needs a session. Otherwise the login popup is anchored to the
                    // suggest button.
                    if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                        activity.showFragment(new LinkWebFragment(activity.getString(R.string.action_bar_button_user_lists_suggest), EVAppController.getInstance().getUser().getSuggestUrl(activity)), false);
                    } else {
                        activity.showLoginPopup(bigView);
                    }
                }
            }
        });
        suggestButton.setVisible(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (items != null) {
            saveItems(outState, items, "array_of_objects");
        }

        if (locationTagsItems != null) {
            saveItems(outState, locationTagsItems, "location_tags_array_of_objects");
            // Written after saveItems, with the same key and value.
            outState.putInt("location_tags_array_of_objects_size", locationTagsItems.size());
        }

        //Saving index for load next/previous pages
        outState.putInt("page_nr", pageNr);
        outState.putInt("location_tags_page_nr", locationTagsPageNr);
        outState.putInt("no_of_pages", noOfPages);
        outState.putInt("location_tags_no_of_pages", locationTagsNoOfPages);
        // The query is saved with its filters, sort and page, so a restored list keeps asking for
        // the same results.
        outState.putSerializable("list_url", listUrl);
        outState.putSerializable("filterBar", filterBarData);
        outState.putSerializable("featuredPlaces", featuredPlaces);
        outState.putBoolean("content_downloaded", contentDownloaded);
    }


    private void updateActionBar() {

        loading = true;
        listUrl.setFieldsPages(false);
        // Asks for the next places page, e.g. pageNr 3 requests page 4.
        listUrl.setPageNr(pageNr + 1);
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(listUrl.buildFullUrl());
        builder.requireAuth();

        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(final JSONObject object, boolean success) {
                if (success) {
                    pageNr = noOfPages;
                } else {
                    Activity activity = PlacesListFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                pageNr++;
                                hasMorePages.set(pageNr < noOfPages);
                                parseItems(object, pageNr);
                                setupRetryButtons();
                                loading = false;
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String message) {
                showError404();
                loading = false;
            }

            @Override
            public void onFailure() {
                showNoInternet();
                loading = false;
            }
        });

        currentRequest = builder.build();
        currentRequest.submit();

    }

    protected AbsListView.OnScrollListener inflateContent(final int deltaElements) {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView v, int s) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is within deltaElements rows of the end. For
                // example, with deltaElements 10, 50 rows, first visible 32 and 8 visible, 32 + 8
                // = 40 >= 50 - 10, so a load starts. totalItemCount includes the header row added
                // in onActivityCreated. The zero check skips an empty list, and the loading flag
                // blocks a second request while one is pending.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount - deltaElements) && totalItemCount != 0 && !loading) {
                    // Places pages are fetched first. Location tags are requested only once pageNr
                    // has reached noOfPages.
                    if (pageNr < noOfPages) {
                        updateActionBar();
                    } else {

                        if (locationTagsEnabled) {
                            if (locationTagsPageNr < locationTagsNoOfPages) {
                                loadLocationTags();
                            }
                        }
                    }
                }
            }
        };
    }

    //Cancel any loaders
    @Override
    protected void cancelLoaders() {
        // currentRequest is tracked separately from the loaders added through addLoader, so it is
        // cancelled here as well.
        super.cancelLoaders();
        if (currentRequest != null) {
            currentRequest.cancel();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_places_list;
    }

    @Override
    protected void onContentReady() {

        Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) {

        } else {
            // With no items, no adapter or scroll listener is created. The list stays unbound
            // until something has loaded.
            if (items.size() == 0) {
                return;
            } else {

                //setup the listView and adapter
                adapter = new PlaceListAdapter(activity.getApplicationContext(), items, hasMorePages, itemFilter, featuredPlaces, locationTagsItems, hasMoreLocationTags, scrollState, new PlaceListAdapter.ClickListener() {
                    @Override
                    public void onPlaceClick(Place2 clickedPlace) {
                        EVMainActivity activity = (EVMainActivity) PlacesListFragment.this.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.openAction(clickedPlace.getAction());
                        }
                    }

                    @Override
                    public void onPlaceProfileTap(Place2 clickedPlace) {
                        EVMainActivity activity = (EVMainActivity) PlacesListFragment.this.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.openAction(clickedPlace.getAction());
                        }
                    }

                    @Override
                    public void onAdClick(ContentField ad) {
                        EVMainActivity activity = (EVMainActivity) PlacesListFragment.this.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.openAction(ad);
                        }
                    }
                });

                listView.setAdapter(adapter);
                // Next-page loading starts when the user is within 10 rows of the end.
                listView.setOnScrollListener(inflateContent(10));

                showContent();
            }
        }
    }

    /**
     * Full reload with the current query, used after the filters or sort change. It clears both
     * lists, shows the loader and asks for page pageNr, which startLoaders has just set to 1.
     * Location tag counters go back to 0 of 1 so tags restart from their first page.
     */
    protected void onLoaderFinished() {

        startLoaders();
        showLoading();

        loading = true;
        listUrl.setFieldsPages(false);
        listUrl.setPageNr(pageNr);

        hasMoreLocationTags.set(true);
        locationTagsNoOfPages = 1;
        locationTagsPageNr = 0;

        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(listUrl.buildFullUrl());
        builder.requireAuth();

        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(final JSONObject object, boolean success) {

                if (success && !locationTagsEnabled) {

                    noOfPages = 0;
                    pageNr = 0;
                    hasMorePages.set(false);

                    EVMainActivity activity = (EVMainActivity) PlacesListFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                onContentReady();
                            }
                        });
                    }

                    parseItems(new JSONObject(), pageNr);

                } else {

                    //normal execution
                    noOfPages = object.optInt("total_pages");
                    pageNr = 1;
                    hasMorePages.set(pageNr < noOfPages);

                    parseItems(object, pageNr);

                    loading = false;

                    final Activity activity = (EVMainActivity) PlacesListFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                onContentReady();
                            }
                        });
                    }

                }
                loading = false;
                contentDownloaded = true;
            }

            @Override
            public void onError(String message) {
                showError404();
                loading = false;
            }

            @Override
            public void onFailure() {
                showNoInternet();
                loading = false;
            }
        });

        currentRequest = builder.build();
        currentRequest.submit();
    }

    protected void setupRetryButtons() {
        // Refreshes the rows after a page has been appended to the lists.
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels the pending request before clearing the lists it would append to. It then resets
     * both page counters to 1 and clears contentDownloaded, so the next response counts as a first
     * load.
     */
    public void startLoaders() {
        cancelLoaders();
        pageNr = 1;
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (locationTagsItems == null) {
            locationTagsItems = new ArrayList<>();
        } else {
            locationTagsItems.clear();
        }

        locationTagsPageNr = 1;
        locationTagsNoOfPages = 1;
        loading = false;
        contentDownloaded = false;
    }

    protected void parseLocationTags(JSONObject object, int pageNumber) {

        //Update the location tags
        PlaceListParser tags = new PlaceListParser(object);
        // Tag pages are appended the same way as places.
        locationTagsItems.addAll(tags.getItems());
    }

    protected void saveItems(Bundle outState, ArrayList<Object> items, String key) {

        // Writes the count under key + "_size" and each entry under key + "_item_" + i, which are
        // the keys onCreate reads back. Entries must be Promotion or Place2, because anything that
        // is not a Promotion is cast to Place2.
        outState.putInt(key + "_size", items.size());

        for (int i = 0; i < items.size(); i++) {
            Object b = items.get(i);
            if (b instanceof Promotion) {
                outState.putSerializable(key + "_item_" + i, (Promotion) b);
            } else {
                outState.putSerializable(key + "_item_" + i, (Place2) b);
            }
        }
    }

    //Parses a page of places, plus the filter bar and the featured places when present
    protected void parseItems(final JSONObject page, int pageNumber) {

        //parse the filter bar if set should not be parsed again
        if (filterBarData == null) {

            // The filter bar is built from the first response that carries "filter_bar". Later
            // responses leave it alone while filterBarData is non-null.
            final JSONObject filterBar = page.optJSONObject("filter_bar");

            Activity activity = getActivity();
            if (filterBar != null && activity != null && !activity.isFinishing()) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        filterBarData = new SearchFilters(filterBar);

                        // With a cached GPS distance, "closest" becomes the only selected sort and
                        // every other option is deselected.
                        if (listUrl.hasCachedGpsDistance()) {
                            for (SortOption option : filterBarData.getSorts()) {
                                option.setSelected(option.getScope().compareToIgnoreCase("closest") == 0);
                            }
                        }

                        if (filterBarView != null) {
                            // Same rule as in setupFilterBar: the bar is shown only when both
                            // filters and sorts are non-empty.
                            if (!filterBarData.getFilters().isEmpty() && !filterBarData.getSorts().isEmpty()) {
                                applyFilters();
                                filterBarView.show();
                            } else {
                                filterBarView.hide();
                            }
                        }
                    }
                });
            }
        }

        //parse featured only on page 1
        if (pageNumber == 1) {
            JSONArray featured = page.optJSONArray("featured_places");

            if (featured != null) {
                featuredPlaces.clear();
                PlaceListParser featuredParser = new PlaceListParser(featured);
                ArrayList<Object> featuredObjects = featuredParser.getItems();
                if (featuredObjects != null) {
                    for (Object featuredObject : featuredObjects) {
                        // Non-Place2 entries are dropped. The instanceof test already excludes
                        // null.
                        if (featuredObject != null && featuredObject instanceof Place2) {
                            featuredPlaces.add((Place2) featuredObject);
                        }
                    }
                }
            }
        }

        // Each page is appended to items and never replaces it. Only startLoaders empties the
        // list.
        PlaceListParser tenParser = new PlaceListParser(page);
        items.addAll(tenParser.getItems());
    }
}
