package ro.dornevik.main.views.left_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICEditText;

/**
 * Root view of the V1 left menu: a search bar above the expandable menu list, with the search
 * results list and the empty and no-result states stacked over it. Which of them shows is left to
 * the fragment.
 */
public class EVLeftMenuV1View extends RelativeLayout {

    private ExpandableListView menuLeftList;
    private ListView menuLeftListSearchResults;
    private ICEditText searchInput;
    private View searchHintWrapper;
    private View cancelSearch;
    private View noSearchResult;
    private View emptySearchResults;

    public EVLeftMenuV1View(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_left_v1_layout, this);

        setBackgroundColor(getResources().getColor(R.color.ev_menu_v1_item));

        menuLeftList = (ExpandableListView) findViewById(R.id.menu_left_list);
        // Groups draw their own rows, so the list's expand indicator is not shown.
        menuLeftList.setGroupIndicator(null);
        menuLeftListSearchResults = (ListView) findViewById(R.id.menu_left_search_results);
        searchInput = (ICEditText) findViewById(R.id.search_input);
        searchHintWrapper = findViewById(R.id.search_hint_wrapper);
        cancelSearch = findViewById(R.id.cancel_search);
        noSearchResult = findViewById(R.id.no_search_result);
        emptySearchResults = findViewById(R.id.empty_search_results);
    }

    public ExpandableListView getMenuLeftList() {
        return menuLeftList;
    }

    public ListView getMenuLeftListSearchResults() {
        return menuLeftListSearchResults;
    }

    public ICEditText getSearchInput() {
        return searchInput;
    }

    public View getSearchHintWrapper() {
        return searchHintWrapper;
    }

    public View getCancelSearch() {
        return cancelSearch;
    }

    public View getNoSearchResult() {
        return noSearchResult;
    }

    public View getEmptySearchResults() {
        return emptySearchResults;
    }
}
