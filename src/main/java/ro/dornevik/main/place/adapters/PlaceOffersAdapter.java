/*
 * Binds a list of offers to a RecyclerView, one EVPlaceItemOffersListItem per entry, and logs an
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

import ro.dornevik.main.model.Offer;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.views.place.place_details.EVPlaceItemOffersListItem;

public class PlaceOffersAdapter extends RecyclerView.Adapter<PlaceOffersAdapter.PlaceOffersHolder> {

    private Context context;
    private ItemClickListener listener;
    private ArrayList<Object> items;

    public PlaceOffersAdapter(ArrayList<Object> list, Context context, ItemClickListener listener) {
        this.items = list;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(PlaceOffersHolder holder, int position) {
        Object obj = items.get(position);

        // Every element must be an Offer, or this cast throws ClassCastException.
        Offer offer = (Offer) obj;
        // Tracked before binding and on every rebind; the offer id is sent as a string, and a null
        // place sends a null place id.
        AnalyticsTracker.trackEvent(AnalyticsCategory.OFFER, String.valueOf(offer.getId()), offer.getPlace() == null ? null : offer.getPlace().getId());
        holder.item.bind(offer);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PlaceOffersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row kind, so viewType is ignored.
        EVPlaceItemOffersListItem item = new EVPlaceItemOffersListItem(context);
        return new PlaceOffersHolder(item, listener);
    }


    public static class PlaceOffersHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EVPlaceItemOffersListItem item;
        private ItemClickListener listener;

        public PlaceOffersHolder(EVPlaceItemOffersListItem v, ItemClickListener listener) {
            super(v);
            item = v;
            item.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // This can be RecyclerView.NO_POSITION (-1) while a removal is pending; the listener
            // receives it as is.
            int position = getAdapterPosition();
            listener.onItemClick(position);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
