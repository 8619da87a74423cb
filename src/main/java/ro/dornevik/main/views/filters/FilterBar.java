package ro.dornevik.main.views.filters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.adapters.FiltersBarAdapter;
import ro.dornevik.main.filter.SortOption;

/**
 * Holder over the filters bar of the places list: the active filters as a horizontal list of
 * labels, a filters button and a sort button showing the selected sort. Tapping a label opens the
 * filters as the button does.
 */
public class FilterBar {
    private View root;
    private RecyclerView filtersList;
    private TextView filtersButton;
    private TextView sortButton;
    private View.OnClickListener onFiltersClick;

    public FilterBar(View root, View.OnClickListener onFiltersClick, View.OnClickListener onSortClick) {
        this.root = root;
        this.onFiltersClick = onFiltersClick;

        filtersList = (RecyclerView) root.findViewById(R.id.recycler_view);
        filtersList.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false));

        filtersButton = (TextView) root.findViewById(R.id.filterButtonText);
        filtersButton.setText(R.string.action_bar_button_filter);
        filtersButton.setOnClickListener(onFiltersClick);

        sortButton = (TextView) root.findViewById(R.id.order_button_text);
        sortButton.setOnClickListener(onSortClick);
    }

    /**
     * A new adapter each time, so the list always shows the strings passed last.
     */
    public void setFilters(ArrayList<String> filters) {
        filtersList.setAdapter(new FiltersBarAdapter(filters, root.getContext(), onFiltersClick));
        filtersList.setVisibility(filters.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * A null sort (none selected) clears the sort button's text.
     */
    public void setSelectedSort(SortOption sort) {
        sortButton.setText(sort == null ? null : sort.getName());
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }
}
