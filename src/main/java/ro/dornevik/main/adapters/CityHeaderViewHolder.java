/*
 * Holds the title text view of a city selector section heading, inflated from a fixed layout, and
 * picks the heading string from the header kind and the search query.
 */
package ro.dornevik.main.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.R;

import ro.dornevik.main.toolbox.ICTextView;

class CityHeaderViewHolder extends g.a.b.b {

    private ICTextView titleView;

    public CityHeaderViewHolder(LayoutInflater inflater, ViewGroup parent, g.a.a.b adapter) {
        super(inflater.inflate(getLayoutRes(), parent, false), adapter);
        this.titleView = itemView.findViewById(R.id.text);
    }

    public static int getLayoutRes() {
        return com.dornevik.android.tablesoccer.R.layout.ev_popup_location_tags_recycler_item_header;
    }

    /**
     * CLOSEST gets the closest heading whatever the query is. For ALL, a non-empty query such as
     * "ber" shows the suggestions heading, while a null or "" query shows the all heading.
     */
    public void bindHeader(CityHeaderItem.HeaderType type, String searchQuery) {
        if (type == CityHeaderItem.HeaderType.CLOSEST) {
            titleView.setText(com.dornevik.android.tablesoccer.R.string.ev_city_selector_header_closest);
        } else {
            if (searchQuery != null && !searchQuery.isEmpty()) {
                titleView.setText(com.dornevik.android.tablesoccer.R.string.ev_city_selector_header_suggestions);
            } else {
                titleView.setText(com.dornevik.android.tablesoccer.R.string.ev_city_selector_header_all);
            }
        }
    }
}
