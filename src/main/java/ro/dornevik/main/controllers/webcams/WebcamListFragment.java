/*
 * Shows webcams as a paged grid of places. Pages come through PagedContentFragment: onPageLoaded
 * parses each response with PlaceListParser and appends it to the shared items list. The adapter
 * built over that list in onContentReady displays them, and onNextPageLoaded makes it redraw.
 * Tapping a cell opens that place's action in the main activity.
 */
package ro.dornevik.main.controllers.webcams;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dornevik.android.tablesoccer.R;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.WebcamsAdapter;
import ro.dornevik.main.controllers.PagedContentFragment;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.parsers.PlaceListParser;

public class WebcamListFragment extends PagedContentFragment {
    private GridView gridView;
    private WebcamsAdapter adapter = null;

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index items directly, and only Place2 entries open anything.
                Object item = items.get(position);
                if (item instanceof Place2) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.openAction(((Place2) item).getAction());
                }
            }
        };
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webcams;
    }

    @Override
    protected void onContentReady() {
        // With no live activity the adapter is not built and showContent is not called.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        adapter = new WebcamsAdapter(activity.getApplicationContext(), items, hasMorePages);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(createItemClickListener());
        gridView.setOnScrollListener(createScrollListener(7));
        showContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        gridView = contentView.findViewById(R.id.gridView);

        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onNextPageLoaded() {
        // The new places are already in items, so the adapter only needs to redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPageLoaded(JSONObject response, int pageNumber) {
        PlaceListParser parser = new PlaceListParser(response);
        // pageNumber is unused, so places are appended in the order pages arrive.
        items.addAll(parser.getItems());
    }
}
