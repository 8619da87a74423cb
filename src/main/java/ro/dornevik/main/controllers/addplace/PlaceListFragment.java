/*
 * Shows a paged list of places. Each page's JSON is parsed by PlaceListParser and added to the
 * items list inherited from PagedContentFragment. onContentReady binds that list, together with
 * hasMorePages, to a DestinationListAdapter and sets a scroll listener from createScrollListener.
 * When another page arrives, onNextPageLoaded only redraws the existing adapter, because items has
 * already grown. Tapping a row opens that place's action in the main activity.
 */
package ro.dornevik.main.controllers.addplace;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dornevik.android.tablesoccer.R;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.destination.DestinationListAdapter;
import ro.dornevik.main.controllers.PagedContentFragment;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.parsers.PlaceListParser;

public class PlaceListFragment extends PagedContentFragment {

    private ListView listView;
    private DestinationListAdapter listAdapter = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_destinations_list;
    }

    /**
     * Turns on paging in the PagedContentFragment base class.
     */
    protected boolean isPagingEnabled() {
        return true;
    }

    private AdapterView.OnItemClickListener updateActionBar() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() == null) {
                    return;
                }

                // Positions past the end of items are ignored, as are entries that are not Place2.
                if (position >= items.size()) {
                    return;
                }
                Object item = items.get(position);
                Place2 place;
                if (item instanceof Place2) {
                    place = (Place2) item;

                } else {
                    return;
                }

                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.openAction(place.getAction());
                }
            }
        };

    }

    @Override
    protected void onContentReady() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            showNoItem();
            return;
        }

        // The adapter is given the items list itself, so pages added later appear after
        // notifyDataSetChanged without building a new adapter.
        listAdapter = new DestinationListAdapter(activity.getApplicationContext(), items, hasMorePages);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(createScrollListener(10));
        listView.setOnItemClickListener(updateActionBar());
        showContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = contentView.findViewById(R.id.dornevik_list_view);
        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    protected void onNextPageLoaded() {
        // listAdapter is only assigned in onContentReady, so this assumes the first page was bound
        // before a later page arrives.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPageLoaded(JSONObject jsonObject, int pageNumber) {
        PlaceListParser listParser = new PlaceListParser(jsonObject);
        // Adds to items rather than replacing them, so the list grows page by page in load order.
        items.addAll(listParser.getItems());
    }
}
