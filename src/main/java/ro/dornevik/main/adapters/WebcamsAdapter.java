/*
 * Lists places as webcam rows and, while a shared flag says more are expected, one loading row
 * after them. The AtomicBoolean is held by reference, so its owner changes the row count just by
 * setting it. Each webcam row is an EVWebcamsListItemView reused directly as convertView, and
 * every bind logs a profile analytics event for the place.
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
import ro.dornevik.main.views.webcam.EVWebcamsListItemView;

public class WebcamsAdapter extends BaseAdapter {
    private ArrayList<Object> items;
    private Context context;
    private AtomicBoolean hasMore;

    public WebcamsAdapter(Context context, ArrayList<Object> items, AtomicBoolean loadMore) {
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
        // The loading row yields null; with 8 places and the flag set, position 8 is that row.
        return i < items.size() ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep webcam rows and loading rows in separate recycle pools, which is why the
        // casts of convertView below hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            EVWebcamsListItemView view;

            if (convertView == null) {
                view = new EVWebcamsListItemView(context);
            } else {
                view = (EVWebcamsListItemView) convertView;
            }

            // Every item is cast to Place2, so the list must hold only places.
            Place2 place = (Place2) items.get(position);

            view.bind(place);

            // Runs on every getView of a webcam row under the PROFILE category, so a row scrolled
            // back into view is logged again.
            AnalyticsTracker.trackEvent(AnalyticsCategory.PROFILE, place.getId(), null);

            return view;
        } else {
            return convertView == null ? new EVLoadingListItem(context) : (EVLoadingListItem) convertView;
        }
    }
}
