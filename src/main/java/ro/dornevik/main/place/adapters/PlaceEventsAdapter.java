/*
 * Binds a list of events to a RecyclerView, one EVPlaceItemEventsListItem per entry, and logs an
 * analytics event each time a row is bound. The adapter keeps the caller's list reference, so the
 * caller edits that list and then notifies the adapter. Each holder is its row's click listener
 * and passes the current adapter position to the shared ItemClickListener.
 */
package ro.dornevik.main.place.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.model.Event;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.views.place.place_details.EVPlaceItemEventsListItem;

public class PlaceEventsAdapter extends RecyclerView.Adapter<PlaceEventsAdapter.PlaceEventsHolder> {

    private Context context;
    private ItemClickListener listener;
    private ArrayList<Object> items;

    public PlaceEventsAdapter(ArrayList<Object> list, Context context, ItemClickListener listener) {
        this.items = list;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(PlaceEventsHolder holder, int position) {
        Object obj = items.get(position);

        // Every element must be an Event, or this cast throws ClassCastException.
        Event event = (Event) obj;
        holder.item.bind(event);
        // This runs on every bind, so an event scrolled back into view is tracked again; a missing
        // organizer sends a null id.
        AnalyticsTracker.trackEvent(AnalyticsCategory.EVENT, event.getId(), event.getOrganizer() == null ? null : event.getOrganizer().getId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PlaceEventsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row kind, so viewType is ignored.
        EVPlaceItemEventsListItem item = new EVPlaceItemEventsListItem(context);
        return new PlaceEventsHolder(item, listener);
    }


    public static class PlaceEventsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EVPlaceItemEventsListItem item;
        private ItemClickListener listener;

        public PlaceEventsHolder(EVPlaceItemEventsListItem v, ItemClickListener listener) {
            super(v);
            item = v;
            item.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // This can be RecyclerView.NO_POSITION (-1) while a removal is pending; the listener
            // gets it as is.
            int position = getAdapterPosition();
            listener.onItemClick(position);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
