/*
 * Shows a caller-owned list of events in a RecyclerView. A loading row is appended while the
 * shared loading flag is set, and one not-found row stands in when the list is null or empty.
 * getItemCount and getItemViewType must agree on that layout. onCreateViewHolder maps the codes 1,
 * 2 and 3 to holders, and onBindViewHolder binds only event rows, passing their clicks to the
 * EventActionListener.
 */
package ro.dornevik.main.profile.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.model.Event;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.profile.EVProfileEventListItemView;
import ro.dornevik.main.views.profile.EVProfileNotFoundEventsView;

/**
 * Adapter for a list of events; a loading row is appended while more are loading.
 */
public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Shared with the caller and read on each count, so the adapter must be notified when it
     * changes.
     */
    private AtomicBoolean loadingFlag;
    private AtomicBoolean selectionFlag;
    private EventActionListener listener;
    /**
     * Held by reference; the caller's additions appear after a notify call.
     */
    private ArrayList<Event> events;

    public EventListAdapter(Context context, ArrayList<Event> events, AtomicBoolean selectionFlag, AtomicBoolean loadingFlag, EventActionListener listener){
        this.context = context;
        this.events = events;
        this.selectionFlag = selectionFlag;
        this.loadingFlag = loadingFlag;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if(events != null && !events.isEmpty()) {
            // Example: 5 events while loading give 6 rows, and the sixth, at position 5, gets type
            // 3.
            return events.size() + (loadingFlag.get() ? 1 : 0);
        } else {
            // Only one row is shown here, even while loading, and it is the not-found view.
            return 1; // show one entry for "empty list".
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(events != null && !events.isEmpty()) {
            // A position at or past events.size() can only be the extra loading row.
            if(position >= events.size()){
                return 3; // LOADING VIEW
            } else {
                return 1; // EVENT ITEM VIEW
            }
        } else {
            return 2; // NOT FOUND EVENT VIEW
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof EVProfileEventListItemView.EventItemViewHolder){
            // Event holders exist only for type 1, which covers positions below events.size(), so
            // this get stays in range.
            final Event e = events.get(position);
            ((EVProfileEventListItemView.EventItemViewHolder) holder).getItemView().bind(e, selectionFlag, new EVProfileEventListItemView.EventItemListener() {
                @Override
                public void onRemoveClick() {
                    listener.onEventClick(e);
                }

                @Override
                public void onItemClick() {
                    listener.onEventSaveToggle(e);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 1){
            return new EVProfileEventListItemView.EventItemViewHolder(context);
        }else if(viewType == 2){
            return new EVProfileNotFoundEventsView.NotFoundEventsViewHolder(context);
        }else {
            // Type 3, and any code not matched above, falls through to a loading row.
            return new EVLoadingListItem.ViewHolder(context);
        }
    }

    public interface EventActionListener {
        void onEventClick(Event event);

        void onEventSaveToggle(Event event);
    }
}
