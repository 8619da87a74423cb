/*
 * Binds a typed list of profiles to a RecyclerView, one EVPlaceItemLinkedProfilesListItem per
 * profile, and reports taps by position. The list is typed, so no cast is needed when binding. The
 * adapter keeps the caller's list reference, so the caller edits that list and then notifies the
 * adapter. Each holder is its row's click listener and forwards the current adapter position to
 * the shared ItemClickListener.
 */
package ro.dornevik.main.place.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.model.Profile;
import ro.dornevik.main.views.place.place_details.EVPlaceItemLinkedProfilesListItem;

public class PlaceLinkedProfilesAdapter extends RecyclerView.Adapter<PlaceLinkedProfilesAdapter.PlaceLinkedProfilesHolder> {

    private Context context;
    private ItemClickListener listener;
    private ArrayList<Profile> items;

    public PlaceLinkedProfilesAdapter(ArrayList<Profile> list, Context context, ItemClickListener listener) {
        this.items = list;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(PlaceLinkedProfilesHolder holder, int position) {
        Profile profile = items.get(position);
        holder.item.bind(profile);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PlaceLinkedProfilesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row kind, so viewType is ignored and rows are built from the stored
        // context.
        EVPlaceItemLinkedProfilesListItem item = new EVPlaceItemLinkedProfilesListItem(context);
        return new PlaceLinkedProfilesHolder(item, listener);
    }


    public static class PlaceLinkedProfilesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EVPlaceItemLinkedProfilesListItem item;
        private ItemClickListener listener;

        public PlaceLinkedProfilesHolder(EVPlaceItemLinkedProfilesListItem v, ItemClickListener listener) {
            super(v);
            item = v;
            item.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // This can be RecyclerView.NO_POSITION (-1) while a removal is pending; it is passed
            // on unchanged.
            int position = getAdapterPosition();
            listener.onItemClick(position);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
