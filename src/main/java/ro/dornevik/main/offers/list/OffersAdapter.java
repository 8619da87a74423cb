/*
 * Shows one offer's detail card followed by its related offers. Position 0 is always the detail
 * card. When related offers exist, position 1 is a title row and each later position is one
 * related offer. Taps on the detail card's parts and on related items are all forwarded to
 * OffersListener.
 */
package ro.dornevik.main.offers.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.ContentTarget;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.views.offers.OfferListItemViewHolder;
import ro.dornevik.main.views.offers.OfferViewHolder;

public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Offer offers;
    private OffersListener listener;

    public OffersAdapter(Context context, Offer offers, OffersListener listener) {
        this.context = context;
        this.offers = offers;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With no related offers only the detail card is counted, so the title row is never
        // created. With 3 related offers there are 5 rows.
        return offers.getRelatedOffers().isEmpty() ? 1 : offers.getRelatedOffers().size() + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The detail card's callbacks map to listener methods: an image click calls onMoreClicked,
        // a contact click calls onOfferItemSelected, and a place click calls onUserActionSelected.
        if (holder instanceof OfferViewHolder) {
            ((OfferViewHolder) holder).bind(offers, new OfferViewHolder.OfferActionListener() {
                @Override
                public void onImageClick() {
                    listener.onMoreClicked();
                }

                @Override
                public void onContactClick(Place2 place) {
                    listener.onOfferItemSelected(place);
                }

                @Override
                public void onPlaceClick(ContentTarget place) {
                    listener.onUserActionSelected(place);
                }
            });
        } else if (holder instanceof OfferListItemViewHolder) {
            // Related rows start at position 2, so position 2 reads index 0, and the cast requires
            // each element to be an Offer. The side alternates with position parity: position 2 is
            // LEFT, 3 is RIGHT, and so on, all on a white background.
            final Offer offer = (Offer) offers.getRelatedOffers().get(position - 2);

            ((OfferListItemViewHolder) holder).bind(offer,
                    position % 2 == 0 ? OfferListItemViewHolder.Side.LEFT : OfferListItemViewHolder.Side.RIGHT,
                    android.R.color.white);
            ((OfferListItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOfferSelected(offer);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is the detail card, type 1 the title, and any other type a related-offer item.
        if (viewType == 0) {
            return new OfferViewHolder(context, parent);
        } else if (viewType == 1) {
            return new RelatedTitleViewHolder(context, parent);
        }
        return new OfferListItemViewHolder(context, parent);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 have their own types, and every position from 2 on is a related offer.
        if (position == 0) {
            return 0;
        }
        if (position == 1) {
            return 1;
        }
        return 2;
    }

    /**
     * Only inflates a static title layout; nothing is bound to it.
     */
    public static class RelatedTitleViewHolder extends RecyclerView.ViewHolder {
        public RelatedTitleViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.fragment_offer_related_title, parent, false));
        }
    }

    public interface OffersListener {
        void onMoreClicked();
        void onUserActionSelected(ContentTarget target);
        void onOfferSelected(Offer offer);
        void onOfferItemSelected(Place2 place);
    }
}
