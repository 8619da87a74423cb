/*
 * Shows a list of strings in a RecyclerView, one EVPlaceItemDetailsGalleryListItem per string, and
 * reports taps by position. The adapter keeps the caller's list reference, so the caller edits
 * that list and then notifies the adapter. Each holder is its row's click listener and passes the
 * current adapter position to the shared ItemClickListener.
 */
package ro.dornevik.main.place.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.views.place.place_details.EVPlaceItemDetailsGalleryListItem;

public class PlaceGalleryAdapter extends RecyclerView.Adapter<PlaceGalleryAdapter.PlaceGalleryHolder> {

    private Context context;
    private ItemClickListener listener;
    private ArrayList<String> items;

    public PlaceGalleryAdapter(ArrayList<String> list, Context context, ItemClickListener listener) {
        this.items = list;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(PlaceGalleryHolder holder, int position) {
        // Each string is handed straight to the row's bind.
        holder.item.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PlaceGalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row kind, so viewType is ignored.
        EVPlaceItemDetailsGalleryListItem item = new EVPlaceItemDetailsGalleryListItem(context);
        return new PlaceGalleryHolder(item, listener);
    }


    public static class PlaceGalleryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EVPlaceItemDetailsGalleryListItem item;
        private ItemClickListener listener;

        public PlaceGalleryHolder(EVPlaceItemDetailsGalleryListItem v, ItemClickListener listener) {
            super(v);
            item = v;
            item.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // This can be RecyclerView.NO_POSITION (-1) while a removal is pending; the listener
            // gets it unchanged.
            int position = getAdapterPosition();
            listener.onItemClick(position);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
