/*
 * Shows filter labels in a RecyclerView, one EVFiltersBarListItemView per string. A single
 * View.OnClickListener is attached to each row when its holder is created. The listener therefore
 * receives the clicked view, not a position or string, and binding only changes the label text.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.views.filters.EVFiltersBarListItemView;

public class FiltersBarAdapter extends RecyclerView.Adapter<FiltersBarAdapter.FiltersViewHolder> {
    private ArrayList<String> items;
    private Context context;
    private View.OnClickListener listener;

    public FiltersBarAdapter(ArrayList<String> items, Context context, View.OnClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FiltersViewHolder holder, int position) {
        // Only the label changes here; the click listener stays from creation, so reused holders
        // need no new listener.
        holder.view.getLabel().setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FiltersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EVFiltersBarListItemView view = new EVFiltersBarListItemView(context);

        return new FiltersViewHolder(view, listener);
    }


    public static class FiltersViewHolder extends RecyclerView.ViewHolder {
        public EVFiltersBarListItemView view;

        public FiltersViewHolder(EVFiltersBarListItemView itemView, View.OnClickListener listener) {
            super(itemView);

            this.view = itemView;

            // Clicks pass the row view itself, whose label holds the filter text bound last.
            this.view.setOnClickListener(listener);
        }
    }
}
