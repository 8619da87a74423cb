package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.subscribers.EVSubscribersListItemView;

/**
 * Grid of subscribers; a loading row is appended while more pages are expected. View type 0 is a
 * subscriber cell, 1 the loading row, which the callers' grids stretch over the full width.
 */
public class SubscribersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so profiles the caller adds appear once the adapter is notified.
     */
    private ArrayList<UserProfile> subscribers;
    /**
     * Shared with the caller and read on every count, so the caller notifies after flipping it.
     */
    private AtomicBoolean hasMore;
    private Context context;
    private EVSubscribersListItemView.SubscriberActionCallback callback;

    public SubscribersAdapter(ArrayList<UserProfile> subscribers, AtomicBoolean hasMore, Context context,
                              EVSubscribersListItemView.SubscriberActionCallback callback) {
        this.subscribers = subscribers;
        this.hasMore = hasMore;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return subscribers.size() + (hasMore.get() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < subscribers.size() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SubscriberViewHolder) {
            ((SubscriberViewHolder) holder).view.bind(subscribers.get(position), callback);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new SubscriberViewHolder(new EVSubscribersListItemView(context));
        }
        return new EVLoadingListItem.ViewHolder(context);
    }

    private static class SubscriberViewHolder extends RecyclerView.ViewHolder {
        private EVSubscribersListItemView view;

        private SubscriberViewHolder(EVSubscribersListItemView view) {
            super(view);
            this.view = view;
        }
    }
}
