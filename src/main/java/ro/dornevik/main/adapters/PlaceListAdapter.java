/*
 * Shows a list of notifications in a RecyclerView, one NotificationViewHolder per row; each bind
 * passes the row's notification and the shared click listener to the holder.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.dornevik.main.model.Notification;
import ro.dornevik.main.views.notifications.NotificationViewHolder;

public class PlaceListAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    private ArrayList<Notification> items;
    private Context context;
    private NotificationViewHolder.NotificationClickListener listener;

    @Override
    public long getItemId(int position) {
        // The position serves as the id, and there is only one view type, so all rows share one
        // pool of reusable holders.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public PlaceListAdapter(Context context, ArrayList<Notification> items, NotificationViewHolder.NotificationClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        holder.bind(items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing. The list is held by reference, so the
        // caller's changes show once the adapter is notified.
        return items == null ? 0 : items.size();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context from the constructor rather than the parent's context.
        NotificationViewHolder viewHolder = new NotificationViewHolder(LayoutInflater.from(context), parent);
        return viewHolder;
    }

}
