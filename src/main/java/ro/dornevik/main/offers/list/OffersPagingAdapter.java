/*
 * Shows a page of list entries as offer rows and adds a loading row at the end while hasMore is
 * true. hasMore is an AtomicBoolean shared with the caller and is read each time the count is
 * asked for, so the caller's changes take effect on the next layout pass. Entries that are not
 * Offer objects get an offer row but are not bound. Binding an offer records a view event, and a
 * tap reports the row position to PositionListener and records a tap event.
 */
package ro.dornevik.main.offers.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.model.Offer;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.offers.OfferListItemViewHolder;

public class OffersPagingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Object> items;
    private Context context;
    // when set, a loading item is shown after the last entry
    private AtomicBoolean hasMore;
    private PositionListener listener;

    public OffersPagingAdapter(Context context, ArrayList<Object> items, AtomicBoolean hasMore, PositionListener listener) {
        this.items = items;
        this.context = context;
        this.hasMore = hasMore;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. With 10 items and hasMore true the count is 11, and
        // position 10 is the loading row.
        int count = items == null ? 0 : items.size();
        if (hasMore.get()) {
            count++;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the item count is the loading row (type 1); every other position
        // is an offer row (type 0).
        return position >= (items == null ? 0 : items.size()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OfferListItemViewHolder) {
            // Entries that are not Offer objects leave the row as it was, which may still show a
            // recycled offer.
            if (items.get(position) instanceof Offer) {
                // Even positions are placed LEFT and odd ones RIGHT, on a transparent background.
                final Offer offer = (Offer) items.get(position);

                ((OfferListItemViewHolder) holder).bind(offer,
                        position % 2 == 0 ? OfferListItemViewHolder.Side.LEFT : OfferListItemViewHolder.Side.RIGHT,
                        android.R.color.transparent);
                ((OfferListItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position captured when the row was bound, along with the
                        // offer id and, if the offer has a place, the place id.
                        listener.onPositionClicked(position);
                        AnalyticsTracker.trackAction(AnalyticsCategory.OFFER, AnalyticsAction.TAP, String.valueOf(offer.getId()),
                                offer.getPlace() == null ? null : offer.getPlace().getId());
                    }
                });

                // A view event is sent on every bind, so a row scrolled back into view is recorded
                // again. The place id is null when the offer has no place.
                AnalyticsTracker.trackEvent(AnalyticsCategory.OFFER, String.valueOf(offer.getId()),
                        offer.getPlace() == null ? null : offer.getPlace().getId());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new OfferListItemViewHolder(context, parent);
        }
        // The loading row's holder is built from the context alone, without the parent.
        return new EVLoadingListItem.ViewHolder(context);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it identifies a slot in the list rather than a
        // particular offer.
        return position;
    }

    public interface PositionListener {
        void onPositionClicked(int position);
    }
}
