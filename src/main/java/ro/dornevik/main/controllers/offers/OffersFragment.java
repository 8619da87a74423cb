/*
 * Shows a paged grid of offers with either a filters bar or active/past tabs above it. Each loaded
 * page is parsed into the shared items list, and the first page that carries a "filter_bar" object
 * creates the SearchFilters, whose URL text applyFilters writes into listUrl. Changing filters or
 * tabs updates listUrl first and then calls reload, which also stamps listUrl with a fresh
 * timestamp. onContentReady builds the paging adapter and grid once items exist, and
 * onNextPageLoaded only refreshes it. The timestamp and filters are kept in the saved state, so a
 * recreated fragment queries the same list.
 */
package ro.dornevik.main.controllers.offers;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.offers.list.OffersPagingAdapter;
import ro.dornevik.main.controllers.PagedContentFragment;
import ro.dornevik.main.controllers.popups.PlacesFilterPopup;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.filter.Filter;
import ro.dornevik.main.filter.SearchFilters;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.parsers.OfferListParser;
import ro.dornevik.main.views.filters.FiltersBarView;
import ro.dornevik.main.views.offers.OffersFilterHolder;

public class OffersFragment extends PagedContentFragment
{
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = null;
    /**
     * Seconds from DateHelper.nowSeconds, passed to listUrl. It is renewed only on first creation
     * and on reload.
     */
    private long timestamp;
    /**
     * Null until it is restored from saved state or parsed from a page's "filter_bar".
     * applyFilters does nothing while it is null.
     */
    private SearchFilters filterBar;
    private FiltersBarView filterView;
    private OffersFilterHolder filterBarView;


    @Override
    protected int getLayoutResId() { return R.layout.fragment_offers_grid; }

    /**
     * Returns the tap handler for grid cells. The position indexes the items list, only Offer
     * entries open their action, and any other entry is ignored.
     */
    private OffersPagingAdapter.PositionListener updateActionBar()
    {
        return new OffersPagingAdapter.PositionListener()
        {
            @Override
            public void onPositionClicked(int position)
            {
                Object object = items.get(position);
                if (object instanceof Offer)
                {
                    // go to offer
                    EVMainActivity mainActivity = (EVMainActivity)getActivity();
                    if (mainActivity!=null && !mainActivity.isFinishing())
                        mainActivity.openAction(((Offer)object).getAction());
                }
            }
        };
    }


    private void setupFilterButtons()
    {
        inflateTabs(R.layout.fragment_offers_filters);

        filterBarView = new OffersFilterHolder(getTabsView());

        // Any value other than ACTIVE, including a missing one, selects the past tab.
        if (listUrl.getUpcomingActiveOrPast() == ApiQuery.ActiveFilter.ACTIVE)
            filterBarView.selectActive();
        else
            filterBarView.selectPast();

        filterBarView.getPastFilter().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // listUrl is updated before reload, so the refresh uses the new filter.
                listUrl.setUpcomingActiveOrPast(ApiQuery.ActiveFilter.PAST);
                filterBarView.selectPast();
                reload();
            }
        });

        filterBarView.getActiveFilter().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Follows the same order as the past tab: filter first, then the tab highlight,
                // then reload.
                listUrl.setUpcomingActiveOrPast(ApiQuery.ActiveFilter.ACTIVE);
                filterBarView.selectActive();
                reload();
            }
        });
    }

    private void applyFilters()
    {
        // With no filters there is nothing to display or to send.
        if (filterBar == null)
            return;

        if (filterView!=null)
        {
            // Display names are joined with a comma and a space, so ["Open", "Nearby"] becomes
            // "Open, Nearby".
            String filterName = TextUtils.join(", ", filterBar.getFiltersToDisplay());
            filterView.setFilterName(filterName);
        }

        // The URL text replaces the filter and sort part of listUrl and takes effect on the next
        // load.
        listUrl.setFilterSort(filterBar.getFiltersUrlText());
    }

    private void setupFilterBar()
    {
        // the on click listener
        final View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is posted to the content view so it opens after the current event. The
                // finishing check is repeated inside because the activity can finish in between.
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity==null || activity.isFinishing())
                    return;

                // show the popup
                activity.getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing())
                            return;

                        // Edits the current filters. On apply, the new list is saved, its label
                        // and URL text are applied, and the list reloads.
                        new PlacesFilterPopup(filterBar.getFilters(),getContext(), new PlacesFilterPopup.FilterListener() {
                            @Override
                            public void onFiltersApplied(ArrayList<Filter> newFiltersArrayList) {
                                // save the new filter list
                                filterBar.setFilters(newFiltersArrayList);

                                // apply the filters
                                applyFilters();

                                // refresh the filters
                                reload();
                            }
                        }).showAtLocation(activity.getContentView());
                    }
                });
            }
        };

        // the filters view
        filterView = new FiltersBarView(getTabsView(), onClick, null);
        // The bar stays hidden until there is at least one filter, and onPageLoaded shows it later
        // once a page supplies them.
        if (filterBar!=null && !filterBar.getFilters().isEmpty())
        {
            // add filterView
            filterView.show();
        }
        else
        {
            // remove the filterView
            filterView.hide();
        }
    }

    @Override
    protected void onPageLoaded(JSONObject jsonObject, int pageNumber)
    {
        // The filter bar is parsed only once, and a filterBar restored from saved state skips this
        // block entirely.
        if (filterBar==null)
        {
            final JSONObject filterBarJson = jsonObject.optJSONObject("filter_bar");

            final Activity activity = getActivity();
            if (filterBarJson!=null && activity!=null && !activity.isFinishing())
            {
                // The SearchFilters object and the view changes are made inside runOnUiThread,
                // while the offers below are parsed on the calling thread.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        filterBar = new SearchFilters(filterBarJson);
                        // apply the filters
                        if (filterView!=null)
                        {
                            // applyFilters runs only when filters exist. For an empty list the bar
                            // is hidden and listUrl keeps its previous filter text.
                            if (!filterBar.getFilters().isEmpty())
                            {
                                applyFilters();

                                // the filter exists
                                filterView.show();
                            }
                            else
                            {
                                filterView.hide();
                            }
                        }
                    }
                });
            }
        }

        OfferListParser parser = new OfferListParser(jsonObject);
        // Each page appends to items, and nothing here clears the list.
        items.addAll(parser.getOffers());
    }


    @Override
    protected void onContentReady()
    {
        // An empty first load shows the empty state and creates no adapter.
        if (items==null || items.size()==0)
            showNoItem();
        else
        {
            adapter = new OffersPagingAdapter(getContext(),items,hasMorePages,updateActionBar());
            recyclerView.setAdapter(adapter);

            GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 2);
            // Type 1 spans both columns, and every other type takes one, which gives two offers
            // per row.
            linearLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position)
                {
                    int viewType = adapter.getItemViewType(position);
                    // view type 1 takes the full width
                    if (viewType == 1)
                        return 2;
                    else
                        return 1;
                }
            });
            recyclerView.setLayoutManager(linearLayoutManager);

            // Clearing first keeps repeated onContentReady calls from stacking scroll listeners on
            // the same RecyclerView.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(createGridScrollListener(linearLayoutManager));

            showContent();
        }
    }

    @Override
    protected void onNextPageLoaded()
    {
        // Only refreshes the adapter created in onContentReady.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void reload()
    {
        // update the timestamp, we are going to start a fresh request
        timestamp = DateHelper.nowSeconds();
        // The new timestamp is written to listUrl before super.reload is called.
        listUrl.setTimestamp(timestamp);
        super.reload();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        recyclerView = (RecyclerView)contentView.findViewById(R.id.dornevik_list_view);

        // only inflate filters bar
        if (listUrl.getOfType()==null && itemId==null)
        {
            // With no type and no item id the general filters bar is used; otherwise
            // setupFilterButtons adds the active/past tabs.
            inflateTabs(R.layout.filters_bar);
            setupFilterBar();
            // Writes any restored filters into listUrl before super.onActivityCreated runs.
            applyFilters();
        }
        else
        {
            // inflate filters buttons
            setupFilterButtons();
        }

        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));

        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A fresh fragment starts with the current time. A restored one reuses its saved timestamp
        // and filters, and the timestamp falls back to now if its key is missing.
        if (savedInstanceState==null)
        {
            timestamp = DateHelper.nowSeconds();
        }
        else
        {
            timestamp = savedInstanceState.getLong("timestamp", DateHelper.nowSeconds());
            filterBar = (SearchFilters) savedInstanceState.getSerializable("filterBar");
        }

        String title = getTitleArgument();
        // A title argument takes priority, and the default offers title is set only when that
        // argument is null or empty.
        if (title==null || title.isEmpty())
        {
            setTitle3(getResources().getString(R.string.offers_title));
        }

        // pass the timestamp to the list query
        listUrl.setTimestamp(timestamp);
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // save the filter bar
        outState.putSerializable("filterBar",filterBar);
        outState.putLong("timestamp", timestamp);
    }
}
