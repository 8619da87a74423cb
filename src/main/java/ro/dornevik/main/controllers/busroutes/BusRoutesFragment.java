/*
 * Shows route places in a grid that grows page by page. Each loaded page is parsed into Place2
 * objects and appended to the items list shared with the paged base class. onContentReady attaches
 * an adapter over that same list, so onNextPageLoaded only has to tell the adapter to refresh.
 * Tapping a place opens its action in the main activity and logs the tap.
 */
package ro.dornevik.main.controllers.busroutes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dornevik.android.tablesoccer.R;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.LoadingItemsAdapter;
import ro.dornevik.main.controllers.PagedContentFragment;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.parsers.PlaceListParser;
import ro.dornevik.main.model.Place2;

public class BusRoutesFragment extends PagedContentFragment {

    private GridView gridView;
    private LoadingItemsAdapter adapter = null;

    public BusRoutesFragment() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_bus_routes;
    }

    /**
     * Builds the grid's click listener. Rows that are not a Place2 are ignored, and so are taps
     * once the activity is gone or finishing.
     */
    private AdapterView.OnItemClickListener updateActionBar() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = items.get(position);
                if (item instanceof Place2) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        Place2 place = (Place2) item;
                        activity.openAction(place.getAction());
                        AnalyticsTracker.trackAction(AnalyticsCategory.PROFILE, AnalyticsAction.TAP, place.getId(), null);
                    }
                }
            }
        };
    }

    @Override
    protected void onContentReady() {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The adapter wraps the live items list instead of a copy, so later pages appended by
            // onPageLoaded show up after notifyDataSetChanged.
            adapter = new LoadingItemsAdapter(activity.getApplicationContext(), items, hasMorePages);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(updateActionBar());
            gridView.setOnScrollListener(createScrollListener(10));
            showContent();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The grid is looked up before the base class runs its own activity-created work, so the
        // field is set before any content callback uses it.
        gridView = (GridView) contentView.findViewById(R.id.gridView);
        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onNextPageLoaded() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPageLoaded(JSONObject response, final int pageNumber) {
        PlaceListParser parser = new PlaceListParser(response);
        // Items are appended, never replaced, so every page adds to the list already loaded.
        items.addAll(parser.getItems());
    }
}
