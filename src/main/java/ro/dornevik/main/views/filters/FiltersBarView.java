package ro.dornevik.main.views.filters;

import android.view.View;
import android.widget.TextView;

import com.dornevik.android.tablesoccer.R;

/**
 * Holder over the filters bar where one filter name stands for the current selection, as on the
 * offers list. The bar's label list stays hidden; the sort button shows only when it has a
 * listener.
 */
public class FiltersBarView {
    private View root;
    private TextView filtersButton;

    public FiltersBarView(View root, View.OnClickListener onFiltersClick, View.OnClickListener onSortClick) {
        this.root = root;

        root.findViewById(R.id.recycler_view).setVisibility(View.GONE);

        filtersButton = (TextView) root.findViewById(R.id.filterButtonText);
        filtersButton.setText(R.string.action_bar_button_filter);
        filtersButton.setOnClickListener(onFiltersClick);

        View sortButton = root.findViewById(R.id.order_button_text);
        sortButton.setOnClickListener(onSortClick);
        sortButton.setVisibility(onSortClick == null ? View.GONE : View.VISIBLE);
    }

    /**
     * An empty or null name puts the plain filter label back.
     */
    public void setFilterName(String name) {
        if (name == null || name.isEmpty()) {
            filtersButton.setText(R.string.action_bar_button_filter);
        } else {
            filtersButton.setText(name);
        }
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }
}
