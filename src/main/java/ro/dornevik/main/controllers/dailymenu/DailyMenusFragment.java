/*
 * Shows daily menus in a sticky-header grid that grows page by page. Each page is parsed by
 * DailyMenuParser and appended to the inherited items list, after which onNextPageLoaded refreshes
 * the adapter. Tapping a cell opens the menu's action when the item is an EventDetails and does
 * nothing for a Promotion.
 */
package ro.dornevik.main.controllers.dailymenu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dornevik.android.tablesoccer.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.DailyMenusAdapter;
import ro.dornevik.main.controllers.PagedContentFragment;
import ro.dornevik.main.model.EventDetails;
import ro.dornevik.main.model.Promotion;
import ro.dornevik.main.helpers.parsers.DailyMenuParser;

public class DailyMenusFragment extends PagedContentFragment {
    private StickyGridHeadersGridView gridView;
    private DailyMenusAdapter adapter = null;

    /**
     * Despite its name, this returns the grid's item click listener. The clicked position is used
     * directly as an index into items.
     */
    private AdapterView.OnItemClickListener updateActionBar() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap can arrive after the fragment has detached, and without an activity there
                // is nothing to open.
                if (getActivity() == null) {
                    return;
                }
                Object item = DailyMenusFragment.this.items.get(position);
                // Promotion cells are not clickable targets, so the tap is ignored.
                if (item instanceof Promotion) {
                    return;
                }

                if (item instanceof EventDetails) {
                    EVMainActivity host = (EVMainActivity) getActivity();
                    if (host == null || host.isFinishing()) {
                        return;
                    }
                    host.openAction(((EventDetails) item).getAction());
                }
            }
        };
    }

    @Override
    protected void onContentReady() {
        // With no items there is no grid to build, and the empty state is shown instead.
        if (items == null || items.size() == 0) {
            showNoItem();
            return;
        }
        adapter = new DailyMenusAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(updateActionBar());
        gridView.setOnScrollListener(createScrollListener(10));

        showContent();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        gridView = (StickyGridHeadersGridView) contentView.findViewById(R.id.dornevik_list_view);
        gridView.setHeadersIgnorePadding(true);
        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onNextPageLoaded() {
        // The adapter is created in onContentReady, so this relies on that having run first.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPageLoaded(JSONObject json, int pageIndex) {
        // Every page is appended, with no reset on page 1, so the list only grows.
        DailyMenuParser parser = new DailyMenuParser(json);
        items.addAll(parser.getMenus());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_daily_menus;
    }
}
