// Stands in for FlexibleAdapter's adapter (eu.davidea.flexibleadapter, called here by its short
// name g.a.a.b); the served FlexibleAdapter is built for Java 21. A RecyclerView adapter over
// g.a.a.g.a items, each of which makes and binds its own view holder.
package g.a.a;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b<T extends g.a.a.g.a> extends RecyclerView.Adapter<g.a.b.b> {

    private List<T> items;
    private boolean animateChanges = true;

    public b(List<T> items) {
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<T>();
    }

    /**
     * Whether a new data set is told to the list item by item (rows found equal keep their
     * place), or as one whole change.
     */
    public void c(boolean animate) {
        animateChanges = animate;
    }

    /** Replaces the data set. */
    public void a(List<T> newItems) {
        final List<T> oldItems = items;
        items = newItems != null ? new ArrayList<>(newItems) : new ArrayList<T>();
        if (!animateChanges) {
            notifyDataSetChanged();
            return;
        }
        final List<T> current = items;
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return current.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return oldItems.get(oldPosition).equals(current.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                // Equal rows may still show other text (the query, the flags), so they are rebound.
                return false;
            }
        }).dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).b();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public g.a.b.b onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (T item : items) {
            if (item.b() == viewType) {
                return item.a(this, LayoutInflater.from(parent.getContext()), parent);
            }
        }
        throw new IllegalStateException("No item has the layout " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull g.a.b.b holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull g.a.b.b holder, int position, @NonNull List<Object> payloads) {
        items.get(position).a(this, holder, position, payloads);
    }
}
