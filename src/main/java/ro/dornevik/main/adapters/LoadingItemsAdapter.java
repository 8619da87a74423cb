/*
 * Lists Place2 profiles and, while a shared flag says more are expected, one loading row after
 * them. The AtomicBoolean is held by reference, so whoever owns it changes the row count just by
 * setting it. Place rows reuse a ProfileItemView kept in the row view's tag, and each bind logs a
 * profile analytics event.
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
import ro.dornevik.main.views.profile.ProfileItemView;

public class LoadingItemsAdapter extends BaseAdapter {
    private ArrayList<Object> items;
    private Context context;
    private AtomicBoolean hasMore;

    public LoadingItemsAdapter(Context context, ArrayList<Object> items, AtomicBoolean loadMore) {
        this.context = context;
        this.items = items;
        this.hasMore = loadMore;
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
        // Positions past the data, such as the loading row, yield null; with 10 places and the
        // flag set, position 10 is that row.
        return i < items.size() ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the list recycle place rows and loading rows separately, so a convertView
        // handed to getView matches the row's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 places, positions 0 to 9 are type 0 and position 10 is type 1, the loading row.
        return position < items.size() ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileItemView holder;
        if (getItemViewType(position) == 0) {
            View view = convertView;

            if (view == null) {
                holder = new ProfileItemView(context, parent);
                view = holder.itemView;

                view.setTag(holder);
            } else {
                holder = (ProfileItemView) view.getTag();
            }

            // Every item is cast to Place2, so the list must hold only places.
            Place2 place = (Place2) items.get(position);

            holder.bind(place);


            // Runs on each getView of a place row, so a row scrolled back into view is logged
            // again.
            AnalyticsTracker.trackEvent(AnalyticsCategory.PROFILE, place.getId(), null);

            return view;
        } else {
            // Type 1 rows are only handed recycled loading rows, which is why this cast holds.
            return convertView == null ? new EVLoadingListItem(context) : (EVLoadingListItem) convertView;
        }
    }
}
