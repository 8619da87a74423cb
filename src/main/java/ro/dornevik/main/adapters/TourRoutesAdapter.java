/*
 * Shows route cards built from Place2 entries, followed by a loading row while more are expected.
 * getItemViewType splits positions at the list size. Below it, a card view is reused when one is
 * given, bound to its place, and an analytics event is logged with the place id. At or past it, a
 * loading view is returned.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.tour_route.EVTourRoutesListItemView;

/**
 * Tour route cards plus one trailing loading row. hasMore is shared with the caller, so flipping
 * it changes the count the next time the list asks.
 */
public class TourRoutesAdapter extends BaseAdapter {
    private ArrayList<Object> items;
    private Context context;
    private AtomicBoolean hasMore;

    public TourRoutesAdapter(Context context, ArrayList<Object> items, AtomicBoolean hasMore) {
        this.context = context;
        this.items = items;
        this.hasMore = hasMore;
    }

    @Override
    public int getCount() {
        if (items == null) return 0;

        // One extra row for the loading indicator while more items are expected
        return items.size() + (hasMore.get() ? 1 : 0);
    }

    @Override
    public Object getItem(int i) {
        if (items == null) return null;
        // Positions past the list, such as the loading row, have no item.
        return i < items.size() ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items and more expected, positions 0 to 4 are cards and position 5 is the loading
        // row.
        return position < items.size() ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            EVTourRoutesListItemView view = convertView == null
                    ? new EVTourRoutesListItemView(context) : (EVTourRoutesListItemView) convertView;

            // Each entry is cast to Place2, so items must hold only Place2 objects.
            Place2 place = (Place2) items.get(position);
            view.bind(place);

            // Logged on every call that produces a card, so a card scrolled back into view logs
            // again.
            AnalyticsTracker.trackEvent(AnalyticsCategory.PROFILE, place.getId(), null);

            return view;
        } else {
            return convertView == null ? new EVLoadingListItem(context) : (EVLoadingListItem) convertView;
        }
    }
}
