/*
 * Binds a typed list of user profiles to a RecyclerView, one
 * EVPlaceItemRedeemHasManagersListItemView per profile, and reports taps by position. The adapter
 * keeps the caller's list reference, so the caller edits that list and then notifies the adapter.
 * Each holder is its row's click listener and forwards the current adapter position to the shared
 * ItemClickListener.
 */
package ro.dornevik.main.place.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.views.place.place_details.EVPlaceItemRedeemHasManagersListItemView;

public class PlaceRedeemManagersAdapter extends RecyclerView.Adapter<PlaceRedeemManagersAdapter.PlaceRedeemManagersHolder> {

    private Context context;
    private ItemClickListener listener;
    private ArrayList<UserProfile> items;

    public PlaceRedeemManagersAdapter(ArrayList<UserProfile> list, Context context, ItemClickListener listener) {
        this.items = list;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(PlaceRedeemManagersHolder holder, int position) {
        holder.item.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PlaceRedeemManagersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row kind, so viewType is ignored and rows are built from the stored
        // context.
        EVPlaceItemRedeemHasManagersListItemView item = new EVPlaceItemRedeemHasManagersListItemView(context);
        return new PlaceRedeemManagersHolder(item, listener);
    }


    public static class PlaceRedeemManagersHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EVPlaceItemRedeemHasManagersListItemView item;
        private ItemClickListener listener;

        public PlaceRedeemManagersHolder(EVPlaceItemRedeemHasManagersListItemView v, ItemClickListener listener) {
            super(v);
            item = v;
            item.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // This can be RecyclerView.NO_POSITION (-1) while a removal is pending; it is
            // forwarded unchanged.
            int position = getAdapterPosition();
            listener.onItemClick(position);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
